/*
 * Filter bar with a name search field and a subsystem combo box, each backed by a row filter.
 * Document and item listeners update the filters as the user types or selects, and also recompute
 * whether any filter is active. getFilters gathers only the filters in use, and mergeFilters
 * combines them with a logical AND. An "all subsystems" item is inserted as the combo's first
 * entry whenever the combo is reloaded, so index 0 means no subsystem filtering.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.SubSystemComboBox;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.component.filter.AbstractRowFilterPanel;
import se.belbezo.ecolego.ui.component.filter.InventorySubSystemFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilterListener;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilter;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilterListener;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class NameAndSubSystemFilterPanel<V extends JComponent> extends AbstractRowFilterPanel<DataModel, V> {
    
    protected JTextField nameTF;
    protected SubSystemComboBox subSystemCB;
    
    private InventorySubSystemFilter subSystemFilter;
    private PatternFilter nameFilter;
    private List<RowFilter> filters;

    @Override
    protected void checkIsFilterActive() {
	// Active when the field holds any text or a concrete subsystem is chosen. Index 0 is the
	// all-subsystems entry, so it counts as inactive.
	boolean active = nameTF.getDocument().getLength() > 0 || subSystemCB.getSelectedIndex() > 0;
	setFilterActive(active);
    }
    
    /**
     * Reads through the base class, then preselects subSystem. The combo's SubSystemFilterListener
     * reacts to that selection change and updates the subsystem filter.
     */
    public void readValues(DataModel dataModel, ISubSystem subSystem) {
	super.readValues(dataModel);
	subSystemCB.setSelectedItem(subSystem);
    }
    
    /**
     * Uses the same two tests as getFilters, so the text list and the filter list always describe
     * the same filters.
     */
    public List<String> getActiveFiltersText() {
	List<String> filterText = new ArrayList<String>();

	if (nameTF.getDocument().getLength() > 0) {
	    filterText.add(nameFilter.toString());
	}
	if (subSystemCB.getSelectedIndex() > 0) {
	    filterText.add(subSystemFilter.toString());
	}
	return filterText;
    }
    
    @Override
    protected void createComponents() {
	// The filters are created first because the listeners registered below take them as arguments.
	// The name field gets two listeners: one updates the pattern and the other the active state.
	subSystemFilter = createSubSystemFilter();
	nameFilter = createNameFilter();

	nameTF = ComponentFactory.createSearchTextField();
	nameTF.getDocument().addDocumentListener(
		new PatternFilterListener(nameTF, this, nameFilter));
	nameTF.getDocument().addDocumentListener(
		new AbstractFilterPanel.FilterActiveTextComponentHandler());

	subSystemCB = createSubSystemComboBox(subSystemFilter);
	subSystemCB.addItemListener(new AbstractFilterPanel.FilterActiveComboBoxHandler());

	filters = new ArrayList<RowFilter>();
    }

    /**
     * Protected factory hooks that let subclasses supply other filter instances.
     */
    protected PatternFilter createNameFilter() {
	return new PatternFilter(0);
    }

    protected InventorySubSystemFilter createSubSystemFilter() {
	return new InventorySubSystemFilter(0);
    }

    @Override
    protected JPanel createView() {
	FormLayout layout = 
	    new FormLayout("20dlu:grow,1px,20dlu:grow","pref");
	PanelBuilder builder = new BelbezoPanelBuilder(layout);
	builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	CellConstraints cc = new CellConstraints();
	builder.add(nameTF, cc.xy(1,1));
	builder.add(subSystemCB, cc.xy(3,1));
	return builder.getPanel();
    }

    public void readValuesImpl(DataModel dataModel) {
	 readSubSystemComboBoxValues(dataModel, subSystemCB, subSystemFilter);
    }
    
    /**
     * The same list instance is cleared and refilled on each call, so a caller holding an earlier
     * result sees it change. Example: typed text with index 2 selected gives [nameFilter,
     * subSystemFilter]; an empty field with index 0 gives an empty list.
     */
    public List getFilters() {
	filters.clear();

	if (nameTF.getDocument().getLength() > 0) {
	    filters.add(nameFilter);
	}

	if (subSystemCB.getSelectedIndex() > 0) {
	    filters.add(subSystemFilter);
	}
	
	return filters;
    }

    /**
     * With no active filters the AND has nothing to reject, so every row passes.
     */
    public RowFilter mergeFilters() {
	return RowFilter.andFilter(getFilters());
    }

    public SubSystemComboBox createSubSystemComboBox(
	    SubSystemFilter subSystemFilter) {
	SubSystemComboBox subSystemCB = new SubSystemComboBox();
	subSystemCB.addItemListener(new SubSystemFilterListener(subSystemCB,
		subSystemFilter, this));
	return subSystemCB;
    }

    public void readSubSystemComboBoxValues(DataModel dataModel,
	    SubSystemComboBox subSystemCB, SubSystemFilter subSystemFilter) {

	// The selection is saved before readValues repopulates the combo. It is restored only if that
	// subsystem is still among the items; otherwise the all-subsystems entry at index 0 is chosen.
	ISubSystem oldSubSystemSelection = (ISubSystem) subSystemCB
		.getSelectedItem();

	subSystemCB.readValues(dataModel);
	subSystemCB.getModel().insertElementAt(
		SubSystemFilter.ALL_SUB_SYSTEMS, 0);
	if (oldSubSystemSelection != null
		&& subSystemCB.getModel().getIndexOf(oldSubSystemSelection) != -1) {
	    subSystemCB.setSelectedItem(oldSubSystemSelection);
	} else {
	    subSystemCB.setSelectedIndex(0);
	}

	// If dataModel is null, release the references held by subSystemFilter
	if (dataModel == null) {
	    subSystemFilter.release();
	}

    }

    public SubSystemFilter getSubSystemFilter() {
	return subSystemFilter;
    }

    public PatternFilter getNameFilter() {
	return nameFilter;
    }
    
 
}
