/*
 * Builds and drives an editor for one statistics table: the column side picks an output and a time
 * point, and the row side picks which statistics become rows, from fixed choices plus up to three
 * custom percentiles. readColumnInfo and readRowInfo copy a stored column or row description into
 * the widgets. storeColumnInfo and storeRowInfo rebuild those descriptions from the widgets. Edits
 * report through the inherited column and row change handlers set up in createContent. readValues
 * fills the time-point list from the table's result model, without firing those handlers, before
 * the inherited read runs.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.StatisticsColumnInfo;
import se.belbezo.ecolego.presentation.StatisticsRowInfo;
import se.belbezo.ecolego.presentation.StatisticsTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.ComponentEnabler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class StatisticsTableDataPanel extends AbstractTableDataPanel {
    /**
     * Output picker for the column being edited; its "selected-results" property change marks the
     * column as changed.
     */
    ResultSelectButtonPanel outputCB;
    /**
     * Column time point; its items come from the result model in readValues, so selecting a stored
     * value before that finds an empty list.
     */
    TimePointComboBox timePointCB;

    JCheckBox sampleSizeCB;
    JCheckBox rangeCB;

    JCheckBox meanCB;
    JCheckBox varianceCB;
    JCheckBox stdCB;
    JCheckBox coefOfVariationCB;
    JCheckBox stdErrCB;
    JCheckBox skewnessCB;
    JCheckBox kurtosisCB;
    JCheckBox minCB;
    JCheckBox percentile5CB;
    JCheckBox percentile25CB;
    JCheckBox medianCB;
    JCheckBox percentile75CB;
    JCheckBox percentile95CB;
    JCheckBox maxCB;
    JCheckBox percentileCB;
    JCheckBox percentile2CB;
    JCheckBox percentile3CB;
    /**
     * Row option that adds a time-point row; unrelated to timePointCB, which chooses the column's
     * time point.
     */
    JCheckBox timePointColCB;
    /**
     * Values for the three custom percentile slots, each bounded to 0–100 and paired with
     * percentileCB, percentile2CB and percentile3CB.
     */
    BoundedDoubleTextField percentileTF;
    BoundedDoubleTextField percentile2TF;
    BoundedDoubleTextField percentile3TF;

    /**
     * Only creates and wires the widgets; the two build methods lay them out later and may be
     * called after construction.
     */
    public StatisticsTableDataPanel() {
        createContent();
    }

    private void createContent() {
        // Column widgets (output, time point) report through the column handler, and every
        // statistic checkbox and percentile field reports through the row handler.
        ChangeHandler columnChangeHandler = getColumnChangeHandler();
        ChangeHandler rowChangeHandler = getRowChangeHandler();

        outputCB = new ResultSelectButtonPanel();
        outputCB.addPropertyChangeListener("selected-results", columnChangeHandler); //$NON-NLS-1$
        timePointCB = new TimePointComboBox();
        timePointCB.addItemListener(columnChangeHandler);

        meanCB = EcolegoComponentFactory.createCheckBox();
        meanCB.addItemListener(rowChangeHandler);

        stdCB = EcolegoComponentFactory.createCheckBox();
        stdCB.addItemListener(rowChangeHandler);

        stdErrCB = EcolegoComponentFactory.createCheckBox();
        stdErrCB.addItemListener(rowChangeHandler);

        sampleSizeCB = EcolegoComponentFactory.createCheckBox();
        sampleSizeCB.addItemListener(rowChangeHandler);

        medianCB = EcolegoComponentFactory.createCheckBox();
        medianCB.addItemListener(rowChangeHandler);

        rangeCB = EcolegoComponentFactory.createCheckBox();
        rangeCB.addItemListener(rowChangeHandler);

        varianceCB = EcolegoComponentFactory.createCheckBox();
        varianceCB.addItemListener(rowChangeHandler);

        coefOfVariationCB = EcolegoComponentFactory.createCheckBox();
        coefOfVariationCB.addItemListener(rowChangeHandler);

        skewnessCB = EcolegoComponentFactory.createCheckBox();
        skewnessCB.addItemListener(rowChangeHandler);

        kurtosisCB = EcolegoComponentFactory.createCheckBox();
        kurtosisCB.addItemListener(rowChangeHandler);

        minCB = EcolegoComponentFactory.createCheckBox();
        minCB.addItemListener(rowChangeHandler);

        percentile5CB = EcolegoComponentFactory.createCheckBox();
        percentile5CB.addItemListener(rowChangeHandler);

        percentile25CB = EcolegoComponentFactory.createCheckBox();
        percentile25CB.addItemListener(rowChangeHandler);

        percentile75CB = EcolegoComponentFactory.createCheckBox();
        percentile75CB.addItemListener(rowChangeHandler);

        percentile95CB = EcolegoComponentFactory.createCheckBox();
        percentile95CB.addItemListener(rowChangeHandler);

        maxCB = EcolegoComponentFactory.createCheckBox();
        maxCB.addItemListener(rowChangeHandler);

        // Although it names a time point, this checkbox selects a row statistic, so it uses the
        // row handler.
        timePointColCB = EcolegoComponentFactory.createCheckBox();
        timePointColCB.addItemListener(rowChangeHandler);

        // Text fields fire no item events, so Enter (action) and leaving the field (focus) are
        // what report a typed percentile; each field starts disabled until its checkbox is ticked.
        percentileTF = EcolegoComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
        percentileTF.addActionListener(rowChangeHandler);
        percentileTF.addFocusListener(rowChangeHandler);
        percentileTF.setEnabled(false);

        percentileCB = EcolegoComponentFactory.createCheckBox();
        percentileCB.addItemListener(rowChangeHandler);
        // The extra enabler listener ties the text field's enabled state to this checkbox; the
        // same pairing repeats for slots 2 and 3.
        percentileCB.addItemListener(new ComponentEnabler(percentileTF));

        percentile2TF = EcolegoComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
        percentile2TF.addActionListener(rowChangeHandler);
        percentile2TF.addFocusListener(rowChangeHandler);
        percentile2TF.setEnabled(false);

        percentile2CB = EcolegoComponentFactory.createCheckBox();
        percentile2CB.addItemListener(rowChangeHandler);
        percentile2CB.addItemListener(new ComponentEnabler(percentile2TF));

        percentile3TF = EcolegoComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
        percentile3TF.addActionListener(rowChangeHandler);
        percentile3TF.addFocusListener(rowChangeHandler);
        percentile3TF.setEnabled(false);

        percentile3CB = EcolegoComponentFactory.createCheckBox();
        percentile3CB.addItemListener(rowChangeHandler);
        percentile3CB.addItemListener(new ComponentEnabler(percentile3TF));
    }

    /**
     * Labels sit in column 1 and widgets in column 3; the output picker spans columns 3–4 through
     * xyw, and the last column absorbs spare width.
     */
    public JPanel buildColumnInfoPanel() {
        FormLayout columnLayout = new FormLayout(
                "right:max(40dlu;pref),3dlu,left:max(100dlu;pref), left:max(50dlu;pref), 3dlu, pref:grow", //$NON-NLS-1$
                "pref,3dlu,pref,3dlu,pref" //$NON-NLS-1$
        );
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new BelbezoPanelBuilder(columnLayout);
        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(columnInfoNameTF, cc.xy(3, 1, "f,f")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 3));
        builder.add(outputCB.getView(), cc.xyw(3, 3, 2, "f,f")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, 5));
        builder.add(timePointCB, cc.xy(3, 5, "f,f")); //$NON-NLS-1$

        return builder.getPanel();
    }

    /**
     * Four label/checkbox column pairs (1/3, 5/7, 9/11, 13/15) fill the odd rows 3–11, with the
     * even rows and columns as 3dlu gaps; column 17 holds the custom percentile text fields.
     */
    public JPanel buildRowInfoPanel() {
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout(
                "right:max(40dlu;pref),3dlu,pref,3dlu,right:max(40dlu;pref),3dlu,pref,3dlu," + //$NON-NLS-1$
                        "right:max(40dlu;pref),3dlu,pref,3dlu,right:max(40dlu;pref),3dlu,pref,3dlu," + //$NON-NLS-1$
                        "20dlu,pref:grow", //$NON-NLS-1$

                // by rows
                "pref,3dlu," + //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref,3dlu," +                         //$NON-NLS-1$
                        "pref"                 //$NON-NLS-1$
        );
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        // Title field spans eight columns from column 3, which covers columns 3 to 10.
        builder.add(rowInfoNameTF, cc.xyw(3, 1, 8, "f,f")); //$NON-NLS-1$

        builder.addLabel(StatisticsInfo.NO_ITERATIONS.getName(), cc.xy(1, 3));
        builder.add(sampleSizeCB, cc.xy(3, 3));

        builder.addLabel(StatisticsInfo.RANGE.getName(), cc.xy(1, 5));
        builder.add(rangeCB, cc.xy(3, 5));

        builder.addLabel(StatisticsInfo.MEAN.getName(), cc.xy(1, 7));
        builder.add(meanCB, cc.xy(3, 7));

        builder.addLabel(StatisticsInfo.VARIANCE.getName(), cc.xy(1, 9));
        builder.add(varianceCB, cc.xy(3, 9));

        builder.addLabel(StatisticsInfo.STD_DEV.getName(), cc.xy(1, 11));
        builder.add(stdCB, cc.xy(3, 11));

        builder.addLabel(StatisticsInfo.COEF_OF_VAR.getName(), cc.xy(5, 3));
        builder.add(coefOfVariationCB, cc.xy(7, 3));

        builder.addLabel(StatisticsInfo.STD_ERR.getName(), cc.xy(5, 5));
        builder.add(stdErrCB, cc.xy(7, 5));

        builder.addLabel(StatisticsInfo.SKEWNESS.getName(), cc.xy(5, 7));
        builder.add(skewnessCB, cc.xy(7, 7));

        builder.addLabel(StatisticsInfo.KURTOSIS.getName(), cc.xy(5, 9));
        builder.add(kurtosisCB, cc.xy(7, 9));

        builder.addLabel(StatisticsInfo.TIME_POINT.getName(), cc.xy(5, 11));
        builder.add(timePointColCB, cc.xy(7, 11));

        builder.addLabel(StatisticsInfo.PERCENTILE_5.getName(), cc.xy(9, 3));
        builder.add(percentile5CB, cc.xy(11, 3));

        builder.addLabel(StatisticsInfo.PERCENTILE_25.getName(), cc.xy(9, 5));
        builder.add(percentile25CB, cc.xy(11, 5));

        builder.addLabel(StatisticsInfo.MEDIAN.getName(), cc.xy(9, 7));
        builder.add(medianCB, cc.xy(11, 7));

        builder.addLabel(StatisticsInfo.PERCENTILE_75.getName(), cc.xy(9, 9));
        builder.add(percentile75CB, cc.xy(11, 9));

        builder.addLabel(StatisticsInfo.PERCENTILE_95.getName(), cc.xy(9, 11));
        builder.add(percentile95CB, cc.xy(11, 11));

        builder.addLabel(StatisticsInfo.MIN.getName(), cc.xy(13, 3));
        builder.add(minCB, cc.xy(15, 3));

        builder.addLabel(StatisticsInfo.MAX.getName(), cc.xy(13, 5));
        builder.add(maxCB, cc.xy(15, 5));

        // The three custom percentile rows share one label and differ only in position; slot 1 is
        // row 7, slot 2 row 9, slot 3 row 11.
        builder.addLabel(EcolegoLabels.PERCENTILE, cc.xy(13, 7));
        builder.add(percentileCB, cc.xy(15, 7));
        builder.add(percentileTF, cc.xy(17, 7, "f,f")); //$NON-NLS-1$

        builder.addLabel(EcolegoLabels.PERCENTILE, cc.xy(13, 9));
        builder.add(percentile2CB, cc.xy(15, 9));
        builder.add(percentile2TF, cc.xy(17, 9, "f,f")); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.PERCENTILE, cc.xy(13, 11));
        builder.add(percentile3CB, cc.xy(15, 11));
        builder.add(percentile3TF, cc.xy(17, 11, "f,f")); //$NON-NLS-1$

        return builder.getPanel();
    }

    protected void readColumnInfo(int column) {
        super.readColumnInfo(column);
        // The cast requires the table's column info to be a StatisticsColumnInfo; any other type
        // throws ClassCastException.
        final StatisticsColumnInfo info = (StatisticsColumnInfo) getTable().getColumnInfo(column);
        final OutputReference outputReference = info.getOutputReference();

        if (outputReference == null) {
            outputCB.setOutputReference(null);
        } else {
            outputCB.setOutputReference(info.getOutputReference());
        }
        // Matches the stored time point against the items readValues loaded from the result model.
        timePointCB.setSelectedItem(info.getTimePoint());
    }

    /**
     * Mirrors storeRowInfo: it resets every checkbox, ticks the box for each stored statistic, and
     * collects custom percentiles in stored order for the three slots.
     */
    protected void readRowInfo() {
        super.readRowInfo();
        StatisticsRowInfo rowInfo = (StatisticsRowInfo) getTable().getRowInfo();

        List<Double> percentiles = new ArrayList<Double>();

        // Resetting first keeps a statistic that is absent from this row info from staying ticked
        // after an earlier read.
        sampleSizeCB.setSelected(false);
        rangeCB.setSelected(false);
        meanCB.setSelected(false);
        varianceCB.setSelected(false);
        stdCB.setSelected(false);
        coefOfVariationCB.setSelected(false);
        stdErrCB.setSelected(false);
        skewnessCB.setSelected(false);
        kurtosisCB.setSelected(false);
        timePointColCB.setSelected(false);
        minCB.setSelected(false);
        percentile5CB.setSelected(false);
        percentile25CB.setSelected(false);
        medianCB.setSelected(false);
        percentile75CB.setSelected(false);
        percentile95CB.setSelected(false);
        maxCB.setSelected(false);
        percentileCB.setSelected(false);
        percentile2CB.setSelected(false);
        percentile3CB.setSelected(false);

        for (int i = 0; i < rowInfo.getSize(); i++) {
            StatisticsInfo info = (StatisticsInfo) rowInfo.get(i);
            // Null entries are skipped, not treated as an error.
            if (info == null) continue;

            if (StatisticsInfo.MEAN.equals(info)) {
                meanCB.setSelected(true);
            } else if (StatisticsInfo.RANGE.equals(info)) {
                rangeCB.setSelected(true);
            } else if (StatisticsInfo.VARIANCE.equals(info)) {
                varianceCB.setSelected(true);
            } else if (StatisticsInfo.STD_DEV.equals(info)) {
                stdCB.setSelected(true);
            } else if (StatisticsInfo.COEF_OF_VAR.equals(info)) {
                coefOfVariationCB.setSelected(true);
            } else if (StatisticsInfo.STD_ERR.equals(info)) {
                stdErrCB.setSelected(true);
            } else if (StatisticsInfo.SKEWNESS.equals(info)) {
                skewnessCB.setSelected(true);
            } else if (StatisticsInfo.KURTOSIS.equals(info)) {
                kurtosisCB.setSelected(true);
            } else if (StatisticsInfo.TIME_POINT.equals(info)) {
                timePointColCB.setSelected(true);
            } else if (StatisticsInfo.NO_ITERATIONS.equals(info)) {
                sampleSizeCB.setSelected(true);
            } else if (StatisticsInfo.MIN.equals(info)) {
                minCB.setSelected(true);
            } else if (StatisticsInfo.PERCENTILE_5.equals(info)) {
                percentile5CB.setSelected(true);
            } else if (StatisticsInfo.PERCENTILE_25.equals(info)) {
                percentile25CB.setSelected(true);
            } else if (StatisticsInfo.MEDIAN.equals(info)) {
                medianCB.setSelected(true);
            } else if (StatisticsInfo.PERCENTILE_75.equals(info)) {
                percentile75CB.setSelected(true);
            } else if (StatisticsInfo.PERCENTILE_95.equals(info)) {
                percentile95CB.setSelected(true);
            } else if (StatisticsInfo.MAX.equals(info)) {
                maxCB.setSelected(true);
            } else if (info.getType() == StatisticsInfo.Type.PERCENTILE) {
                percentiles.add(info.getPercentile());
            }
        }

        // Deliberate fall-through: fill as many custom percentile fields as there are values
        switch (percentiles.size()) {
            // Example: stored values [10.0, 90.0] give size 2, so case 2 puts 90.0 in slot 2 and
            // falls into case 1, which puts 10.0 in slot 1; slot 3 stays unticked. Zero values, or
            // four or more, match no case and leave all three slots unticked, and an unticked
            // slot's field keeps whatever value it held before.
            case 3:
                percentile3CB.setSelected(true);
                percentile3TF.setValue(percentiles.get(2));

            case 2:
                percentile2CB.setSelected(true);
                percentile2TF.setValue(percentiles.get(1));

            case 1:
                percentileCB.setSelected(true);
                percentileTF.setValue(percentiles.get(0));
        }

    }

    public void readValues(PresentationModel presentationModel, Table table) {
        // Filling the combo fires item events; silent mode keeps them from reaching the column
        // handler. The earlier flag is restored in finally, even if initialize throws.
        boolean wasSilent = setSilent(true);
        try {
            ResultModel resultModel = presentationModel.getTablesModel().getResultModel();
            timePointCB.initialize(resultModel);
        } finally {
            setSilent(wasSilent);
        }
        // The inherited read runs only after the combo holds the current result model's time
        // points.
        super.readValues(presentationModel, table);
    }

    /**
     * Rebuilds the row info from scratch in a fixed order: range, mean, variance, std dev,
     * coefficient of variation, std error, skewness, kurtosis, time point, sample size, min, 5th,
     * 25th, median, 75th, 95th, max, then custom slots 1–3. The on-screen layout and click order
     * have no effect on this order.
     */
    protected IRowInfo storeRowInfo() {
        StatisticsRowInfo info = (StatisticsRowInfo) super.storeRowInfo();
        // Clearing drops the old entries so that unticked statistics are removed rather than kept.
        info.clear();
        if (rangeCB.isSelected()) {
            info.addIndex(StatisticsInfo.RANGE);
        }
        if (meanCB.isSelected()) {
            info.addIndex(StatisticsInfo.MEAN);
        }
        if (varianceCB.isSelected()) {
            info.addIndex(StatisticsInfo.VARIANCE);
        }
        if (stdCB.isSelected()) {
            info.addIndex(StatisticsInfo.STD_DEV);
        }
        if (coefOfVariationCB.isSelected()) {
            info.addIndex(StatisticsInfo.COEF_OF_VAR);
        }
        if (stdErrCB.isSelected()) {
            info.addIndex(StatisticsInfo.STD_ERR);
        }
        if (skewnessCB.isSelected()) {
            info.addIndex(StatisticsInfo.SKEWNESS);
        }
        if (kurtosisCB.isSelected()) {
            info.addIndex(StatisticsInfo.KURTOSIS);
        }
        if (timePointColCB.isSelected()) {
            info.addIndex(StatisticsInfo.TIME_POINT);
        }
        if (sampleSizeCB.isSelected()) {
            info.addIndex(StatisticsInfo.NO_ITERATIONS);
        }
        if (minCB.isSelected()) {
            info.addIndex(StatisticsInfo.MIN);
        }
        if (percentile5CB.isSelected()) {
            info.addIndex(StatisticsInfo.PERCENTILE_5);
        }
        if (percentile25CB.isSelected()) {
            info.addIndex(StatisticsInfo.PERCENTILE_25);
        }
        if (medianCB.isSelected()) {
            info.addIndex(StatisticsInfo.MEDIAN);
        }
        if (percentile75CB.isSelected()) {
            info.addIndex(StatisticsInfo.PERCENTILE_75);
        }
        if (percentile95CB.isSelected()) {
            info.addIndex(StatisticsInfo.PERCENTILE_95);
        }
        if (maxCB.isSelected()) {
            info.addIndex(StatisticsInfo.MAX);
        }
        // A custom slot is stored only when it is ticked and its field holds a value; a ticked box
        // with an empty field adds nothing, so the next readRowInfo shows it unticked.
        if (percentileCB.isSelected() && percentileTF.getValue() != null) {
            info.addIndex(new StatisticsInfo(percentileTF.getValue()));
        }
        if (percentile2CB.isSelected() && percentile2TF.getValue() != null) {
            info.addIndex(new StatisticsInfo(percentile2TF.getValue()));
        }
        if (percentile3CB.isSelected() && percentile3TF.getValue() != null) {
            info.addIndex(new StatisticsInfo(percentile3TF.getValue()));
        }

        return info;
    }

    protected IColumnInfo storeColumnInfo(int col) {
        // The cast requires the base class to return a StatisticsColumnInfo for this column.
        StatisticsColumnInfo info = (StatisticsColumnInfo) super.storeColumnInfo(col);
        OutputReference ref = outputCB.getOutputReference();
        info.setOutputReference(ref);
        Double timePoint = (Double) timePointCB.getSelectedItem();
        // With no selected time point, NaN is stored; for example, an empty combo stores NaN
        // instead of failing on unboxing a null.
        info.setTimePoint(timePoint != null ? timePoint.doubleValue() : Double.NaN);
        return info;
    }

    public void release() {
        super.release();
        // After the base release, the output picker's reference is cleared so it no longer points
        // at an output.
        outputCB.setOutputReference(null);
    }

    /**
     * Standalone preview: initializes the application, creates a project in the workspace, adds a
     * new statistics table to its tables model and shows the built panel.
     */
    public static void main(String[] args) throws Exception {
        Initializer.init(false);
        final EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("asdfjkl");
        StatisticsTableDataPanel statisticsTableP = new StatisticsTableDataPanel();
        JPanel panel = statisticsTableP.buildPanel();
        StatisticsTable table = project.getPresentationModel().getFactory().createStatisticsTable();
        project.getPresentationModel().getTablesModel().add(table);
        GUIUtil.showPanel(panel);
    }
}
