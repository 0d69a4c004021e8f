/*
 * Builds a Swing palette of buttons, one per kind of model element, and turns a click on a matrix
 * cell into creating the element of whichever palette action is currently selected. All actions
 * live in one ActionMap, which createActions must fill before createContent builds buttons from
 * it. Selecting one action deselects the others through actionSelected, so getSelectedAction
 * normally finds a single selected action. addFromPaletteTo drops null and occupied diagonal cells
 * and passes the rest to that action's create. Each create checks where the cell lies (diagonal
 * for blocks and sub systems, off-diagonal for connections), takes the factory from the cell's
 * DataModel and hands the new object to MatrixViewUtil.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.ui.component.BetterFlowLayout;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

public class MatrixPalette {
		
	/**
	 * Keys into actionMap; some are declared as Object and some as String, which works because
	 * ActionMap accepts any Object key and String lookups compare by equals.
	 */
	private static final String ACTION_SELECT_AGGREGATE = "select-aggregate";
	private static final String ACTION_SELECT_COMPARTMENT = "select-compartment";
	private static final String ACTION_SELECT_EXPRESSION = "select-expression";
	private static final String ACTION_SELECT_LOOKUP_TABLE = "select-lookup-table";
	private static final String ACTION_SELECT_PARAMETER = "select-parameter";
	private static final String ACTION_SELECT_GENERAL_VARIABLE = "select-general-variable";
	private static final String ACTION_SELECT_DELAY = "select-delay";
	private static final Object ACTION_SELECT_SOURCE = "select-source";
	private static final Object ACTION_SELECT_INDEX_OPERATION = "select-index-operation";
	private static final Object ACTION_SELECT_MODEL_INPUT = "select-model-input";
	private static final Object ACTION_SELECT_MODEL_OUTPUT = "select-model-output";
	private static final Object ACTION_SELECT_TRANSPORT_OPERATION = "select-transport-operation";
	private static final Object ACTION_SELECT_TRANSPORT_LOOKUP = "select-transport-lookup";
	  
	private static final String ACTION_SELECT_MIN_MAX = "select-recorder";
	private static final String ACTION_SELECT_RUNNING_MEAN = "select-running-mean";
	private static final String ACTION_SELECT_SNAPSHOT = "select-snapshot";
	private static final String ACTION_SELECT_DISCRETE_EVENT = "select-discrete-event";
	private static final Object ACTION_SELECT_TRANSFER = "select-transfer";
	private static final Object ACTION_SELECT_CONNECTOR = "select-connector";
	private static final Object ACTION_SELECT_INFLUENCE = "select-influence";
	private static final Object ACTION_SELECT_SUB_SYSTEM = "select-sub-system";	
	private static final Object ACTION_SELECT_TRANSPORT = "select-transport";

	/**
	 * Outer panel holding the three button groups; it is also passed as the parent when each
	 * button is created, so it must exist before the first addButton call.
	 */
	JPanel view;
	/**
	 * Shared registry of palette actions; actionSelected and getSelectedAction walk every key and
	 * cast each value, so every entry must be an AbstractSelectTypeAction.
	 */
	ActionMap actionMap;
	
	public MatrixPalette() {
		// Actions must exist first because createContent fetches each button's action from
		// actionMap by key.
		createActions();
		createContent();
	}
	
	/**
	 * Each action constructor calls createIcon, so filling the map also loads and tints one image
	 * resource per action.
	 */
	private void createActions() {
		actionMap = new ActionMap();
		actionMap.put(ACTION_SELECT_AGGREGATE, new SelectAggregateAction());
		actionMap.put(ACTION_SELECT_COMPARTMENT, new SelectCompartmentAction());
		actionMap.put(ACTION_SELECT_EXPRESSION, new SelectExpressionAction());
		actionMap.put(ACTION_SELECT_LOOKUP_TABLE, new SelectLookupTableAction());
		actionMap.put(ACTION_SELECT_DELAY, new SelectDelayAction());
		actionMap.put(ACTION_SELECT_SOURCE, new SelectSourceAction());
		actionMap.put(ACTION_SELECT_INDEX_OPERATION, new SelectIndexOperationAction());
		actionMap.put(ACTION_SELECT_MODEL_INPUT, new SelectModelInputAction());
		actionMap.put(ACTION_SELECT_MODEL_OUTPUT, new SelectModelOutputAction());
		actionMap.put(ACTION_SELECT_PARAMETER, new SelectParameterAction());
		actionMap.put(ACTION_SELECT_GENERAL_VARIABLE, new SelectGeneralVariableAction());
		actionMap.put(ACTION_SELECT_TRANSPORT_OPERATION, new SelectTransportOperationAction());		
		actionMap.put(ACTION_SELECT_MIN_MAX, new SelectMinMaxAction());
		actionMap.put(ACTION_SELECT_RUNNING_MEAN, new SelectRunningMeanAction());
		actionMap.put(ACTION_SELECT_SNAPSHOT, new SelectSnapshotAction());
		actionMap.put(ACTION_SELECT_DISCRETE_EVENT, new SelectDiscreteEventAction());
		actionMap.put(ACTION_SELECT_TRANSFER, new SelectTransferAction());
		actionMap.put(ACTION_SELECT_CONNECTOR, new SelectConnectorAction());
		actionMap.put(ACTION_SELECT_INFLUENCE, new SelectInfluenceAction());
		actionMap.put(ACTION_SELECT_SUB_SYSTEM, new SelectSubSystemAction());		
		actionMap.put(ACTION_SELECT_TRANSPORT, new SelectTransportAction());

	}
	
	/**
	 * Lays out three groups (blocks, connections, sub systems), each in its own FormLayout with
	 * two rows: row 1 for a titled separator and row 2 for the buttons.
	 */
	private void createContent() {
		view = ComponentFactory.createPanel(new BetterFlowLayout(FlowLayout.LEFT));
				
		// The column spec is empty, so the layout starts with zero columns and addButton grows it
		// one button at a time.
		FormLayout layout = new FormLayout("", "pref,pref");
		
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		addButton(builder, actionMap.get(ACTION_SELECT_AGGREGATE));
		addButton(builder, actionMap.get(ACTION_SELECT_COMPARTMENT));
		addButton(builder, actionMap.get(ACTION_SELECT_EXPRESSION));
		addButton(builder, actionMap.get(ACTION_SELECT_SOURCE));
		addButton(builder, actionMap.get(ACTION_SELECT_PARAMETER));
		
		addButton(builder, actionMap.get(ACTION_SELECT_LOOKUP_TABLE));
		addButton(builder, actionMap.get(ACTION_SELECT_INDEX_OPERATION));
		addButton(builder, actionMap.get(ACTION_SELECT_GENERAL_VARIABLE));
		addButton(builder, actionMap.get(ACTION_SELECT_MODEL_INPUT));
		addButton(builder, actionMap.get(ACTION_SELECT_MODEL_OUTPUT));
	
		addButton(builder, actionMap.get(ACTION_SELECT_DELAY));
		addButton(builder, actionMap.get(ACTION_SELECT_MIN_MAX));
		addButton(builder, actionMap.get(ACTION_SELECT_RUNNING_MEAN));
		addButton(builder, actionMap.get(ACTION_SELECT_SNAPSHOT));
		addButton(builder, actionMap.get(ACTION_SELECT_DISCRETE_EVENT));
		addButton(builder, actionMap.get(ACTION_SELECT_TRANSPORT_OPERATION));
		
		// The separator is added after the buttons because its span uses the final column count;
		// the sixteen block buttons plus fifteen gap columns give xyw(1,1,31).
		builder.addSeparator(EcolegoLabels.BLOCKS, cc.xyw(1,1,builder.getColumnCount()));
		
		view.add(builder.getPanel());
		
		// A fresh layout and builder per group keeps each group's columns independent; three
		// connection buttons give five columns and a separator spanning all five.
		layout = new FormLayout("", "pref,pref");	
		builder = new BelbezoPanelBuilder(layout);
		addButton(builder, actionMap.get(ACTION_SELECT_TRANSFER));
		addButton(builder, actionMap.get(ACTION_SELECT_CONNECTOR));
		addButton(builder, actionMap.get(ACTION_SELECT_INFLUENCE));
		builder.addSeparator(EcolegoLabels.CONNECTIONS, cc.xyw(1,1,builder.getColumnCount()));
		
		view.add(builder.getPanel());
		
		layout = new FormLayout("", "pref,pref");	
		builder = new BelbezoPanelBuilder(layout);
		addButton(builder, actionMap.get(ACTION_SELECT_SUB_SYSTEM));
		addButton(builder, actionMap.get(ACTION_SELECT_TRANSPORT));
		// Two buttons plus one gap give three columns for this separator to span.
		builder.addSeparator(EcolegoLabels.SUB_SYSTEMS, cc.xyw(1,1,builder.getColumnCount()));
		
		view.add(builder.getPanel());
		
	}
		
	/**
	 * The panel returned is the same view used as button parent, filled once in the constructor.
	 */
	public JPanel getView() {
		return view;
	}

	
	/**
	 * Appends one button as a new column in row 2 of the builder's layout, with a 1dlu gap column
	 * before it for every button except the first.
	 */
	private void addButton(PanelBuilder builder, Action action) {
		// The text argument is an empty string, so the button shows only what the action supplies,
		// with text placed under the icon by the settings below.
		AbstractButton button = ComponentFactory.createToolBarButton(action, "", view);		
		
		button.setMargin(new Insets(1, 1, 1, 1));
		button.setContentAreaFilled(true);
		button.setBorderPainted(true);
		button.setOpaque(false);
		button.setRolloverEnabled(true);

		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
			
		// First button: 0 columns, so only "left:pref" is appended and the button lands in column
		// 1; second button: a gap becomes column 2 and the button column 3, so buttons sit in odd
		// columns.
		int col = builder.getColumnCount();
		if(col > 0) {
			builder.appendColumn("1dlu");
		}
		builder.appendColumn("left:pref");
		
		CellConstraints cc = new CellConstraints();
		col = builder.getColumnCount();
		// The column count is read again after appending, so the button goes into the column just
		// added; "f,c" fills horizontally and centers vertically.
		builder.add(button, cc.xy(col,2,"f,c"));
	
	}
	
	
	/**
	 * Loads a palette image, scales it to 24 by 24, applies the transparency and darkening
	 * helpers, then paints it over a white square tinted with the element's color.
	 */
	private Icon createIcon(String imageName, Color color) {
		try {
			// On IOException the stack trace is printed and null is returned, so that action is
			// stored with a null icon.
			Image image = ImageIO.read(Resources.getResourceAsURL("se/belbezo/ecolego/resources/images/matrix/" + imageName));
			image = GUIUtil.createScaledImage(image, 24, 24);  
			image = GUIUtil.createTransparentImage(image);
			image = GUIUtil.createDarkerImage(image);
			
			// The canvas takes its size from the processed image, so the white fill and the color
			// tint cover exactly the icon area.
			BufferedImage iconImage = GUIUtil.CONFIGURATION.createCompatibleImage(image.getWidth(null), image.getHeight(null));
			Graphics2D g = (Graphics2D)iconImage.getGraphics();
			g.setColor(Color.white);
			// The opaque white base is drawn before the alpha composite is set, so the color tint
			// blends over white instead of over whatever the new image holds.
			g.fillRect(0, 0, iconImage.getWidth(null), iconImage.getHeight(null));
			// The composite stays set for the drawImage call below as well, so the element image
			// is also blended onto the tinted square.
			g.setComposite(GUIUtil.ALPHA_COMPOSITE);
			g.setColor(color);
			g.fillRect(0, 0, iconImage.getWidth(null), iconImage.getHeight(null));
			
			g.drawImage(image, 0, 0, null);
			
			return new ImageIcon(iconImage);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
			
		return null;
	}
	
	
	/**
	 * Palette action that creates a compartment on an empty diagonal cell, except inside a
	 * transport sub system.
	 */
	private class SelectCompartmentAction extends AbstractSelectComponentAction {
	    public SelectCompartmentAction() {
	        super("CreateCompartmentAction");            
	        // Every action stores its tinted icon under the same "___LargeIcon___" property key.
	        putValue("___LargeIcon___", createIcon("Compartment.gif", Compartment.DEFAULT_COLOR));
	    }
	    
	    @Override
		public void create(MatrixCellInfo matrixCell) {
			// Cells of a transport sub system are skipped, so no compartment is created there;
			// every other cell goes through the shared diagonal and empty checks.
			if(!matrixCell.isTransport()) {
				super.create(matrixCell);
			}
		}

		@Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createCompartment(subSystem);
	    }		    
	}	


	/**
	 * Creates a delay block; as with compartments, cells of a transport sub system are refused
	 * before the shared checks run.
	 */
	private class SelectDelayAction extends AbstractSelectComponentAction {
	    public SelectDelayAction() {
	        super("CreateDelayAction");
	        putValue("___LargeIcon___", createIcon("Delay.gif", Delay.DEFAULT_COLOR));	        
	    }
	    
	    @Override
		public void create(MatrixCellInfo matrixCell) {
			if(!matrixCell.isTransport()) {
				super.create(matrixCell);
			}
		}

		@Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createDelay(subSystem);
	    }		    
	}

	/**
	 * Creates an expression in the sub system of an empty diagonal cell; it has no extra guard
	 * beyond the base class checks.
	 */
	private class SelectExpressionAction extends AbstractSelectComponentAction {


	    public SelectExpressionAction() {
	        super("CreateExpressionAction");
	        putValue("___LargeIcon___", createIcon("Expression.gif", Expression.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createExpression(subSystem);
	    }		    
	}
	
	/**
	 * The min-max, running mean and snapshot actions share Recorder.png and differ only by tint
	 * color and by the factory method called.
	 */
	private class SelectMinMaxAction extends AbstractSelectComponentAction {
	    public SelectMinMaxAction() {
	        super("CreateMinMaxAction");
	        putValue("___LargeIcon___", createIcon("Recorder.png", MinMax.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createMinMax(subSystem);
	    }		    
	}
	
	private class SelectRunningMeanAction extends AbstractSelectComponentAction {
	    public SelectRunningMeanAction() {
	        super("CreateRunningMeanAction");
	        putValue("___LargeIcon___", createIcon("Recorder.png", RunningMean.DEFAULT_COLOR));

	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createRunningMean(subSystem);
	    }		    
	}
	
	private class SelectSnapshotAction extends AbstractSelectComponentAction {


	    public SelectSnapshotAction() {
	        super("CreateSnapshotAction");
	        putValue("___LargeIcon___", createIcon("Recorder.png", Snapshot.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createSnapshot(subSystem);
	    }		    
	}
	
	/**
	 * Creates a discrete event through the shared diagonal and empty cell path.
	 */
	private class SelectDiscreteEventAction extends AbstractSelectComponentAction {

	    public SelectDiscreteEventAction() {
	        super("CreateDiscreteEventAction");
	        putValue("___LargeIcon___", createIcon("DiscreteEvent.png", DiscreteEvent.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createDiscreteEvent(subSystem);
	    }		    
	}	
	
	/**
	 * Creates a lookup table in the cell's sub system through the shared component path.
	 */
	private class SelectLookupTableAction extends AbstractSelectComponentAction {


	    public SelectLookupTableAction() {
	        super("CreateLookupTableAction");	        
	        putValue("___LargeIcon___", createIcon("LookupTable.gif", LookupTable.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createLookupTable(subSystem);
	    }		    
	}

	/**
	 * Creates an index operation; its image is also reused by the transport operation action with
	 * a different tint.
	 */
	private class SelectIndexOperationAction extends AbstractSelectComponentAction {


	    public SelectIndexOperationAction() {
	        super("CreateIndexOperationAction");	        
	        putValue("___LargeIcon___", createIcon("IndexOperation.gif", IndexOperation.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createIndexOperation(subSystem);
	    }		    
	}

	/**
	 * Creates an aggregate in the cell's sub system through the shared component path.
	 */
	private class SelectAggregateAction extends AbstractSelectComponentAction {
	    public SelectAggregateAction() {
	        super("CreateAggregateAction");
	        putValue("___LargeIcon___", createIcon("Aggregate.png", Aggregate.DEFAULT_COLOR));	        
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createAggregate(subSystem);
	    }		    
	}
	
	/**
	 * Creates a source block; its tint comes from the SourceSink color.
	 */
	private class SelectSourceAction extends AbstractSelectComponentAction {
	    public SelectSourceAction() {
	        super("CreateSourceAction");
	        putValue("___LargeIcon___", createIcon("Source.gif", SourceSink.DEFAULT_COLOR));	        
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createSource(subSystem);
	    }		    
	}

	/**
	 * Creates the model input block of a sub system, if allowed.
	 */
	private class SelectModelInputAction extends AbstractSelectComponentAction {
	    public SelectModelInputAction() {
	        super("CreateModelInputAction");
	        putValue("___LargeIcon___", createIcon("ModelInput.png", ModelInput.DEFAULT_COLOR));	   	        
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	    	// Returns null for the root and for a sub system that already has a model input, so
	    	// each non-root sub system gets at most one; null makes the base create add nothing.
	    	if (subSystem.isRoot() || DataModel.getDataModel(subSystem).getFinder().getModelInput(subSystem) != null) {
	    		return null;	    		
	    	}
	    	return factory.createModelInput(subSystem);	    	
	    }			    
	}

	/**
	 * Creates the model output block of a sub system, if allowed.
	 */
	private class SelectModelOutputAction extends AbstractSelectComponentAction {
	    public SelectModelOutputAction() {
	        super("CreateModelOutputAction");
	        putValue("___LargeIcon___", createIcon("ModelOutput.png", ModelOutput.DEFAULT_COLOR));

	    }


	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	    	// Same rule as the model input: none at the root and at most one per sub system, with
	    	// null signalling that nothing is added.
	    	if (subSystem.isRoot() || DataModel.getDataModel(subSystem).getFinder().getModelOutput(subSystem) != null) {
	    		return null;	    		
	    	}
	    	return factory.createModelOutput(subSystem);
	    }		
	}

	/**
	 * Creates a parameter in the cell's sub system through the shared component path.
	 */
	private class SelectParameterAction extends AbstractSelectComponentAction {


	    public SelectParameterAction() {
	        super("CreateParameterAction");
	        putValue("___LargeIcon___", createIcon("Parameter.png", EcolegoParameter.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createParameter(subSystem);
	    }		    
	}

	/**
	 * Creates a general variable in the cell's sub system through the shared component path.
	 */
	private class SelectGeneralVariableAction extends AbstractSelectComponentAction {


	    public SelectGeneralVariableAction() {
	        super("CreateGeneralVariableAction");
	        putValue("___LargeIcon___", createIcon("GeneralVariable.png", GeneralVariable.DEFAULT_COLOR));

	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return factory.createGeneralVariable(subSystem);
	    }		    
	}

	
	/**
	 * Creates a transport operation, which is only possible inside a transport sub system.
	 */
	private class SelectTransportOperationAction extends AbstractSelectComponentAction {


	    public SelectTransportOperationAction() {
	        super("CreateTransportOperationAction");	        
	        putValue("___LargeIcon___", createIcon("IndexOperation.gif", TransportOperation.DEFAULT_COLOR));
	    }

	    @Override
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	    	// The cast is only safe after the instanceof check; for any other sub system null is
	    	// returned and nothing is added.
	    	if (subSystem instanceof TransportSubSystem) {
	    		return factory.createTransportOperation((TransportSubSystem)subSystem);
	    	}
	    	
	    	return null;
	    }		    
	}

	/**
	 * Shared path for single-block actions: create validates the cell, and subclasses only supply
	 * the object through createObject.
	 */
	private class AbstractSelectComponentAction extends AbstractSelectTypeAction {
	    public AbstractSelectComponentAction(String key) {
	        super(key);
	    }

		
		public void create(MatrixCellInfo matrixCell) {
	        // Blocks are only placed on the diagonal, and only in a cell that holds nothing yet.
	        if(matrixCell.isOnDiagonal() && matrixCell.isEmpty()) {
	            // The cell's model must be a MatrixTreeConnectionModel, or this cast throws
	            // ClassCastException.
	            MatrixTreeConnectionModel treeModel = (MatrixTreeConnectionModel)matrixCell.getModel();
	            DataModel model = treeModel.getDataModel();
	            DataObjectFactory factory = model.getFactory();
	            IComponent object = createObject(factory, matrixCell.getSubSystem());	

	            // A null result is how subclasses refuse creation, for example a second model
	            // input or a transport operation outside a transport sub system.
	            if(object != null) {
	            	// Add the component and its row/column to the matrix
	            	MatrixViewUtil.addComponent(object, matrixCell, treeModel);
	            }
	        }
	    }
	    
	    /**
	     * Default hook that creates nothing; a subclass that does not override it makes its button
	     * a no-op.
	     */
	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return null;
	    }	    
	}
	

	/**
	 * Creates a transfer between the source and target components of an off-diagonal cell.
	 */
	private class SelectTransferAction extends AbstractSelectConnectionAction {
	    public SelectTransferAction() {
	        super("CreateTransferAction");
	        putValue("___LargeIcon___", createIcon("Transfer.gif", Transfer.DEFAULT_COLOR));
	    }

	    @Override
		public void create(MatrixCellInfo matrixCell) {
			// The domain rule is checked before the base class runs, so a disallowed pair of
			// components gets no transfer and the matrix is left unchanged.
			if(Transfer.canAddTransfer(matrixCell.getSourceComponent(), matrixCell.getTargetComponent())) {
				super.create(matrixCell);
			}
		}


		@Override
	    public IConnection createObject(DataObjectFactory factory, IDataObject source, IDataObject target) {
	        // The casts assume both cell components are IComponent instances.
	        return factory.createTransfer((IComponent)source, (IComponent)target);
	    }	    
	}


	/**
	 * Creates a connector; it reuses Transfer.gif with the Connector tint.
	 */
	private class SelectConnectorAction extends AbstractSelectConnectionAction {
	    public SelectConnectorAction() {
	        super("CreateConnectorAction");
	        putValue("___LargeIcon___", createIcon("Transfer.gif", Connector.DEFAULT_COLOR));
	    }

	    @Override
		public void create(MatrixCellInfo matrixCell) {
			// Connector.canAddConnector decides whether this pair of components may be joined;
			// otherwise nothing happens.
			if(Connector.canAddConnector(matrixCell.getSourceComponent(), matrixCell.getTargetComponent())) {
				super.create(matrixCell);
			}
		}


	    @Override
	    public IConnection createObject(DataObjectFactory factory, IDataObject source, IDataObject target) {
	        return factory.createConnector((IComponent)source, (IComponent)target);
	    }	    
	}

	/**
	 * Creates an influence between the cell's source and target components.
	 */
	private class SelectInfluenceAction extends AbstractSelectConnectionAction {


	    public SelectInfluenceAction() {
	        super("CreateInfluenceAction");
	        putValue("___LargeIcon___", createIcon("Influence.gif", Influence.DEFAULT_COLOR));	                
	    }

	    @Override
		public void create(MatrixCellInfo matrixCell) {
			// Influence.canAddInfluence guards creation in the same way the transfer and connector
			// checks do.
			if(Influence.canAddInfluence(matrixCell.getSourceComponent(), matrixCell.getTargetComponent())) {
				super.create(matrixCell);
			}
		}

		@Override
	    public IConnection createObject(DataObjectFactory factory, IDataObject source, IDataObject target) {
	        return factory.createInfluence((IComponent)source, (IComponent)target);
	    }	    
	}
	
	/**
	 * Shared path for connection actions: only off-diagonal cells, whose row and column name the
	 * source and target components.
	 */
	private class AbstractSelectConnectionAction extends AbstractSelectTypeAction {


	    public AbstractSelectConnectionAction(String key) {
	        super(key);
	    }

		public void create(MatrixCellInfo matrixCell) {
	        // Diagonal cells are ignored here, so choosing a connection action and clicking a
	        // block cell has no effect.
	        if(matrixCell.isOffDiagonal()) {
	            MatrixTreeConnectionModel treeModel = (MatrixTreeConnectionModel)matrixCell.getModel();
	            DataModel model = treeModel.getDataModel();
	            DataObjectFactory factory = model.getFactory();

	            // The connection built by the subclass hook from the cell's source and target is
	            // handed to MatrixViewUtil.addConnection along with the cell and tree model.
	            MatrixViewUtil.addConnection(
	            		createObject(factory, matrixCell.getSourceComponent(), matrixCell.getTargetComponent()), 
	            		matrixCell, treeModel);
	        }
	    }
	    
	    public IConnection createObject(DataObjectFactory factory, IDataObject source, IDataObject target) {
	        return null;
	    }	    
	}


	/**
	 * Creates a nested sub system on a diagonal cell and adds it to the matrix as a component.
	 */
	private class SelectSubSystemAction extends AbstractSelectTypeAction {
	    public SelectSubSystemAction() {
	        super("CreateSubSystemAction");
	        putValue("___LargeIcon___", createIcon("Subsystem.png", SubSystemBlock.DEFAULT_COLOR));	        
	    }

	    @Override
		public void create(MatrixCellInfo matrixCell) {
			// No emptiness check is made here; addFromPaletteTo already drops occupied diagonal
			// cells before calling create.
			if(matrixCell.isOnDiagonal()) {
				MatrixTreeConnectionModel treeModel = (MatrixTreeConnectionModel)matrixCell.getModel();
	            DataModel model = treeModel.getDataModel();
	            DataObjectFactory factory = model.getFactory();
	            
	            // The new sub system is made a child of the cell's sub system and must also be an
	            // IComponent for the cast in the next call.
	            ISubSystem subSystem = factory.createSubSystem(matrixCell.getSubSystem());
            	// Add the sub system and its row/column to the matrix
            	MatrixViewUtil.addComponent((IComponent)subSystem, matrixCell, treeModel);
			}
		}


	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return null;
	    }		    
	}
	
	/**
	 * Creates a transport sub system together with its begin, end, number and element counter
	 * blocks.
	 */
	private class SelectTransportAction extends AbstractSelectTypeAction {
	    public SelectTransportAction() {
	        super("CreateTransportSubSystemAction");
	        putValue("___LargeIcon___", createIcon("TransportSubsystem.png", TransportSubSystem.DEFAULT_COLOR));	        
	    }

	    @Override
		public void create(MatrixCellInfo matrixCell) {
			if(matrixCell.isOnDiagonal()) {
				
				// A transport sub system cannot be created inside another transport sub system, so
				// such cells are ignored.
				if (matrixCell.getSubSystem() instanceof TransportSubSystem) {
					return;					
				}
				
				MatrixTreeConnectionModel treeModel = (MatrixTreeConnectionModel)matrixCell.getModel();
	            DataModel model = treeModel.getDataModel();
	            DataObjectFactory factory = model.getFactory();
	            
	            TransportSubSystem subSystem = factory.createTransportSubSystem(matrixCell.getSubSystem());
            	// Add the transport sub system and its row/column to the matrix
            	MatrixViewUtil.addComponent((IComponent)subSystem, matrixCell, treeModel);

    			// The four companion blocks are created only after the transport sub system has
    			// been added to the matrix, all inside that new sub system.
    			TransportBegin begin = model.getFactory().createTransportBegin(subSystem);
    			TransportEnd end = model.getFactory().createTransportEnd(subSystem);
    			TransportNumber number = model.getFactory().createTransportNumber(subSystem);
    			TransportElementCounter counter = model.getFactory().createTransportElementCounter(subSystem);
    			
    			// These blocks go straight into the block model instead of through
    			// MatrixViewUtil.addComponent.
    			model.getBlockModel().add( begin );
    			model.getBlockModel().add(end);
    			model.getBlockModel().add(number);
    			model.getBlockModel().add(counter);

			}
		}


	    public IComponent createObject(DataObjectFactory factory, ISubSystem subSystem) {
	        return null;
	    }		    
	}
	
	/**
	 * Base of every palette action: it gives the mutually exclusive selection behaviour and a
	 * create hook that subclasses override.
	 */
	private class AbstractSelectTypeAction extends AbstractStateAction {
	    public AbstractSelectTypeAction(String key) {
	        super(key);
	    }

		public void actionSelected(ItemEvent e) {
	        // Because we have many select actions we need to make sure they are mutually exclusive

	        for (Object key : actionMap.keys()) {
	        	// Every map value is cast to AbstractStateAction, so any action put into actionMap
	        	// must extend it.
	        	AbstractStateAction action = (AbstractStateAction) actionMap.get(key);
	            // The comparison is by identity, so only the action just selected keeps its state.
	            if(action != this) action.setSelected(false);
	        }
	    }
	    
	    /**
	     * Default does nothing, so an action without an override ignores cell clicks.
	     */
	    public void create(MatrixCellInfo matrixCell) {
	    }
	}


	/**
	 * Shows or hides the whole palette panel, all groups together.
	 */
	public void setVisible(boolean paletteVisible) {
		view.setVisible(paletteVisible);
	}
	
	public boolean isVisible() {
		return view.isVisible();
	}
	

	/**
	 * Entry point for a matrix cell click: creates whatever the selected palette action builds for
	 * that cell.
	 */
	public void addFromPaletteTo(MatrixCellInfo cell) {
		if(cell == null) {
            return;
		}
        
		// An occupied diagonal cell is rejected for every action; off-diagonal cells pass, and
		// each action's create then decides whether it applies.
		if(cell.isOnDiagonal() && !cell.isEmpty()) {
            return;
        }
        
        // With no action selected, the click creates nothing.
        AbstractSelectTypeAction action = getSelectedAction();
        if(action != null) {
        	action.create(cell);        	
    	}
	}

	
	/**
	 * Returns the first selected action found in the map's key order, or null when none is
	 * selected; the cast relies on every map value being an AbstractSelectTypeAction.
	 */
	private AbstractSelectTypeAction getSelectedAction() {
		for (Object key : actionMap.keys()) {
        	AbstractStateAction action = (AbstractStateAction) actionMap.get(key);
            if(action.isSelected()) {
            	return (AbstractSelectTypeAction)action;
            }
        }
    	return null;
    }
	
}
