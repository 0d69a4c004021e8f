/*
 * Edits a correlation overview table. The row panel sets a title, a time point, an output and a
 * data transformation; the column panel is empty, and each stored column takes the row panel's
 * output plus the coefficient type already on the table's column. readValues caches the tables
 * model's result model, bounds the time point to its start and end, refills the outputs model,
 * then hands over to the base class. The cached resultModel is shared with OnlyInputsFilter and
 * cleared by release, and the transformation combo writes straight into the table's row info on
 * every selection change.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CorrelationOverviewColumnInfo;
import se.belbezo.ecolego.presentation.CorrelationOverviewRowInfo;
import se.belbezo.ecolego.presentation.CorrelationOverviewTable;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.EConfidenceInterval;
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
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationOverviewTableDataPanel extends AbstractTableDataPanel
{

    private class OnlyInputsFilterHandler implements ItemListener
    {

        @Override
        public void itemStateChanged(ItemEvent e)
        {

        }

    }

    /**
     * Accepts only leaf nodes holding an OutputReference that the cached result model reports as
     * not time dependent; while resultModel is null, before readValues or after release, it
     * rejects every node.
     */
    private class OnlyInputsFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode>
    {
        @Override
        public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf)
        {
            if (resultModel != null && leaf && node.getUserObject() instanceof OutputReference) {
                final OutputReference ref = (OutputReference) node.getUserObject();
                return (!resultModel.isTimeDependent(ref));
            } else {
                return false;
            }
        }

    }

    /**
     * Writes the chosen transformation into the table's row info at once, outside the row change
     * handler. A combo change fires a deselect and a select event, and both read the already new
     * selected item, so the same value is written twice.
     */
    public class TransHandler implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            final ECorrelationDataProcess trans = (ECorrelationDataProcess) transCB.getSelectedItem();
            ((CorrelationOverviewTable) getTable()).getRowInfo().setProcess(trans);
        }
    }

    public class AllIndicesHandler implements ItemListener
    {
        public AllIndicesHandler()
        {
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
        }
    }

    private ResultSelectButtonPanel outputCB;
    /**
     * Refilled by readValues with a leading null entry followed by the result model's output
     * references; emptied by release.
     */
    DefaultComboBoxModel outputsModel;
    TimePointComboBox correlationTimePointTF;
    /**
     * Kept hidden and left out of the row layout; readRowInfo still sets its state from the row
     * info.
     */
    JCheckBox requiredInputsCB;
    private JComboBox transCB;

    /**
     * True only while readValues sets the outputs model's selected item.
     */
    private boolean silentOutputSelection;

    /**
     * Result model cached by readValues and cleared by release; OnlyInputsFilter reads it.
     */
    private ResultModel resultModel;

    private OnlyInputsFilter onlyInputsFilter;

    private JCheckBox onlyInputsFilterCB;

    /**
     * Confidence interval choice; readRowInfo resets it to NONE every time.
     */
    private JComboBox confCB;

    public CorrelationOverviewTableDataPanel()
    {
        createContent();
    }

    private void createContent()
    {
        getColumnChangeHandler();
        final ChangeHandler rowChangeHandler = getRowChangeHandler();

        this.onlyInputsFilter = new OnlyInputsFilter();

        this.onlyInputsFilterCB = ComponentFactory.createCheckBox(EcolegoLabels.INPUTS);
        this.onlyInputsFilterCB.addItemListener(new OnlyInputsFilterHandler());

        this.outputsModel = new DefaultComboBoxModel();
        outputCB = new ResultSelectButtonPanel();
        outputCB.addPropertyChangeListener("selected-results", rowChangeHandler);
        // Time point edits are reported on both action and focus events.
        correlationTimePointTF = new TimePointComboBox();
        correlationTimePointTF.addActionListener(rowChangeHandler);
        correlationTimePointTF.addFocusListener(rowChangeHandler);

        requiredInputsCB = EcolegoComponentFactory.createCheckBox(EcolegoMessages
                                                                          .getString("CorrelationOverviewTableDataPanel.InteractingInputsOnlyLabel")); //$NON-NLS-1$
        requiredInputsCB.addItemListener(rowChangeHandler);
        requiredInputsCB.addItemListener(new AllIndicesHandler());
        requiredInputsCB.setVisible(false);
        requiredInputsCB.setSelected(false);

        // transCB gets its own TransHandler instead of the row change handler, so the
        // transformation reaches the row info directly.
        transCB = EcolegoComponentFactory.createComboBox(ECorrelationDataProcess.getTypes());
        transCB.addItemListener(new TransHandler());

        confCB = EcolegoComponentFactory.createComboBox(EConfidenceInterval.getTypes());
    }

    @Override
    protected JPanel buildColumnInfoPanel()
    {
        // No column-level settings are edited, so an empty panel is returned.
        return ComponentFactory.createPanel();
    }

    @Override
    protected JPanel buildRowInfoPanel()
    {
        CellConstraints cc = new CellConstraints();

        final FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, left:max(100dlu;pref), "
                                                         + "150:grow", "pref,3dlu,pref,3dlu,"
                                                         + "pref, 3dlu, pref, 3dlu, pref,3dlu,"
                                                         + "pref:grow,3dlu,pref:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(rowInfoNameTF, cc.xyw(3, 1, 1, "f,f"));

        builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, 3));
        builder.add(correlationTimePointTF, cc.xy(3, 3, "f,f"));

        builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 5));
        builder.add(outputCB.getView(), cc.xy(3, 5, "f,f"));

        builder.addLabel(EcolegoLabels.TRANSFORMATION, cc.xy(1, 7));
        builder.add(transCB, cc.xy(3, 7));

        return builder.getPanel();
    }

    @Override
    protected void readColumnInfo(int column)
    {
        super.readColumnInfo(column);
    }

    @Override
    protected void readRowInfo()
    {

        super.readRowInfo();

        // Read straight from the table without a null check, so the table must already have a
        // CorrelationOverviewRowInfo.
        CorrelationOverviewRowInfo info = (CorrelationOverviewRowInfo) getTable().getRowInfo();
        correlationTimePointTF.setTime(info.getTimePoint());
        requiredInputsCB.setSelected(info.isOnlyRequiredCorrelations());
        outputCB.setOutputReference(info.getOutput());
        transCB.setSelectedItem(info.getProcess());
        // The confidence choice is not part of the row info, and storeRowInfo writes nothing from
        // it.
        confCB.setSelectedItem(EConfidenceInterval.NONE);
    }

    @Override
    protected IColumnInfo storeColumnInfo(int col)
    {
        // The output comes from the row panel's selector, so every stored column gets the same
        // output reference; the coefficient type is taken from the table's existing column at
        // index col.
        CorrelationOverviewColumnInfo info = (CorrelationOverviewColumnInfo) super.storeColumnInfo(col);
        final OutputReference ref = outputCB.getOutputReference();
        info.setOutputReference(ref);

        info.setCoefficientType(((CorrelationOverviewTable) getTable()).getColumnInfo(col).getCoefficientType());
        info.setCoefficientType(info.getCoefficientType());

        return info;
    }

    @Override
    protected IRowInfo<?> storeRowInfo()
    {
        // Updates the table's own row info in place rather than calling super.storeRowInfo,
        // writing only the name, time point, transformation and output.
        CorrelationOverviewRowInfo info = (CorrelationOverviewRowInfo) getTable().getRowInfo();
        info.setName(rowInfoNameTF.getText());
        info.setTimePoint(correlationTimePointTF.getValue());
        info.setProcess(((ECorrelationDataProcess) transCB.getSelectedItem()));

        info.setOutputId(outputCB.getOutputReference());

        return info;
    }

    @Override
    public void readValues(PresentationModel presentationModel, Table t)
    {
        // Model loading runs silent so refilling widgets raises no change events; the earlier
        // state is restored in finally, and super.readValues runs afterwards, outside the silent
        // block, with bounds and outputs already loaded.
        final boolean wasSilent = setSilent(true);
        try {

            this.resultModel = presentationModel.getTablesModel().getResultModel();

            try {
                // Bounds come from the result model's start and end times with a null context; on
                // a RepositoryException the trace is printed and the previous bounds stay.
                this.correlationTimePointTF.setMinValue(resultModel.getStartTime((ContextReference) null));
                this.correlationTimePointTF.setMaxValue(resultModel.getEndTime((ContextReference) null));
            } catch (RepositoryException e) {
                e.printStackTrace();
            }

            correlationTimePointTF.initialize(resultModel);

            outputsModel.removeAllElements();
            Set<OutputReference> refs = resultModel.getAllOutputReferences();

            // The leading null entry gives a no-output choice ahead of the references.
            outputsModel.addElement(null);
            GUIUtil.copyInto(outputsModel, refs);
            silentOutputSelection = true;
            outputsModel.setSelectedItem(((CorrelationOverviewTable) t).getRowInfo().getOutput());
            silentOutputSelection = false;

            // Requires the table to have at least one column, since column 0 supplies the
            // coefficient type.
            ECorrelationCoefficientType type = ((CorrelationOverviewColumnInfo) t.getColumnInfo(0))
                    .getCoefficientType();
            List<OutputReference> indices = new ArrayList<OutputReference>();

            AnalysisMethodInfo method = AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(type);

            // Collects the grouped probabilistic inputs for every correlation type available to
            // the matching analysis method, keeping each reference once; for example lists [a, b]
            // and [b, c] yield [a, b, c], which is then sorted. The contains check makes this
            // quadratic in the number of inputs.
            for (ECorrelationCoefficientType corrType : AnalysisMethodInfo.getAvailableCorrelationTypes(method
                    .getKey(), true)) {
                for (OutputReference index : resultModel.getGroupedProbabilisticInputs(null, corrType)) {
                    if (!indices.contains(index)) indices.add(index);
                }
            }
            Collections.sort(indices);

        } finally {
            setSilent(wasSilent);
        }

        super.readValues(presentationModel, t);
    }

    @Override
    public void release()
    {
        super.release();
        // Empties the outputs model and drops the result model, so OnlyInputsFilter rejects every
        // node until the next readValues.
        outputsModel.removeAllElements();
        this.resultModel = null;
    }

    public static void main(String[] args) throws Exception
    {

        Initializer.init(false);
        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().openProject(
                                                                                       new File(
                                                                                                "C:\\Development\\probably.eco"));

        CorrelationOverviewTableDataPanel correlationTableP = new CorrelationOverviewTableDataPanel();

        // The panel is built before readValues fills it from the opened project's new table.
        JPanel panel = correlationTableP.buildPanel();

        CorrelationOverviewTable table = project.getPresentationModel().getFactory()
                .createCorrelationOverviewTable();
        project.getPresentationModel().getTablesModel().add(table);
        correlationTableP.readValues(project.getPresentationModel(), table);

        GUIUtil.showPanel(panel);
    }

}
