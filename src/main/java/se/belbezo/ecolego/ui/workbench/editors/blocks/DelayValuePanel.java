/*
 * Edits a Delay block through a form: a combo box listing every compartment as the target, a text
 * field for the delay time labelled with the simulation's time unit, and an equation tool area
 * below them. readValues fills the controls from the delay and attaches listeners for the editable
 * flag, the parameter creator dialog and focus changes; release detaches them and empties the
 * controls. The delay time is written into the delay's entry whenever the field fires an action or
 * loses focus, and storeValues writes both the target and the time. A listener on the global
 * FocusManager turns on the equation tool while a ValidatableTextField has focus and points the
 * tool at that field.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.table.AbstractTableCellEditor;
import se.belbezo.ecolego.ui.workbench.dialogs.ParameterCreatorDialog;
import se.belbezo.ecolego.ui.workbench.editors.EditingToolContainer;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.IValueReceiver;

public class DelayValuePanel implements IValuePanel
{
	protected JComboBox targetCB;
	protected ValidatableTextField delayTimeTF;

	private EntryDataObject<?> editedObject;
	private DataModel dataModel;
	
	private JLabel delayTimeL;
	
	protected EditingToolContainer editingToolContainer;
	
	/**
	 * One instance is shared by createContent, readValues and release, which add and remove it on
	 * the global FocusManager.
	 */
	private PropertyChangeListener focusPropertyHandler;
	
	private final ParameterCreatorDialog parameterCreator;

	
	private final JPanel view;
	
	public DelayValuePanel()
	{
		// createContent must run before buildPanel, because buildPanel lays out the controls that
		// createContent creates.
		createContent();
		parameterCreator = new ParameterCreatorDialog();	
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
		editedObject = (EntryDataObject<?>)dataObject;
		dataModel = model;
		
		// Every compartment in the block model is offered as a target, sorted by display text. The
		// capacity of 100 is only the list's initial size.
		List<EntryDataObject<?>> objects = new ArrayList<EntryDataObject<?>>(100);
		for(EntryDataObject<?> edo : DataObjectFinder.getCompartments(dataModel.getBlockModel()))
		{
			objects.add(edo);			
		}
		Collections.sort(objects, RendererUtil.BY_TEXT);
		
		DefaultComboBoxModel targetModel = new DefaultComboBoxModel();			
		GUIUtil.copyInto(targetModel, objects);
		targetCB.setModel(targetModel);
		
		EntryDataObject<?> target = PropertyHelper.getTarget((Delay)editedObject);
		targetCB.setSelectedItem(target);
		
		delayTimeTF.setValue(PropertyHelper.getDelayTime((Delay)editedObject));
		
		// The label to the right of the field shows the full name of the simulation's time unit.
		delayTimeL.setText(model.getSimulationSettings().getTimeUnit().getFullName());
						
		editingToolContainer.readValues(dataModel,editedObject);
		
		// createEditableHandler returns one cached handler, so release removes the same instance
		// that is added here.
		editedObject.addPropertyChangeListener("editable", createEditableHandler());
		setEditable(editedObject.isEditable());

		
		editedObject.addPropertyChangeListener(parameterCreator);
		// Removing before adding keeps a single registration: createContent has already added the
		// handler, and readValues may run again after release.
		FocusManager.getCurrentManager().removePropertyChangeListener(focusPropertyHandler);
		FocusManager.getCurrentManager().addPropertyChangeListener(focusPropertyHandler);
	}

	@Override
	public void storeValues(DataModel model, IDataObject dataObject)
	{
		// The cast expects a Compartment, and readValues fills the combo only from
		// DataObjectFinder.getCompartments.
		Compartment target = (Compartment)targetCB.getSelectedItem();
		((Delay)editedObject).setTarget(target);
		
		// A delay with no entry yet first gets a default one, so the delay time always has an
		// entry to go into. ParameterDiscoverHandler.parseEquation repeats these same steps.
		DelayEntry entry = ((Delay)editedObject).get();
		if(entry == null)
		{
			entry = ((Delay)editedObject).createDefaultEntry();
			((Delay)editedObject).put(entry);
		}
		// The field text is stored as a new Equation, unchanged; for example, "100000" becomes new
		// Equation("100000").
		entry.setDelayTime(new Equation(delayTimeTF.getText()));	
	}	

	@Override
	public void release()
	{
		if(editedObject != null)
		{
			editedObject.removePropertyChangeListener(parameterCreator);
			editedObject.removePropertyChangeListener("editable", createEditableHandler());
		}
		FocusManager.getCurrentManager().removePropertyChangeListener(focusPropertyHandler);
		editedObject = null;
		dataModel = null;
		targetCB.setModel(new DefaultComboBoxModel());
		delayTimeTF.setValue(null);
		
		// Passing nulls clears the tool container's model and edited object.
		editingToolContainer.readValues(null, null);
	}

	protected void createContent()
	{
		targetCB = EcolegoComponentFactory.createComboBox(new Object[0]);
		delayTimeTF = new ValidatableTextField();
		ParameterDiscoverHandler parameterDiscoverHandler = new ParameterDiscoverHandler();
		delayTimeTF.addActionListener(parameterDiscoverHandler);
		delayTimeTF.addFocusListener(parameterDiscoverHandler);		
		
		editingToolContainer = new EditingToolContainer();
		editingToolContainer.addEquationTool();
		// No tool is shown until a ValidatableTextField gains focus.
		editingToolContainer.setCurrentEditingTool(EditingToolContainer.NO_TOOL);		
		focusPropertyHandler = new FocusPropertyHandler();
		FocusManager.getCurrentManager().addPropertyChangeListener(focusPropertyHandler);
	}	
	
	/**
	 * Writes the delay time text into the delay when Enter is pressed and when the field loses
	 * focus, so the value reaches the delay without waiting for storeValues.
	 */
	private class ParameterDiscoverHandler implements ActionListener, FocusListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			parseEquation();
		}
		
		private void parseEquation()
		{
			DelayEntry entry = ((Delay)editedObject).get();
			if(entry == null)
			{
				entry = ((Delay)editedObject).createDefaultEntry();
				((Delay)editedObject).put(entry);			
			}
			entry.setDelayTime(new Equation(delayTimeTF.getText()));
		}

		@Override
		public void focusGained(FocusEvent e)
		{
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			parseEquation();
		}
		
	}	
	
	private class FocusPropertyHandler implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Only focus-owner changes matter. A null new owner changes nothing, so the tool keeps
			// its current state.
			if ( "focusOwner".equals( evt.getPropertyName() ) )
			{
				Component newValue = (Component)evt.getNewValue();
				if(newValue == null)
				{
					return;
				}
				
				// Any ValidatableTextField, not only delayTimeTF, gets the equation tool and
				// becomes its receiver.
				if(newValue instanceof ValidatableTextField)
				{
					editingToolContainer.setCurrentEditingTool(EditingToolContainer.EQUATION_TOOL);
					editingToolContainer.setReceiver((IValueReceiver)newValue);
				}
				else if(newValue == null
					|| !SwingUtilities.isDescendingFrom(newValue,editingToolContainer.getView()))
				{
					editingToolContainer.setCurrentEditingTool(EditingToolContainer.NO_TOOL);
					editingToolContainer.setReceiver(null);
				}
			}
        }   
	}
	
	protected JPanel buildPanel()
	{
	    // The columns are: label, gap, combo of at least 100 dlu, gap, growing filler, gap, unit
	    // label. The delay field spans columns 3 to 5 so it stretches while the combo keeps its
	    // width. Row 7 grows, which pushes the tool view in row 8 to the bottom.
	    FormLayout layout = 
	    	new FormLayout(
	    			"right:max(40dlu;pref), 3dlu, max(100dlu;pref), 3dlu, 0dlu:grow, 3dlu, pref",
	    			"pref,3dlu,pref,3dlu,pref,3dlu,0dlu:grow,pref");
		   
	    PanelBuilder builder = new BelbezoPanelBuilder(layout);		
		CellConstraints cc = new CellConstraints();
		
		builder.setDefaultDialogBorder();		
		builder.addSeparator(EcolegoLabels.SETTINGS,cc.xyw(1,1,7));

		builder.addLabel(EcolegoLabels.TARGET,cc.xy(1,3));
		builder.add(targetCB,cc.xy(3, 3));
		
		builder.addLabel(EcolegoLabels.DELAY_TIME,cc.xy(1,5));
		builder.add(delayTimeTF,cc.xyw(3,5,3,"f,f"));
		delayTimeL = builder.addLabel("",cc.xy(7,5));
		
		builder.add(editingToolContainer.getView(),cc.xyw(1,8,7, "f,f"));

		return builder.getPanel();

	}
	
	private EditableHandler editableHandler;
	
	private PropertyChangeListener createEditableHandler()
	{
		if(editableHandler == null)
		{
			editableHandler = new EditableHandler();
		}
		return editableHandler;
	}
	
	private class EditableHandler implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Reads the flag from the edited object rather than from the event, so the controls
			// always follow isEditable.
			boolean editable = editedObject.isEditable();
			setEditable(editable);
		}
	}

	protected void setEditable(boolean editable)
	{
		targetCB.setEnabled(editable);
		delayTimeTF.setEnabled(editable);
	}
	
	public class ValidatableTextField extends JTextField implements IValueReceiver
	{
		Icon icon ;		

		/**
		 * A null equation is shown as empty text; release relies on this to clear the field.
		 */
		public void setValue(Equation value)
		{
			if(value != null)
			{
				setText(value.toString());
			}
			else
			{
				setText("");
			}
		}

		@Override
		public void keyReceived(KeyEvent ke)
		{
			processKeyEvent(ke);
		}
		
		@Override
		public void valueReceived(Object source, Object value)
		{
			// Values from the equation tool are applied through
			// AbstractTableCellEditor.handleValueReceived, with this field as the target.
			AbstractTableCellEditor.handleValueReceived(this,value);
		}
	}
	
	/**
	 * Stand-alone demo that builds a data model with three materials, four compartments and a
	 * delay, then shows this panel for that delay.
	 */
	public static void main(String[] args)
	{
		EcolegoDefaults.install();
		DataModel dataModel = new DataModel();
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Hej"));
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Och"));
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("H\u00e5"));
		
		Delay d = dataModel.getFactory().createDelay();
				
		TestUtil.createCompartment(dataModel);
		TestUtil.createCompartment(dataModel);
		TestUtil.createCompartment(dataModel);
		TestUtil.createCompartment(dataModel);
		
		dataModel.getBlockModel().add(d);
		
		DelayValuePanel panel = new DelayValuePanel();
		JPanel content = panel.buildPanel();
		panel.readValues(dataModel, d);
		GUIUtil.showPanel(content);
	}
	
	@Override
	public void refresh()
	{
		
	}

	@Override
	public JComponent getComponent()
	{
		// Returns the target combo box, the first control in the form.
		return targetCB;
	}
}
