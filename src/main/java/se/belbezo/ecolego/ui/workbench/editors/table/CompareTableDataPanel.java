/*
 * Edits one row of a compare table, which pairs an output with a comparison output under a chosen
 * CompareTable.Option and, for probabilistic results, a statistic: mean, standard deviation or a
 * percentile. Every widget reports edits through the base class's shared row change handler.
 * readRowInfo copies the table's CompareRowInfo into the widgets, and storeRowInfo writes them
 * back with the statistic packed into one double. readValues shows or hides the statistics
 * sub-panel, which exists only after buildRowInfoPanel has run, so the panel must be built before
 * values are read.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.CompareRowInfo;
import se.belbezo.ecolego.presentation.CompareTable;
import se.belbezo.ecolego.presentation.DataConstants;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.ComponentEnabler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class CompareTableDataPanel extends AbstractTableDataPanel
{

    ResultSelectButtonPanel outputP;
    ResultSelectButtonPanel compareP;
    /**
     * Statistics sub-panel; it stays null until buildRowInfoPanel creates it, and readValues
     * dereferences it.
     */
    JPanel statisticsP;
    JRadioButton meanRB;
    JRadioButton stdRB;
    JRadioButton percentileRB;
    /**
     * Percentile value, bounded to 0.0 to 100.0; it starts disabled and only counts while
     * percentileRB is selected.
     */
    BoundedDoubleTextField percentileTF;

    JComboBox optionCB;

    public CompareTableDataPanel()
    {
        super(false);
        createContent();
    }

    private void createContent()
    {
        // One handler serves all row widgets, so a change to either selector, the option or the
        // statistic reaches the base class the same way.
        final ChangeHandler rowChangeHandler = getRowChangeHandler();

        outputP = new ResultSelectButtonPanel();
        outputP.setIndicesHidden(true);
        outputP.addPropertyChangeListener("selected-results",
                                          rowChangeHandler);
        compareP = new ResultSelectButtonPanel();
        compareP.addPropertyChangeListener("selected-results",
                                           rowChangeHandler);
        compareP.setIndicesHidden(true);
        // Offers every CompareTable.Option constant.
        optionCB = ComponentFactory.createComboBox(CompareTable.Option.values());
        optionCB.addItemListener(rowChangeHandler);

        meanRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.MEAN.getName());
        meanRB.addItemListener(rowChangeHandler);
        stdRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.STD_DEV.getName());
        stdRB.addItemListener(rowChangeHandler);
        percentileTF = EcolegoComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
        // Registered as both action and focus listener, so a typed percentile is reported on
        // action and focus events, not only on radio clicks.
        percentileTF.addActionListener(rowChangeHandler);
        percentileTF.addFocusListener(rowChangeHandler);
        percentileTF.setEnabled(false);
        percentileRB = EcolegoComponentFactory.createRadioButton(EcolegoLabels.PERCENTILE);
        percentileRB.addItemListener(rowChangeHandler);
        // percentileRB also carries a ComponentEnabler bound to percentileTF, starting from the
        // field's disabled state.
        percentileRB.addItemListener(new ComponentEnabler(percentileTF));
        // Groups the three statistics buttons so at most one is selected; none is selected until
        // readRowInfo picks one.
        ButtonGroup bg = new ButtonGroup();
        bg.add(meanRB);
        bg.add(stdRB);
        bg.add(percentileRB);
    }

    @Override
    public JPanel buildColumnInfoPanel()
    {
        // The column panel holds only the title field; its column widths match the row panel's
        // main layout.
        FormLayout columnLayout = new FormLayout("right:max(40dlu;pref),3dlu,"
                                                         + "left:max(100dlu;pref), left:max(50dlu;pref), 3dlu, pref:grow",
                "pref,3dlu,pref");
        BelbezoPanelBuilder builder = new BelbezoPanelBuilder(columnLayout);
        CellConstraints cc = new CellConstraints();

        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(columnInfoNameTF, cc.xy(3, 1, "f,f"));

        return builder.getPanel();
    }

    @Override
    public JPanel buildRowInfoPanel()
    {
        CellConstraints cc = new CellConstraints();

        // Statistics sub-panel: three radio buttons stacked in column 3, with the percentile field
        // beside its button in column 5.
        FormLayout smallLayout = new FormLayout("right:max(40dlu;pref),3dlu,"
                                                        + "left:max(40dlu;pref), 3dlu, pref:grow",
                "pref,3dlu,pref,3dlu,pref");
        BelbezoPanelBuilder builder = new BelbezoPanelBuilder(smallLayout);

        builder.addLabel(EcolegoLabels.STATISTICS, cc.xy(1, 1));
        builder.add(meanRB, cc.xy(3, 1));
        builder.add(stdRB, cc.xy(3, 3));
        builder.add(percentileRB, cc.xy(3, 5));
        builder.add(percentileTF, cc.xy(5, 5, "f,c"));
        this.statisticsP = builder.getPanel();

        FormLayout layout = new FormLayout("right:max(40dlu;pref),3dlu,"
                                                   + "left:max(100dlu;pref), left:max(50dlu;pref), 3dlu, pref:grow",
                "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu," + "pref");
        builder = new BelbezoPanelBuilder(layout);

        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(rowInfoNameTF, cc.xy(3, 1, "f,f"));

        builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 3));
        builder.add(outputP.getView(), cc.xyw(3, 3, 2, "f,f"));

        builder.addLabel(EcolegoMessages.getString("CompareTableDataPanel.CompareWithLabel"), cc.xy(1, 5));
        builder.add(compareP.getView(), cc.xyw(3, 5, 2, "f,f"));

        builder.addLabel(EcolegoLabels.OPTION, cc.xy(1, 7));
        builder.add(optionCB, cc.xyw(3, 7, 2, "f,f"));

        // The sub-panel carries its own statistics label, so it spans columns 1 to 3 instead of
        // taking a label cell here.
        builder.add(statisticsP, cc.xyw(1, 9, 3, "f,f"));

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
        // The cast requires the table's row info to be a CompareRowInfo; a null row info clears
        // both selectors.
        final CompareRowInfo info = (CompareRowInfo) getTable().getRowInfo();
        OutputReference ref = null;
        OutputReference compareRef = null;

        if (info != null) {
            ref = info.getOutputReference();
            compareRef = info.getCompareReference();
            optionCB.setSelectedItem(info.getOption());
            // The statistic is one double: any value of 0.0 or more is a percentile, e.g. 95.0
            // selects percentileRB and shows 95.0. A negative value is compared with the mean and
            // standard deviation constants; if it matches neither, the radio selection is left as
            // it was.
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
        } else {
            ref = null;
            compareRef = null;
        }
        outputP.setOutputReference(ref);
        compareP.setOutputReference(compareRef);
    }

    @Override
    public void readValues(PresentationModel presentationModel, Table t)
    {
        super.readValues(presentationModel, t);
        // Suppresses change notifications while visibility is toggled; the previous silent state
        // is restored in finally so an enclosing silent section keeps its own.
        final boolean wasSilent = setSilent(true);
        try {
            final ResultModel resultModel = presentationModel.getTablesModel().getResultModel();
            // Statistics apply only to probabilistic results, so the sub-panel is hidden
            // otherwise.
            if (resultModel.isProbabilisticDataAvailable()) {
                this.statisticsP.setVisible(true);
            } else {
                this.statisticsP.setVisible(false);
            }
        } finally {
            setSilent(wasSilent);
        }
    }

    @Override
    protected IRowInfo storeRowInfo()
    {
        // The cast requires super.storeRowInfo to return a CompareRowInfo; its compare-specific
        // fields are filled from the widgets here.
        CompareRowInfo info = (CompareRowInfo) super.storeRowInfo();
        final OutputReference ref = outputP.getOutputReference();
        final OutputReference compareRef = compareP.getOutputReference();
        info.setOutputReference(ref);
        info.setCompareReference(compareRef);
        info.setOption((CompareTable.Option) optionCB.getSelectedItem());

        if (percentileRB.isSelected()) {
            // An empty percentile field is stored as 0.0, which readRowInfo later reads back as
            // the 0th percentile because 0.0 is not negative.
            if (percentileTF.getValue() == null) {
                info.setStatistics(0.0);
            } else {
                info.setStatistics(percentileTF.getValue().doubleValue());
            }
        } else if (meanRB.isSelected()) {
            info.setStatistics(DataConstants.STATISTICS_MEAN);
        } else if (stdRB.isSelected()) {
            info.setStatistics(DataConstants.STATISTICS_STD_DEV);
        }
        return info;
    }

    @Override
    public void release()
    {
        super.release();
        // Drops both selected output references when the editor is released.
        outputP.setOutputReference(null);
        compareP.setOutputReference(null);
    }

    /** Just for testing */
    public static void main(String[] args) throws Exception
    {
        Initializer.init(false);
        EcolegoProject project = new EcolegoProject(("dfjkal"));

        CompareTableDataPanel compareTableP = new CompareTableDataPanel();
        // The panel is built before readValues, which needs statisticsP to exist.
        JPanel panel = compareTableP.buildPanel();

        CompareTable table = project.getPresentationModel().getFactory().createCompareTable("A",
                null, null);
        project.getPresentationModel().getTablesModel().add(table);
        compareTableP.readValues(project.getPresentationModel(), table);

        GUIUtil.showPanel(panel);
    }

}
