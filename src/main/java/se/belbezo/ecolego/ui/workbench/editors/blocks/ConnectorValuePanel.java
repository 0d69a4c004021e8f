/*
 * Shows a Connector's entries in a single scrolling table and keeps that table in step with the
 * connector. readValues attaches a listener to the connector, fills the table model and gives the
 * connector to the column-0 cell editor. When the connector fires a source or target change, that
 * listener rebuilds the model and refreshes the editor. release detaches the listener and clears
 * the model and editor, so readValues and release are meant to be paired for each edited object.
 * Rows that have both an entry object and a non-empty message are tinted red, and EntryDataObject
 * cells show a bold name above a line with the subsystem, unit and indices.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.PainterHighlighter;
import org.jdesktop.swingx.painter.Painter;
import org.jdesktop.swingx.renderer.CellContext;
import org.jdesktop.swingx.renderer.ComponentProvider;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.StringUtil;

public class ConnectorValuePanel implements IValuePanel
{
	private Connector editedObject;
	private DataModel dataModel;
	
	private final JPanel view;

	private ConnectorTableModel tableModel;
	private ConnectorCellEditor targetCellEditor;
	private JXTable connectorT;

	/**
	 * Created once in the constructor so that the same instance can be added in readValues and
	 * removed in release. A new instance would not match on removal.
	 */
	private final PropertyChangeListener sourceTargetHandler;
	
	public ConnectorValuePanel()
	{
		// createContent must run before buildPanel, because buildPanel wraps connectorT in a
		// scroll pane and createContent is what creates connectorT.
		createContent();
		sourceTargetHandler = new SourceTargetHandler();
		view = buildPanel();
	}	
	
	@Override
	public JPanel getView()
	{
		return view;
	}

	@Override
	public void readValues(DataModel model, IDataObject dataObject)
	{
		editedObject = (Connector)dataObject;
		editedObject.addPropertyChangeListener(sourceTargetHandler);
		dataModel = model;		
		tableModel.init(model,editedObject);
		targetCellEditor.setConnector(editedObject);
		// The editor is given the connector first and then installed again on column 0, so the
		// editor always works on the current connector.
		connectorT.getColumn(0).setCellEditor(targetCellEditor);
	}

	@Override
	public void storeValues(DataModel model, IDataObject editedObject2)	{ }

	@Override
	public void release()
	{
		// The null check covers a call to release before any readValues.
		if(editedObject != null)
		{
			editedObject.removePropertyChangeListener(sourceTargetHandler);
		}
		editedObject = null;
		dataModel = null;
		tableModel.release();
		targetCellEditor.setConnector(null);
	}

	protected void createContent()
	{
		tableModel = new ConnectorTableModel();
		connectorT = ComponentFactory.createTable(tableModel);
		targetCellEditor = new ConnectorCellEditor();
		
		Painter painter = new Painter() 
		{
			@Override
			public void paint(Graphics2D g, Object object, int width,
					int height)
			{
				g.setColor(Color.red);
				// SRC_OVER at alpha 0.25 blends a quarter-strength red over the cell that has
				// already been drawn, so the cell's contents stay visible under the tint.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.25f));
				g.fillRect(0,0,width,height);
			}};
		HighlightPredicate predicate = new HighlightPredicate()
		{
			@Override
			public boolean isHighlighted(Component renderer,
					ComponentAdapter adapter)
			{
				// Reads through the table at the row being rendered: column 2 as a message string
				// and column 1 as the entry object. A row is marked only when both are present, so
				// an entry with message "" stays unhighlighted.
				String message = (String)connectorT.getValueAt(adapter.row, 2);
				EntryDataObject<?> target = (EntryDataObject<?>)connectorT.getValueAt(adapter.row, 1);
				return target != null && !StringUtil.isEmpty(message);
			}
		};
		connectorT.addHighlighter(new PainterHighlighter(predicate, painter));		
		
		// Every column whose class is EntryDataObject is drawn by ConnectorTableComponentProvider
		// instead of the default renderer.
		connectorT.setDefaultRenderer(EntryDataObject.class, new DefaultTableRenderer(new ConnectorTableComponentProvider()));
		GUIUtil.setPreferredRowHeight(connectorT);
	}	
	
	protected JPanel buildPanel()
	{
	    // One column and one row, both growing, so the scroll pane placed with "f,f" fills all the
	    // space the panel gets. The row never shrinks below 20 dlu.
	    FormLayout layout = 
	    	new FormLayout(
	    			"pref:grow",
	    			"20dlu:grow");
		   
	    PanelBuilder builder = new BelbezoPanelBuilder(layout);		
		CellConstraints cc = new CellConstraints();
		
		builder.setDefaultDialogBorder();		
		
		builder.add(ComponentFactory.createScrollPane(connectorT),cc.xy(1, 1, "f,f"));
	
		return builder.getPanel();

	}
	
	private class SourceTargetHandler implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Other property changes of the connector are ignored. A source or target change
			// rebuilds the whole model from the current dataModel and connector, then refreshes
			// the target editor.
			if(evt.getPropertyName().equals("source-component")
			|| evt.getPropertyName().equals("target-component"))
			{
				tableModel.init(dataModel,editedObject);
				targetCellEditor.refresh();
			}
		}
	}
	
	
	/**
	 * Stand-alone viewer that opens a project file from the user's documents folder, looks up one
	 * connector by id and shows this panel for it.
	 */
	public static void main(String[] args) throws Exception
	{
		Initializer.init();
		EcolegoDefaults.install();
		
		EcolegoProject project = 
			(EcolegoProject)Workspace.getWorkspace().openProject(new File(IOUtil.getMyDocuments(),"Connector.eco"));
		
		Connector c = 
			(Connector)project.getDataModel().getFinder().getById("Atmosphere.Atmosphere_to_River");
		
		ConnectorValuePanel panel = new ConnectorValuePanel();
		JPanel content = panel.buildPanel();
		panel.readValues(project.getDataModel(), c);				
		
		GUIUtil.showPanel(content);		 
	}

	@Override
	public void refresh()
	{
		
	}

	/**
	 * Returns the table itself, not the wrapping panel that getView returns.
	 */
	@Override
	public JComponent getComponent()
	{
		return connectorT;
	}
	

	/*
	 * This is the target table cell provider 
	 */
	public class ConnectorTableComponentProvider extends ComponentProvider<JPanel>
	{
		/**
		 * nameL and infoL are created in createRendererComponent and reused by format for every
		 * cell, so format relies on that method having run first.
		 */
		JLabel nameL;
		JLabel infoL;

		@Override
		protected void configureState(CellContext context)
		{			
		}

		@Override
		protected JPanel createRendererComponent()
		{
			// A single space rather than empty text keeps the label one line tall, so empty cells
			// keep the same two-line height.
			nameL = ComponentFactory.createLabel(" ");
			nameL.setFont(nameL.getFont().deriveFont(Font.BOLD));
					
			infoL = ComponentFactory.createLabel(" ");
					
			JPanel component = new JPanel(new BorderLayout());
			component.add(nameL,BorderLayout.NORTH);
			component.add(infoL,BorderLayout.CENTER);
			return component;
		}

		@Override
		protected void format(CellContext context)
		{
			EntryDataObject<?> edo = (EntryDataObject<?>)context.getValue();

			// A null cell value blanks both labels with a space, which keeps the cell's height
			// unchanged.
			if(edo == null)
			{
				nameL.setText(" ");
				infoL.setText(" ");				
			}
			else
			{			
				nameL.setText(RendererUtil.getDisplayName(edo));
				// Built as HTML so the unit markup from UnitFactory renders. The text reads:
				// subsystem display name, the default unit in square brackets, then a trailing
				// space.
				StringBuilder builder = new StringBuilder("<html>")				
					.append(RendererUtil.getDisplayName(edo.getSubSystem()))
					.append(" [")
					.append(UnitFactory.createHTML(DomainUtil.getDefaultUnit(edo),false))
					.append("] ");
				// Index lists are appended in parentheses only when the dimension is above zero.
				// With a dimension of 0 the line ends after the bracketed unit.
				if(edo.getDimension() > 0)
				{
					builder
					.append("(")
					.append(StringUtil.toString(DomainUtil.getIndexListsForScenario(edo)))
					.append(")");
				}				
				infoL.setText(builder.toString());				
			}
		}	
	}	
}
