/*
 * Builds a filter panel of a pattern text field and type, indices and subsystem combo boxes, and
 * applies it to one JXList or JXTable. Each control's listener writes its value into one of four
 * filter objects held in fields, then calls refreshFilters, which ANDs the four into a new
 * RowFilter on the target. The silent flag lets readValues reset several controls while the
 * refreshes their listeners fire are suppressed, then applies one refresh at the end. A target
 * must be set through setFilteredComponent before any refresh has an effect.
 */
package se.belbezo.ecolego.ui.component.filter;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.SubSystemComboBox;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class GlossaryFilterPanel {
    //~ Instance fields --------------------------------------------------------------------------

    private JTextField patternTF;
    private SubSystemComboBox subSystemCB;
    private JComboBox indicesCB;
    private JComboBox typeCB;
    private PatternFilter patternFilter;
    private InventoryTypeFilter typeFilter;
    private InventoryIndexFilter indexFilter;
    private InventorySubSystemFilter subSystemFilter;
    /**
     * Holds either a JXList or a JXTable; any other value, including null before
     * setFilteredComponent is called, makes refreshFilters do nothing.
     */
    private JComponent list;
    /**
     * While true, refreshFilters does nothing; it is changed only through setSilent.
     */
    private boolean silent;

    //~ Constructors -----------------------------------------------------------------------------

    public GlossaryFilterPanel() {
        createContent();
    }

    //~ Methods ----------------------------------------------------------------------------------

    private void createContent() {
        // All four filters read column 0 of each row entry.
        patternFilter = new PatternFilter();
        typeFilter = new InventoryTypeFilter(0);
        indexFilter = new InventoryIndexFilter(0);
        subSystemFilter = new InventorySubSystemFilter(0);

        patternTF = ComponentFactory.createTextField(10);
        patternTF.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void handleChange(DocumentEvent e) {
                // Square brackets are escaped so they match literally, while other regex
                // characters stay active; typing x[1] gives the pattern x\[1\], which finds the
                // text x[1].
                String pattern = patternTF.getText().replace("[", "\\[").replace("]", "\\]");
                patternFilter.setPattern(pattern);
                refreshFilters();
            }
        });
        patternTF.setToolTipText(EcolegoMessages.getString("EquationEditorFilterPanel.PatternDescription")); //$NON-NLS-1$
        subSystemCB = new SubSystemComboBox();
        subSystemCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events act, so the DESELECTED event for the previous item does not
                // cause a second refresh; the other two combo boxes follow the same rule.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    subSystemFilter.setSubSystem(subSystemCB.getSubSystem());
                    refreshFilters();
                }
            }
        });
        indicesCB = ComponentFactory.createComboBox(new DefaultComboBoxModel(InventoryIndexFilter.Indices.values()));
        indicesCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    indexFilter.setIndices((InventoryIndexFilter.Indices) indicesCB.getSelectedItem());
                    refreshFilters();
                }
            }
        });

        typeCB = new OutputTypeComboBox();
        typeCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    typeFilter.setType((InventoryTypeFilter.Type) typeCB.getSelectedItem());
                    refreshFilters();
                }
            }
        });
    }

    /**
     * setText fires the document listener added in createContent, so this also updates the pattern
     * filter and refreshes the target.
     */
    public void setPattern(String text) {
        patternTF.setText(text);
    }

    public void refreshFilters() {
        if (!silent) {
            // A list has its selection cleared before each new filter is set; a table keeps its
            // selection.
            if (list instanceof JXList) {
                ((JXList) list).getSelectionModel().clearSelection();
                ((JXList) list).setRowFilter(createFilter());
            } else if (list instanceof JXTable) {
                ((JXTable) list).setRowFilter(createFilter());
            }
        }
    }

    private RowFilter createFilter() {
        // A row passes only if all four filters include it; a new combined filter is built on each
        // refresh and reads the current state of the shared filter objects.
        return RowFilter.andFilter(Arrays.asList(new RowFilters.GeneralFilter[] {
                patternFilter, indexFilter, typeFilter, subSystemFilter }));
    }

    public JPanel buildPanel() {
        // One column; each label and control pair takes two pref rows, with 1dlu spacer rows
        // between the groups, so the controls sit on rows 2, 5, 8 and 11.
        FormLayout layout = new FormLayout("40dlu:grow", "pref,pref,1dlu,pref,pref,1dlu,pref,pref,1dlu,pref,pref"); //$NON-NLS-1$ //$NON-NLS-2$
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        CellConstraints cc = new CellConstraints();
        builder.addLabel(EcolegoLabels.PATTERN, cc.xy(1, 1));
        builder.add(patternTF, cc.xy(1, 2, "fill,top")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.TYPE, cc.xy(1, 4));
        builder.add(typeCB, cc.xy(1, 5, "left,top")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.INDICES, cc.xy(1, 7));
        builder.add(indicesCB, cc.xy(1, 8, "left,top")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.SUB_SYSTEM, cc.xy(1, 10));
        builder.add(subSystemCB, cc.xy(1, 11, "fill,top")); //$NON-NLS-1$
        return builder.getPanel();
    }

    /**
     * Places the pattern, type and subsystem controls side by side with labels above; the indices
     * combo box is left out. It uses the same component fields as buildPanel, and a Swing
     * component has only one parent, so building both panels moves them into the later one.
     */
    public JPanel buildHorizontalTablePanel() {
        FormLayout layout = new FormLayout(
                                "40dlu:grow,3dlu,80dlu,3dlu,80dlu",
                                "pref,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        CellConstraints cc = new CellConstraints();
        builder.addLabel(EcolegoLabels.PATTERN, cc.xy(1, 1));
        builder.add(patternTF, cc.xy(1, 2, "fill,top")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.TYPE, cc.xy(3, 1));
        builder.add(typeCB, cc.xy(3, 2, "left,top")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.SUB_SYSTEM, cc.xy(5, 1));
        builder.add(subSystemCB, cc.xy(5, 2, "fill,top")); //$NON-NLS-1$
        return builder.getPanel();
    }

    public void readValues(DataModel dataModel,IDataObject owner) {
        // Silences refreshes while the controls are reset, so their listeners update the filters
        // without refiltering the target each time.
        setSilent(true);
        // Resets the indices choice to rows without indices.
        indicesCB.setSelectedItem(InventoryIndexFilter.Indices.WITHOUT);
        subSystemCB.readValues(dataModel);
        // Puts the all-subsystems choice at the top of the freshly read list so it can be selected
        // below.
        subSystemCB.getModel().insertElementAt(SubSystemFilter.ALL_SUB_SYSTEMS, 0);
        if(dataModel==null){
           typeFilter.release();
           subSystemFilter.release(); 
        }else{
            typeFilter.setFilteredOwner(owner);
        }
        // Selecting it fires the item listener, which sets the subsystem filter while refreshes
        // are still silenced.
        subSystemCB.setSubSystem(SubSystemFilter.ALL_SUB_SYSTEMS);
        // Leaving silent mode performs the single refresh that applies all the reset filters.
        setSilent(false);
    }

    /**
     * Turning silence off always triggers a refresh; turning it on does not.
     */
    private void setSilent(boolean silent) {
        this.silent = silent;
        if (!silent) {
            refreshFilters();
        }
    }

    /**
     * Only changes which object the type filter hides; no refresh is made, so the change shows on
     * the next refresh.
     */
    public void setOwner(IDataObject owner) {
        typeFilter.setFilteredOwner(owner);
    }

    /**
     * The subsystem filter itself is changed only by the combo box's item listener, when a
     * SELECTED event arrives.
     */
    public void setSubSystem(ISubSystem subSystem) {
        subSystemCB.setSubSystem(subSystem);
    }

    /**
     * Replaces the target and applies the current filters to it at once.
     */
    public void setFilteredComponent(JXList list) {
        this.list = list;
        refreshFilters();
    }

    public void setFilteredComponent(JXTable table) {
        this.list = table;
        refreshFilters();
    }
}
