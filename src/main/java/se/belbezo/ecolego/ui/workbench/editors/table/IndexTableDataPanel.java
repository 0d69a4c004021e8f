/*
 * Edits an index table in two parts: a column section picks an output, how its values are reduced
 * over time and, for probabilistic results, which statistic to show, while a row section picks
 * which indices become rows. readValues fills the choices from the project's result model with
 * change events silenced, then hands over to the base panel. readColumnInfo and readRowInfo copy a
 * table's stored info into the widgets, and storeColumnInfo and storeRowInfo copy the widgets
 * back. Column widgets report through the column change handler and row widgets through the row
 * change handler, and release empties the index list and output selection.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.DataConstants;
import se.belbezo.ecolego.presentation.ETimeType;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.IndexColumnInfo;
import se.belbezo.ecolego.presentation.IndexRowInfo;
import se.belbezo.ecolego.presentation.IndexTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.ChooseAndOrderListPanel;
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

public class IndexTableDataPanel extends AbstractTableDataPanel {

    /**
     * Chooses the output whose results fill a column; changes to its selected-results property are
     * reported as column changes.
     */
    ResultSelectButtonPanel outputP;

    JPanel timeValueP;

    JRadioButton timePointRB;

    /**
     * Time value used when timePointRB is selected; its choices are filled from the result model
     * in readValues.
     */
    TimePointComboBox timePointTF;

    JRadioButton minRB;

    JRadioButton maxRB;

    JRadioButton timeForMinRB;

    JRadioButton timeForMaxRB;

    /**
     * Holds the mean, standard deviation and percentile buttons; readValues shows it only for
     * probabilistic results.
     */
    JPanel probababilisticOptionsValueP;

    JRadioButton meanRB;

    JRadioButton stdRB;

    JRadioButton percentileRB;

    BoundedDoubleTextField percentileTF;

    /**
     * When checked, every index is a row and AllIndicesHandler hides the index chooser.
     */
    JCheckBox allIndicesCB;

    ChooseAndOrderListPanel indexLP;

    public IndexTableDataPanel() {
        createContent();
    }

    private void createContent() {
        // Column widgets feed columnChangeHandler, while the index chooser and the all-indices box
        // feed rowChangeHandler, so each edit is reported as either a column or a row change.
        ChangeHandler columnChangeHandler = getColumnChangeHandler();
        ChangeHandler rowChangeHandler = getRowChangeHandler();

        outputP = new ResultSelectButtonPanel();
        outputP.addPropertyChangeListener("selected-results", columnChangeHandler);
        timePointTF = new TimePointComboBox();
        timePointTF.addActionListener(columnChangeHandler);
        timePointTF.addFocusListener(columnChangeHandler);
        timePointRB = EcolegoComponentFactory.createRadioButton(EcolegoLabels.TIME_POINT);
        timePointRB.addItemListener(columnChangeHandler);
        timePointRB.addItemListener(new ComponentEnabler(timePointTF));
        minRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.MIN.getName());
        minRB.addItemListener(columnChangeHandler);
        maxRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.MAX.getName());
        maxRB.addItemListener(columnChangeHandler);
        timeForMinRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.TIME_FOR_MIN.getName());
        timeForMinRB.addItemListener(columnChangeHandler);
        timeForMaxRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.TIME_FOR_MAX.getName());
        timeForMaxRB.addItemListener(columnChangeHandler);

        // The five value modes exclude each other, and the second group below is separate, so a
        // column carries one value mode and one statistic at the same time.
        ButtonGroup bg = new ButtonGroup();
        bg.add(timePointRB);
        bg.add(minRB);
        bg.add(maxRB);
        bg.add(timeForMinRB);
        bg.add(timeForMaxRB);

        meanRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.MEAN.getName());
        meanRB.addItemListener(columnChangeHandler);
        stdRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.STD_DEV.getName());
        stdRB.addItemListener(columnChangeHandler);
        // Percentages are bounded to 0 to 100; the field starts disabled because percentileRB
        // starts unselected, and the ComponentEnabler on percentileRB is given this field.
        percentileTF = EcolegoComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
        percentileTF.addActionListener(columnChangeHandler);
        percentileTF.addFocusListener(columnChangeHandler);
        percentileTF.setEnabled(false);
        percentileRB = EcolegoComponentFactory.createRadioButton(EcolegoLabels.PERCENTILE);
        percentileRB.addItemListener(columnChangeHandler);
        percentileRB.addItemListener(new ComponentEnabler(percentileTF));

        bg = new ButtonGroup();
        bg.add(meanRB);
        bg.add(stdRB);
        bg.add(percentileRB);

        indexLP = EcolegoComponentFactory.createChooseAndOrderListPanel(null, null);
        // Listening to the chosen list's model reports every change to the chosen indices as a row
        // change.
        indexLP.getChosenList().getModel().addListDataListener(rowChangeHandler);
        indexLP.getChosenList().setToolTipText(EcolegoMessages.getString("IndexTableDataPanel.SelectedIndicesLabel"));
        indexLP.getAvailableList().setToolTipText(EcolegoMessages.getString("IndexTableDataPanel.AvailableIndicesLabel"));

        allIndicesCB = EcolegoComponentFactory.createCheckBox(EcolegoMessages
                .getString("IndexTableDataPanel.IncludeAllIndicesLabel"));
        allIndicesCB.addItemListener(rowChangeHandler);
        // This second listener only toggles the chooser's visibility; the row change itself goes
        // through rowChangeHandler.
        allIndicesCB.addItemListener(new AllIndicesHandler());
    }

    protected JPanel buildColumnInfoPanel() {

        CellConstraints cc = new CellConstraints();
        FormLayout smallLayout = new FormLayout("right:max(40dlu;pref),3dlu,left:max(40dlu;pref), 3dlu, pref:grow",
                "pref,3dlu,pref,3dlu,pref");

        PanelBuilder builder = new BelbezoPanelBuilder(smallLayout);
        builder.addLabel(EcolegoLabels.VALUES, cc.xy(1, 1));
        builder.add(timePointRB, cc.xy(3, 1));
        builder.add(timePointTF, cc.xy(5, 1, "f,c"));
        builder.add(minRB, cc.xy(3, 3));
        builder.add(timeForMinRB, cc.xy(5, 3));
        builder.add(maxRB, cc.xy(3, 5));
        builder.add(timeForMaxRB, cc.xy(5, 5));

        timeValueP = builder.getPanel();

        smallLayout = new FormLayout("right:max(40dlu;pref),3dlu,left:max(40dlu;pref), 3dlu,max(40dlu;pref):grow",
                "pref,3dlu,pref,3dlu,pref");
        builder = new BelbezoPanelBuilder(smallLayout);
        builder.addLabel(EcolegoLabels.STATISTICS, cc.xy(1, 1));
        builder.add(meanRB, cc.xy(3, 1));
        builder.add(stdRB, cc.xy(3, 3));
        builder.add(percentileRB, cc.xy(3, 5));
        builder.add(percentileTF, cc.xy(5, 5, "f,c"));

        probababilisticOptionsValueP = builder.getPanel();

        // The time value panel spans columns 1 to 4 of the last row and the statistics panel sits
        // beside it in column 6.
        FormLayout columnLayout = new FormLayout(
                "right:max(40dlu;pref),3dlu,left:max(100dlu;pref),left:max(50dlu;pref),3dlu,pref", "pref,3dlu,pref,3dlu,pref");

        builder = new BelbezoPanelBuilder(columnLayout);
        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(columnInfoNameTF, cc.xyw(3, 1, 2, "f,f"));

        builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 3));
        builder.add(outputP.getView(), cc.xyw(3, 3, 2, "f,f"));

        builder.add(timeValueP, cc.xyw(1, 5, 4, "f,f"));
        builder.add(probababilisticOptionsValueP, cc.xy(6, 5, "f,f"));

        return builder.getPanel();
    }

    protected JPanel buildRowInfoPanel() {

        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, left:max(100dlu;pref), pref:grow",
                "pref, 3dlu, pref, 3dlu, pref:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);

        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(rowInfoNameTF, cc.xy(3, 1, "f,f"));

        builder.addLabel(EcolegoLabels.INDICES, cc.xy(1, 3, "r,t"));
        builder.add(allIndicesCB, cc.xyw(3, 3, 2, "f,f"));
        builder.add(indexLP, cc.xyw(3, 5, 2, "f,f"));

        return builder.getPanel();

    }

    /**
     * Runs the base reading first, then casts the column info to IndexColumnInfo, so the table
     * being edited must hold index columns.
     */
    protected void readColumnInfo(int column) {
        super.readColumnInfo(column);
        IndexColumnInfo info = (IndexColumnInfo) getTable().getColumnInfo(column);

        OutputReference ref = info.getOutputReference();
        outputP.setOutputReference(ref);

        // time point
        timePointTF.setTime(info.getTimePoint());

        ETimeType type = info.getTimeType();
        // A missing time type is shown as a time point, so a fresh column opens with timePointRB
        // selected.
        if (type == null) {
            type = ETimeType.TIME_POINT;
        }
        switch (type) {
            case TIME_POINT:
                timePointRB.setSelected(true);
                break;
            case MAX:
                maxRB.setSelected(true);
                break;
            case MIN:
                minRB.setSelected(true);
                break;
            case TIME_FOR_MAX:
                timeForMaxRB.setSelected(true);
                break;
            case TIME_FOR_MIN:
                timeForMinRB.setSelected(true);
                break;
        }

        // Statistics share one number: a value of 0 or more is a percentile, e.g. 95.0 selects
        // percentileRB with 95 in the field, while any other value clears the field and is
        // compared with the mean and standard deviation constants; a value matching neither leaves
        // the statistics buttons as they were.
        if (info.getStatistics() >= 0.0) {
            percentileRB.setSelected(true);
            percentileTF.setValue(info.getStatistics());
        } else {
            percentileTF.setValue(null);
            if (DataConstants.STATISTICS_MEAN.equals(info.getStatistics())) {
                meanRB.setSelected(true);
            } else if (DataConstants.STATISTICS_STD_DEV.equals(info.getStatistics())) {
                stdRB.setSelected(true);
            }
        }
    }

    /**
     * Clears the chosen list and then chooses the first getRowCount entries of the stored row info
     * in order, so the chosen list mirrors the table's current rows.
     */
    protected void readRowInfo() {
        IndexTable table = (IndexTable) getTable();
        indexLP.unchooseAllItems();
        IndexRowInfo rowInfo = (IndexRowInfo) table.getRowInfo();
        for (int i = 0; i < table.getRowCount(); i++) {
            indexLP.chooseItem(rowInfo.get(i));
        }
        allIndicesCB.setSelected(rowInfo.isAllIndices());
    }

    /**
     * Writes the widgets onto the info returned by the base store; the time point is saved
     * whichever value mode is chosen, so switching to min and back to time point keeps it.
     */
    protected IColumnInfo storeColumnInfo(int col) {
        IndexColumnInfo info = (IndexColumnInfo) super.storeColumnInfo(col);

        OutputReference ref = outputP.getOutputReference();
        if (ref == null) {
            info.setOutputReference(null);
        } else {
            info.setOutputReference(ref);
        }

        // time point
        info.setTimePoint(timePointTF.getValue());

        if (timePointRB.isSelected()) {
            info.setTimeType(ETimeType.TIME_POINT);
        } else if (minRB.isSelected()) {
            info.setTimeType(ETimeType.MIN);
        } else if (maxRB.isSelected()) {
            info.setTimeType(ETimeType.MAX);
        } else if (timeForMinRB.isSelected()) {
            info.setTimeType(ETimeType.TIME_FOR_MIN);
        } else if (timeForMaxRB.isSelected()) {
            info.setTimeType(ETimeType.TIME_FOR_MAX);
        }

        // If no statistics button is selected, the statistics value from the base store is left
        // untouched.
        if (percentileRB.isSelected()) {
            // An empty percentile field is saved as 0.0, which readColumnInfo later shows as the
            // 0th percentile.
            if (percentileTF.getValue() == null) {
                info.setStatistics(0.0);
            } else {
                info.setStatistics(percentileTF.getValue());
            }
        } else if (meanRB.isSelected()) {
            info.setStatistics(DataConstants.STATISTICS_MEAN);
        } else if (stdRB.isSelected()) {
            info.setStatistics(DataConstants.STATISTICS_STD_DEV);
        }

        return info;
    }

    /**
     * Chosen indices are written only while all indices is unchecked; when it is checked the info
     * keeps whatever indices the base store left on it and only the flag is recorded.
     */
    protected IRowInfo<?> storeRowInfo() {
        IndexRowInfo info = (IndexRowInfo) super.storeRowInfo();
        boolean allIndices = allIndicesCB.isSelected();
        if (!allIndices) {
            // The chooser's items are the strings set in readValues, which is what this cast to a
            // string list relies on.
            info.setIndices((List<String>) indexLP.getChosenItems());
        }
        info.setAllIndices(allIndices);
        return info;
    }

    /**
     * Rebuilds the choices silently, restores the earlier silent flag in finally even if reading
     * fails, and only then calls the base readValues with that flag back in place.
     */
    public void readValues(PresentationModel presentationModel, Table t) {
        boolean wasSilent = setSilent(true);
        try {
            ResultModel resultModel = presentationModel.getTablesModel().getResultModel();
            List<String> indices = new ArrayList<String>();
            // The default row index is offered alongside the result's index names and sorted
            // together with them rather than kept first.
            indices.add(IndexRowInfo.DEFAULT_ROW_INDEX);
            for (String index : resultModel.getIndexNames()) {
                indices.add(index);
            }
            Collections.sort(indices);
            indexLP.setItems(indices);

            timePointTF.initialize(resultModel);

            // Probabilistic options are shown only when the result model reports probabilistic
            // results for a context reference built from two nulls.
            if (resultModel.isProbabilistic(new ContextReference(null, null))) {
                probababilisticOptionsValueP.setVisible(true);
            } else {
                probababilisticOptionsValueP.setVisible(false);
            }

        } finally {
            setSilent(wasSilent);
        }

        super.readValues(presentationModel, t);
    }

    @Override
    public void release() {
        super.release();
        indexLP.clearItems();
        outputP.setOutputReference(null);
    }

    /**
     * Hides the index chooser while all indices is checked and shows it again when unchecked.
     */
    public class AllIndicesHandler implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            indexLP.setVisible(!allIndicesCB.isSelected());
        }
    }

    /**
     * Stand-alone demo: initializes the application, creates a project holding a new index table,
     * builds the panel before loading the table into it, and shows the panel.
     */
    public static void main(String[] args) throws Exception {

        Initializer.init(false);

        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Masdjfkl");
        IndexTableDataPanel indexP = new IndexTableDataPanel();
        JPanel panel = indexP.buildPanel();
        IndexTable table = project.getPresentationModel().getFactory().createIndexTable();
        project.getPresentationModel().getTablesModel().add(table);
        indexP.readValues(project.getPresentationModel(), table);
        GUIUtil.showPanel(panel);
    }

}
