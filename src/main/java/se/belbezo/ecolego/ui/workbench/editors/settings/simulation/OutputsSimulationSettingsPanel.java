/*
 * Shows the model's subsystem tree in a filterable selection panel and lets the user tick which
 * entry objects become simulation outputs. createContent wires a type filter, a combo box of block
 * type names and a publishable filter into the selection panel before buildPanel places it.
 * readValues builds the tree from the model's root subsystem and pre-selects current outputs that
 * are non-null and publishable. storeValues writes the ticked objects back as selected outputs. A
 * null model detaches the panel by clearing the tree model and node factory, which is also what
 * disconnect does.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.EntryDataObjectTreeNodeFactory;
import se.belbezo.ecolego.ui.component.FilteredTreeSelectPanel;
import se.belbezo.ecolego.ui.component.filter.PublishableFilter;
import se.belbezo.ecolego.ui.component.filter.TypeFilter;
import se.belbezo.ecolego.ui.component.filter.TypeFilterListener;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * Panel used to edit simulation settings.
 * 
 */
public class OutputsSimulationSettingsPanel {

    /**
     * Built once in the constructor, after createContent has created the selectPanel that
     * buildPanel places.
     */
    private final JPanel view;
    /**
     * Its base filter admits only objects that are EntryDataObject instances.
     */
    private FilteredTreeSelectPanel<EntryDataObject<?>> selectPanel;
    /**
     * Replaced on every non-null readValues and set to null when the panel is detached.
     */
    private EntryDataObjectTreeNodeFactory factory;
    private JComboBox typeCB;
    private TypeFilter typeFilter;

    /**
     * Create a new panel.
     */
    public OutputsSimulationSettingsPanel() {
        createContent();
        view = buildPanel();

    }

    private void createContent() {
        selectPanel = new FilteredTreeSelectPanel<EntryDataObject<?>>(
                new FilteredTreeSelectPanel.ITypeFilter() {

                    @Override
                    public boolean filter(Object o) {
                        // Rejects any object that is not an EntryDataObject, including null.
                        return o instanceof EntryDataObject;
                    }
                });
        // Created before the combo box because the TypeFilterListener below needs both; the same
        // filter is then registered on selectPanel so the combo choice narrows the tree.
        typeFilter = createTypeFilter();

        typeCB = createTypeComboBox();
        // Shows every entry without scrolling; for example, ten block type names plus the
        // all-types entry give eleven rows.
        typeCB.setMaximumRowCount(typeCB.getModel().getSize());
        typeCB.addItemListener(new TypeFilterListener(typeCB, selectPanel,
                typeFilter));
        selectPanel.addFilter(typeFilter);
        selectPanel.addFilterComponent(typeCB);
        selectPanel.addFilter(new PublishableFilter(0));

    }

    /**
     * Create data type filter
     * 
     * @return data type filter
     */
    protected TypeFilter createTypeFilter() {
        // Overridable hook called once from createContent.
        return new TypeFilter(0);
    }

    /**
     * Create combobox for selecting data types.
     * 
     * @return combobox for choosing data type
     */
    protected JComboBox createTypeComboBox() {
        List<String> names = DataObjectFactory.getBlockTypeNames();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The all-types entry comes first, followed by each block type name in list order.
        model.addElement(TypeFilter.ALL_TYPES);
        GUIUtil.copyInto(model, names);
        return ComponentFactory.createComboBox(model);
    }

    /**
     * Get main view component.
     * 
     * @return view component for this panel
     * 
     */
    public JPanel getView() {
        return view;
    }

    private JPanel buildPanel() {
        FormLayout layout = new FormLayout("pref:grow", "pref:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setDefaultDialogBorder();
        builder.add(selectPanel, cc.xy(1, 1, "f,f"));
        return builder.getPanel();

    }

    /**
     * Read values from the data model into components.
     * 
     * @param model
     *            data model to read values from
     */

    public void readValues(final DataModel model) {
        // A null model clears both the factory and the tree so no nodes from a previous model stay
        // reachable.
        if (model == null) {
            factory = null;
            selectPanel.setModel(null);
        } else {
            // A fresh factory on each call, so nodes built for an earlier model are not reused.
            factory = new EntryDataObjectTreeNodeFactory(true);
            DefaultMutableTreeNode root = factory
                    .createTreeNode(null, model.getRootSubSystem());
            selectPanel.setModel(new DefaultTreeModel(root));
            List<EntryDataObject<?>> allOutputs = model.getSimulationSettings()
                    .getOutputs();
            // Null entries are dropped first so isPublishable is never called on null;
            // unpublishable outputs are left unselected.
            List<EntryDataObject<?>> outputs = allOutputs.stream()
                    .filter(edo -> edo != null)
                    .filter(edo -> edo.isPublishable())
                    .collect(Collectors.toList());
            selectPanel.setSelectedObjects(outputs);
        }

    }

    /**
     * Disconnect panel from all resources.
     */
    public void disconnect() {
        // Passing null clears the tree model and the node factory.
        readValues(null);
    }

    /**
     * Store values from GUI components into the data model.
     * 
     * @param model
     *            data model where values will be stored
     */
    public void storeValues(DataModel model) {
        // A null model detaches the panel instead of storing anything.
        if (model == null) {
            disconnect();
        } else {
            // The ticked objects are handed to the settings through setSelectedOutputs.
            List<EntryDataObject<?>> outputs = selectPanel.storeValues();
            model.getSimulationSettings().setSelectedOutputs(outputs);
        }
    }

    /**
     * Main.
     *  @param args
     *            args
     * @throws Exception if error occurs
     */

    public static void main(String[] args) throws Exception {
        // Initializes the application before opening a project file and showing a panel from a
        // second buildPanel call, which places selectPanel in the new panel.
        Initializer.init(false);
        OutputsSimulationSettingsPanel panel = new OutputsSimulationSettingsPanel();
        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace()
                .openProject(new File(
                        "C:/Users/demo/Downloads/simple_bma1.eco"));
        panel.readValues(project.getDataModel());
        GUIUtil.showPanel(panel.buildPanel());
    }

}
