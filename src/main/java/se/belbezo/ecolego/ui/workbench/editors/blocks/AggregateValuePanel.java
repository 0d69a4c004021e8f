/*
 * Edits an aggregate's values: its operation, its dimension settings, and the target entries
 * chosen from every other entry object in the model. readValues loads the sorted candidates, the
 * current targets and the operation into the chooser, the combo box and the dimension panel.
 * storeValues writes the chooser's selection and the combo choice back to the aggregate. One
 * cached EditableHandler listens to the aggregate's "editable" property so the operation and
 * dimension controls follow it, and it is detached on the next readValues or on release.
 * createView builds the dimension panel, so it has to run before readValues.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXList;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.ChooseFromListPanel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class AggregateValuePanel extends AbstractPanel implements IValuePanel {
	
    /**
     * Two-list chooser: the left list holds the candidate entries and the right list holds the
     * aggregate's targets.
     */
    private ChooseFromListPanel availableObjectsP;
    
    private boolean silent;
	
    /**
     * Filters the chooser's available list by name and subsystem.
     */
    private NameAndSubSystemFilterPanel<JXList> filterP;
	
	protected JComboBox operationCB;
	
	private Aggregate editedObject;
	
	private DataModel dataModel;
	
	private EditableHandler editableHandler;
	
	private AbstractValuePanel.DimensionPanel dimensionP;
	
	/**
	 * Expects an Aggregate; the cast fails for any other data object.
	 */
	public void readValues(DataModel model, IDataObject d) {
		// Detach from the previously edited aggregate first, otherwise it would keep updating this
		// panel after another object is loaded.
		if(editedObject != null) {
			editedObject.removePropertyChangeListener("editable", createEditableHandler());
		}
		editedObject = (Aggregate) d;
		dataModel = model;
		
		// Candidates are all entry objects except the aggregate itself, so it is never offered as
		// its own target; 100 is only the starting capacity.
		List<EntryDataObject<?>> objects = new ArrayList<EntryDataObject<?>> (100);
		for(EntryDataObject<?> edo : dataModel.getFinder().getEntryDataObjects().values()) {
			if(!edo.equals(editedObject)) {
				objects.add(edo);
			}
		}
		// Case-insensitive name order, e.g. "alpha", "Beta", "gamma".
		Collections.sort(objects, new EntryDataObjectComparator());
		availableObjectsP.setItems(objects);

		// silent is true while values are being loaded and is reset at the end.
		silent = true;

		dimensionP.readValues(editedObject, model);
		
		// A null target list leaves the chosen side unchanged; null entries are removed through
		// the iterator before the list reaches the chooser.
		List<EntryDataObject<?>> available = editedObject.getTargets();

		if(available != null) {
            for (Iterator<EntryDataObject<?>> i = available.iterator (); i.hasNext ();) {
                EntryDataObject<?> next = i.next ();
                if (next == null) {
                    i.remove ();
                }
            }

			availableObjectsP.setChosenItems(available);
		}
		operationCB.setSelectedItem(editedObject.getOperation());
		
		// Re-attach to the new aggregate and apply its current editable state at once, because no
		// event fires for a value it already has.
		editedObject.addPropertyChangeListener("editable", createEditableHandler());
		setEditable(editedObject.isEditable());
		

        // d is the same object as editedObject; the filter gets the model and the aggregate's
        // subsystem.
        filterP.readValues (model, d.getSubSystem ());
		
		silent = false;
	}

	/**
	 * Ignores its arguments and writes into the aggregate loaded last; the raw cast hands the
	 * chooser's selection over as the target list.
	 */
	public void storeValues(DataModel model, IDataObject d) {
		editedObject.setTargets((List)availableObjectsP.getChosenItems());
		editedObject.setOperation((Aggregate.Operation)operationCB.getSelectedItem());
	}
	
	/**
	 * Nothing to refresh; all state is loaded in readValues.
	 */
	public void refresh() {
	}

	
	/**
	 * Mirrors readValues: drops the editable listener, empties the chooser, and releases the
	 * filter and dimension panels.
	 */
	@Override
	public void release() {
		super.release();
		if(editedObject != null) {
			editedObject.removePropertyChangeListener("editable", createEditableHandler());
		}
		silent = true;
		availableObjectsP.clearItems();
        filterP.release ();
		silent = false;
		dimensionP.release();
	}

	@Override
	protected void createComponents() {
		// The combo offers every Aggregate.Operation constant.
		operationCB = EcolegoComponentFactory.createComboBox(Aggregate.Operation.values());
		availableObjectsP = EcolegoComponentFactory.createChooseFromListPanel(EcolegoLabels.AVAILABLE,EcolegoLabels.SELECTED);

        filterP = new NameAndSubSystemFilterPanel<JXList> ();
        filterP.setFiltersEnabled (true);
        // Filtering applies only to the available list, not to the chosen targets.
        filterP.setFilteredComponent (availableObjectsP.getAvailableList ());
	}

	@Override
	protected JPanel createView() {
        // Built here rather than in createComponents; readValues and setEditable both use it, so
        // the view must exist before either one runs.
        this.dimensionP = new AbstractValuePanel.DimensionPanel(this);
		
		// Seven columns and eleven rows: options separator, operation, dimension panel, targets
		// separator, the chooser in the only growing row, then the filter bar.
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, pref, 3dlu, 50dlu, 3dlu, pref:grow",
				"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, 20dlu:grow, 3dlu, pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();
		
		builder.addSeparator(EcolegoLabels.OPTIONS, cc.xyw(1, 1, 7));
		builder.addLabel(EcolegoLabels.OPERATION, cc.xy(1,3));
		builder.add(operationCB, cc.xy(3,3,"f,f"));
		
		builder.add(dimensionP, cc.xyw(1, 5, 7, "f,f"));
		
		builder.addSeparator(EcolegoLabels.TARGETS, cc.xyw(1, 7, 7));
        builder.add(availableObjectsP, cc.xyw(1, 9, 7, "fill,fill"));
        builder.add(filterP.getView (), cc.xyw(1, 11, 7, "f,f"));
        
		return builder.getPanel();
	}
	
	@Override
	public JComponent getComponent() {
		// The chooser is returned as this panel's component, not the whole form.
		return availableObjectsP;
	}
	
    /**
     * Returns one cached handler so that removePropertyChangeListener gets the same instance that
     * was added.
     */
    private PropertyChangeListener createEditableHandler() {
    	if(editableHandler == null) {
    		editableHandler = new EditableHandler();
    	}
		return editableHandler;
	}
	
	/**
	 * Only the operation combo and the dimension panel follow the editable flag; the target
	 * chooser is left as it is.
	 */
	protected void setEditable(boolean editable) {
		operationCB.setEnabled(editable);
		dimensionP.setEditable(editable);
	}
	
	private class EditableHandler implements PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent evt) {
			// Reads the flag from the aggregate currently being edited rather than from the event.
			boolean editable = editedObject.isEditable();
			setEditable(editable);
		}
		
	}
    
	private static class EntryDataObjectComparator implements Comparator<EntryDataObject<?>> {
		
		public int compare(EntryDataObject<?> o1, EntryDataObject<?> o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}
	
	/**
	 * Standalone demo: fills a project with random content, adds a new aggregate to the block
	 * model and shows the panel for it.
	 */
	public static void main(String[] args) {
		EcolegoDefaults.install();

		EcolegoProject p = new EcolegoProject("Hello");
		TestUtil.randomizeModel(p, 3, 4,100, 34, 100);
		DataModel dataModel = p.getDataModel();

		Aggregate aggregate = dataModel.getFactory().createAggregate();

		List<EntryDataObject<?>> available = new ArrayList<EntryDataObject<?>>();
		int c = 0;
		for(EntryDataObject<?> edo : dataModel.getFinder().getEntryDataObjects().values()) {
			available.add(edo);
			if(++c == 8) break;
		}
		dataModel.getBlockModel().add(aggregate);
		
		AggregateValuePanel panel = new AggregateValuePanel();
		JPanel content = panel.createView();
		panel.readValues(dataModel,  aggregate);
		
		GUIUtil.showPanel(content);
		
	}
	
}
