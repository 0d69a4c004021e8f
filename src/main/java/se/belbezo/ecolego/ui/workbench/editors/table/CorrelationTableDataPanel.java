/*
 * Edits a correlation table's settings in two sub-panels: one for column settings (title and
 * chosen output) and one for row settings (time point, correlation type, data transformation, R²
 * display and parameter scope). readValues loads a presentation model and table into the controls
 * while silent, then calls the superclass and rebuilds the output filter. storeColumnInfo and
 * storeRowInfo copy the control values back into the table's info objects. Most edits reach the
 * superclass through its column and row change handlers, but the transformation combo writes
 * directly through TransHandler. The output picker is filtered to outputs in the table's context.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CorrelationColumnInfo;
import se.belbezo.ecolego.presentation.CorrelationRowInfo;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationTableDataPanel extends AbstractTableDataPanel {


    /**
     * The parameters combo holds these two constant instances, so storeRowInfo can test the
     * selection with == against ONLY_REQUIRED.
     */
    public static final String ONLY_REQUIRED = EcolegoLabels.ONLY_REQUIRED;
    public static final String ALL_PARAMETERS = EcolegoLabels.ALL_INPUTS;


    /**
     * Set from the simulation model in readValues and cleared in release.
     */
    ResultModel resultModel;

    ResultSelectButtonPanel outputCB;

    JComboBox correlationTypeCB;
    TimePointComboBox correlationTimePointTF;

    /**
     * Refilled on each readValues with the correlation types available for the table's context.
     */
    DefaultComboBoxModel correlationTypeComboBoxModel;


    /**
     * Unlike the other row controls, changes here go through TransHandler rather than the row
     * change handler.
     */
    private JComboBox transCB;

    JComboBox onlyRequiredCB;
    JCheckBox showR2CB;

    /**
     * The filter currently installed on outputCB, or null. It is kept so refreshOutputFilter can
     * remove it before adding a new one, so filters do not pile up.
     */
    private TreeModelTransformer.Filter contextFilter;

    public CorrelationTableDataPanel() {
        createContent();
    }


    /**
     * Called once from the constructor, so the controls exist before buildColumnInfoPanel and
     * buildRowInfoPanel place them.
     */
    private void createContent() {
        ChangeHandler columnChangeHandler = getColumnChangeHandler();
        ChangeHandler rowChangeHandler = getRowChangeHandler();

        outputCB = new ResultSelectButtonPanel();
        outputCB.addPropertyChangeListener("selected-results",
                columnChangeHandler);
        // A second listener rebuilds the context filter after each change to the selected results,
        // so the picker follows the table's current context.
        outputCB.addPropertyChangeListener("selected-results",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        refreshOutputFilter();
                    }
                });

        correlationTimePointTF = new TimePointComboBox();
        // Both action and focus events on the time point box go to the row handler.
        correlationTimePointTF.addActionListener(rowChangeHandler);
        correlationTimePointTF.addFocusListener(rowChangeHandler);

        correlationTypeComboBoxModel = new DefaultComboBoxModel();
        correlationTypeCB = EcolegoComponentFactory.createComboBox(correlationTypeComboBoxModel);
        correlationTypeCB.addItemListener(rowChangeHandler);

        new EcolegoComponentFactory();
        this.onlyRequiredCB = EcolegoComponentFactory.createComboBox(new String[]{ONLY_REQUIRED,
                ALL_PARAMETERS});
        this.onlyRequiredCB.addItemListener(rowChangeHandler);

        transCB = EcolegoComponentFactory.createComboBox(ECorrelationDataProcess
                .getTypes());
        transCB.addItemListener(new TransHandler());
        showR2CB = ComponentFactory.createCheckBox();
        showR2CB.addItemListener(rowChangeHandler);
    }

    protected JPanel buildColumnInfoPanel() {
        CellConstraints cc = new CellConstraints();

        // Row 1 holds the title and row 3 holds the output picker, which spans columns 3 to 5.
        FormLayout columnLayout = new FormLayout(
                "right:max(40dlu;pref),3dlu,left:100dlu, 3dlu, left:50dlu",
                "pref,3dlu,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(columnLayout);

        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(columnInfoNameTF, cc.xy(3, 1, "f,f"));
        builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 3));
        builder.add(outputCB.getView(), cc.xyw(3, 3, 3, "f,f"));

        return builder.getPanel();
    }

    protected JPanel buildRowInfoPanel() {
        CellConstraints cc = new CellConstraints();
        // Controls sit on odd rows 1 to 11, with 3dlu gaps on the even rows, so rowNum steps by 2.
        // Row 13 is left empty and grows to take up extra height.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, left:max(100dlu;pref)",
                "pref,3dlu,pref,3dlu,pref, 3dlu, pref, 3dlu, pref,3dlu, pref, 3dlu, pref:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);

        int rowNum = 1;
        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, rowNum));
        builder.add(rowInfoNameTF, cc.xyw(3, rowNum, 1, "f,f"));

        rowNum = 3;
        builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, rowNum));
        builder.add(correlationTimePointTF, cc.xy(3, rowNum, "f,f"));

        rowNum += 2;
        builder.addLabel(EcolegoLabels.CORRELATION, cc.xy(1, rowNum));
        builder.add(correlationTypeCB, cc.xy(3, rowNum));

        rowNum += 2;
        builder.addLabel(EcolegoLabels.TRANSFORMATION, cc.xy(1, rowNum));
        builder.add(transCB, cc.xy(3, rowNum));

        rowNum += 2;
        builder.addLabel(EcolegoLabels.R2, cc.xy(1, rowNum));
        builder.add(showR2CB, cc.xy(3, rowNum, "f,f"));

        rowNum += 2;
        builder.addLabel(EcolegoLabels.PARAMETERS, cc.xy(1, rowNum));
        builder.add(onlyRequiredCB, cc.xy(3, rowNum, "f,f"));

        return builder.getPanel();
    }

    protected void readColumnInfo(int column) {
        super.readColumnInfo(column);
        IColumnInfo info = getTable().getColumnInfo(column);

        // Loads the column's output reference into the picker after the superclass has loaded the
        // shared column fields.
        if (info.getOutputReference() == null) {
            outputCB.setOutputReference(null);
        } else {
            outputCB.setOutputReference(info.getOutputReference());
        }
    }

    protected void readRowInfo() {
        super.readRowInfo();
        // The cast requires the table's row info to be a CorrelationRowInfo.
        CorrelationRowInfo info = (CorrelationRowInfo) getTable().getRowInfo();
        correlationTypeCB.setSelectedItem(info.getCorrelationType());
        correlationTimePointTF.setTime(info.getTimePoint());

        ECorrelationCoefficientType corrType = info.getCorrelationType();
        // Parameter scope is offered only when the correlation type maps to the RANDOM analysis
        // method. Otherwise the scope is forced to ALL_PARAMETERS and disabled, so storeRowInfo
        // then stores false.
        if (AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(corrType) ==
                AnalysisMethodInfo.RANDOM) {
            boolean required = info.isOnlyRequiredCorrelations();
            onlyRequiredCB.setSelectedItem(required ? ONLY_REQUIRED : ALL_PARAMETERS);
            onlyRequiredCB.setEnabled(true);
        } else {
            onlyRequiredCB.setSelectedItem(ALL_PARAMETERS);
            onlyRequiredCB.setEnabled(false);
        }
        transCB.setSelectedItem(info.getProcess());

        showR2CB.setSelected(info.isShowR2());
    }

    protected IColumnInfo storeColumnInfo(int col) {
        // The superclass fills the shared column fields, and the cast requires a
        // CorrelationColumnInfo.
        CorrelationColumnInfo info = (CorrelationColumnInfo) super.storeColumnInfo(col);
        OutputReference ref = outputCB.getOutputReference();
        info.setOutputReference(ref);
        return info;
    }

    protected IRowInfo<?> storeRowInfo() {
        // Changes the table's existing row info in place and returns that same object.
        CorrelationRowInfo info = (CorrelationRowInfo) getTable().getRowInfo();
        info.setName(rowInfoNameTF.getText());
        info.setCorrelationType((ECorrelationCoefficientType) correlationTypeCB.getSelectedItem());
        info.setTimePoint(correlationTimePointTF.getValue());
        info.setProcess((ECorrelationDataProcess) transCB.getSelectedItem());

        // This is an identity comparison, which works because the combo holds the constant String
        // instances.
        boolean onlyReq = onlyRequiredCB.getSelectedItem() == ONLY_REQUIRED;
        info.setOnlyRequiredCorrelations(onlyReq);

        info.setShowR2(showR2CB.isSelected());
        return info;
    }

    public void readValues(PresentationModel presentationModel, Table t) {
        // This field comes from the simulation model. The block below uses a local resultModel
        // from the tables model, which shadows this field.
        resultModel = presentationModel.getParent().getSimulationModel().getResultModel();

        // Silent mode keeps these programmatic selections from being written back to the table,
        // and TransHandler checks it. Restoring the previous flag in finally keeps the flag
        // correct even if loading throws.
        boolean wasSilent = setSilent(true);
        try {
            ResultModel resultModel = presentationModel.getTablesModel().getResultModel();
            CorrelationRowInfo rowInfo = (CorrelationRowInfo) t.getRowInfo();
            // The time point box is initialized with the result model before its selection is set.
            correlationTimePointTF.initialize(resultModel);
            correlationTimePointTF.setSelectedItem(rowInfo.getTimePoint());

            // The context comes from the first column's output. With no columns, or a null
            // reference, an empty ContextReference(null, null) is used instead.
            OutputReference first = t.getColumnCount() > 0 ? t.getColumnInfo(0).getOutputReference() : null;
            ContextReference context = (first != null ? first.getContextId() : new ContextReference(null,null));

            // Clearing first drops any types left from a previously loaded table. A selection is
            // made only when the row info has a type.
            correlationTypeComboBoxModel.removeAllElements();
            GUIUtil.copyInto(correlationTypeComboBoxModel, resultModel.getAvailableCorrelationTypes(context ,true));
            ECorrelationCoefficientType type = ((CorrelationRowInfo) t.getRowInfo()).getCorrelationType();
            if (type != null) {
                correlationTypeComboBoxModel.setSelectedItem(type);
            }

            showR2CB.setSelected(rowInfo.isShowR2());
            transCB.setSelectedItem(rowInfo.getProcess());
            if (AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(rowInfo.getCorrelationType()) ==
                    AnalysisMethodInfo.RANDOM) {
                boolean required = rowInfo.isOnlyRequiredCorrelations();
                onlyRequiredCB.setSelectedItem(required ? ONLY_REQUIRED : ALL_PARAMETERS);
                onlyRequiredCB.setEnabled(true);
            } else {
                onlyRequiredCB.setSelectedItem(ALL_PARAMETERS);
                onlyRequiredCB.setEnabled(false);
            }
        } finally {
            setSilent(wasSilent);
        }
        // The superclass loads its values after this panel's controls are set and silence is
        // restored. The filter is rebuilt last so it reflects the loaded table's context.
        super.readValues(presentationModel, t);
        refreshOutputFilter();
    }

    private void refreshOutputFilter() {
        // Any earlier filter is always removed. A new one is added only when a table is loaded and
        // its context is non-null; otherwise the picker is left unfiltered.
        if (contextFilter != null) {
            outputCB.removeFilter(contextFilter);
            contextFilter = null;
        }
        if (getTable() != null) {
            CorrelationTable table = (CorrelationTable) getTable();
            ContextReference ref = ((CorrelationTable) getTable()).getContext();
            if (ref != null) {
                contextFilter = new ContextFilter(table.getContext());
                outputCB.addFilter(contextFilter);
            }

        }
    }

    /**
     * Clears the output selection and the result model after the superclass release.
     * CorrelationTableEditor calls this from disconnect.
     */
    public void release() {
        super.release();
        outputCB.setOutputReference(null);
        resultModel = null;
    }

    /**
     * Standalone launcher that initializes the application and opens a project file. It adds a new
     * correlation table to the project's tables model, loads that table into this panel and shows
     * the panel. buildPanel runs before readValues.
     */
    public static void main(String[] args) throws Exception {
        Initializer.init(false);
        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace()
                .openProject(new File("C:\\Development\\probably.eco"));
        CorrelationTableDataPanel correlationTableP = new CorrelationTableDataPanel();
        JPanel panel = correlationTableP.buildPanel();
        CorrelationTable table = project.getPresentationModel().getFactory().createCorrelationTable();
        project.getPresentationModel().getTablesModel().add(table);
        correlationTableP.readValues(project.getPresentationModel(), table);
        GUIUtil.showPanel(panel);

    }

    /**
     * Writes the chosen transformation straight into the table's row info on each item event that
     * is not silent, not through the row change handler. It requires the current table to be a
     * CorrelationTable.
     */
    public class TransHandler implements ItemListener {

        public TransHandler() {
        }

        public void itemStateChanged(ItemEvent e) {
            if (!isSilent()) {
                ECorrelationDataProcess trans = (ECorrelationDataProcess) transCB.getSelectedItem();
                ((CorrelationTable) getTable()).getRowInfo().setProcess(trans);
            }
        }
    }

    /**
     * Accepts a node only when its user object is an OutputReference whose context equals the
     * given one, using null-safe equality. Every other node is rejected.
     */
    private class ContextFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

        private final ContextReference context;

        public ContextFilter(ContextReference context) {
            this.context = context;
        }


        public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
            if (node.getUserObject() instanceof OutputReference) {
                return Util.safeEquals(((OutputReference) node.getUserObject()).getContextId(), context);
            }
            return false;
        }
    }
}
