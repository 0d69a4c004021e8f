/*
 * Provides a Swing filter panel with one subsystem combo box, whose selection sets the root of the
 * project's graph. Index 0 holds an "all subsystems" entry, and any later index makes the filter
 * active and adds its text to the active-filter list. setProject moves a block-model property
 * listener to the new project so that subsystem changes reload the combo items, and it blocks root
 * changes during that reload. createComponents must run before the other methods, since they all
 * read subSystemCB.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.SubSystemComboBox;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilter;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixViewFilterPanel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

/**
 * A simple panel to filter the Graph with the SubSystem combobox
 * 
 */
public class GraphViewFilterPanel extends AbstractFilterPanel<ResultModel,EcolegoGraphComponent,TreeModelTransformer.Filter>
{
    protected SubSystemComboBox subSystemCB;
    private EcolegoProject project;
    private PropertyChangeListener subSystemHandler;
    private boolean subSystemComboBoxInitializing;
    
    
    @Override
    protected void checkIsFilterActive()
    {
        // Index 0 is the all-subsystems entry and -1 means nothing is selected, so both count as
        // an inactive filter.
        boolean active = subSystemCB.getSelectedIndex() <= 0;
        setFilterActive(!active);
    }
    
    @Override
    public List<String> getActiveFiltersText()
    {
        List<String> filterText = new ArrayList<String>();
        
        if(subSystemCB.getSelectedIndex() > 0)
        {
            filterText.add(SubSystemFilter.STRING_VALUE.getString(subSystemCB.getSelectedItem()));
        }
        
        return filterText;
    }
    
    @Override
    protected void createComponents()
    {
        subSystemCB = createSubSystemComboBox();
        // This is a second listener: the one added in createSubSystemComboBox already changes the
        // graph root.
        subSystemCB.addItemListener(new FilterActiveComboBoxHandler());
    }
    
    public SubSystemComboBox createSubSystemComboBox()
    {
        SubSystemComboBox subSystemCB = new SubSystemComboBox();
        // It is inserted at index 0 so that the index checks in checkIsFilterActive and
        // getActiveFiltersText treat it as "no filter".
        subSystemCB.insertItemAt(SubSystemFilter.ALL_SUB_SYSTEMS, 0);
        subSystemCB.setSelectedItem(SubSystemFilter.ALL_SUB_SYSTEMS);
        subSystemCB.addItemListener(i -> 
        {
            // Combo boxes also fire DESELECTED events, so only SELECTED ones act, and none act
            // while setProject reloads the items or before a project exists.
            if(project != null && i.getStateChange() == ItemEvent.SELECTED && !subSystemComboBoxInitializing)
            {
                ISubSystem selected = subSystemCB.getSubSystem();
                setRoot(selected);
            }
        });
        return subSystemCB;
    }

    public void setRoot(ISubSystem selected)
    {
        // The reference comparison keeps the combo in sync when the method is called from outside,
        // without re-selecting an item that is already shown.
        if(selected != subSystemCB.getSelectedItem())
            subSystemCB.setSelectedItem(selected);
        // This needs a project, so call setProject before setRoot.
        EcolegoGraph graph = project.getPresentationModel().getGraph();
        graph.setRoot(selected);
    }
    
    public void setProject(EcolegoProject project) {
        // Passing the current project again does nothing, which stops the listener from being
        // added twice.
        if(this.project != project) {
            if(this.project != null) {
                this.project.getDataModel().getBlockModel().removePropertyChangeListener(subSystemHandler);
            }
            this.project = project;
            if(this.project != null) {
                // One listener instance is reused so that removePropertyChangeListener on the old
                // block model finds the same object.
                if(subSystemHandler == null) {
                    subSystemHandler = e -> {
                        // Only events whose old or new value is a subsystem reload the items, so
                        // other block-model changes leave the combo alone.
                        if(e.getNewValue() instanceof ISubSystem || e.getOldValue() instanceof ISubSystem)
                        {
                            readSubSystemComboBoxValues();
                        }
                    };
                }
                this.project.getDataModel().getBlockModel().addPropertyChangeListener(subSystemHandler);
            }
        
            // The flag makes the item listener ignore the selections fired while items are
            // refilled, and finally clears it even if reading fails.
            subSystemComboBoxInitializing = true;
            try
            {
                readSubSystemComboBoxValues();
            } finally {
                subSystemComboBoxInitializing = false;
            }
        }
    }
    
    public void readSubSystemComboBoxValues() {
        MatrixViewFilterPanel.readSubSystemComboBoxValues(subSystemCB, project);
    }
    
    @Override
    protected JPanel createView()
    {
        // The layout has one column at least 20 dlu wide that grows with the panel, and one row at
        // preferred height.
        FormLayout layout = new FormLayout(
                "20dlu:grow",           // cols
                "pref");                 // rows
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        CellConstraints cc = new CellConstraints();
        
       
        builder.add(subSystemCB, cc.xy(1,1));
        
        return builder.getPanel();
    }
    
}
