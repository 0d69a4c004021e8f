/*
 * Edits a raw data table, where each column names an output and one time point and the row section
 * holds only a title. readValues fills the time point choices from the result model with change
 * events silenced before the base panel reads the table. readColumnInfo and storeColumnInfo move a
 * column's output and time point between the table and the widgets, and storeRow then tells the
 * table that all its data changed. Output and time point edits are reported through the column
 * change handler.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.RawDataColumnInfo;
import se.belbezo.ecolego.presentation.RawDataTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class RawDataTableDataPanel extends AbstractTableDataPanel {

    ResultSelectButtonPanel outputP;

    JPanel valueP;

    TimePointComboBox timePointCB;

    public RawDataTableDataPanel() {
        createContent();
    }

    private void createContent() {
        ChangeHandler changeHandler = getColumnChangeHandler();
        outputP = new ResultSelectButtonPanel();
        outputP.addPropertyChangeListener("selected-results", changeHandler);
        timePointCB = new TimePointComboBox();
        // Time point edits are reported through item events of the box only.
        timePointCB.addItemListener(changeHandler);
    }

    protected JPanel buildColumnInfoPanel() {

        CellConstraints cc = new CellConstraints();

        FormLayout columnLayout = new FormLayout("right:max(40dlu;pref),3dlu,left:max(100dlu;pref),left:max(50dlu;pref)",
                "pref,3dlu,pref,3dlu,pref");

        PanelBuilder builder = new BelbezoPanelBuilder(columnLayout);
        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(columnInfoNameTF, cc.xy(3, 1, "f,f"));

        builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 3));
        builder.add(outputP.getView(), cc.xyw(3, 3, 2, "f,f"));

        builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, 5));
        builder.add(timePointCB, cc.xyw(3, 5, 2, "f,f"));

        return builder.getPanel();
    }

    protected JPanel buildRowInfoPanel() {
        CellConstraints cc = new CellConstraints();
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, left:max(100dlu;pref), pref:grow", "pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);

        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
        builder.add(rowInfoNameTF, cc.xy(3, 1, "f,f"));
        return builder.getPanel();

    }

    protected void readColumnInfo(int column) {
        super.readColumnInfo(column);
        RawDataColumnInfo info = (RawDataColumnInfo) getTable().getColumnInfo(column);

        outputP.setOutputReference(info.getOutputReference());
        // A missing or negative time point clears the selection; NaN, which storeColumnInfo writes
        // for an empty choice, also lands here because NaN >= 0.0 is false.
        if (info.getTimePoint() != null && info.getTimePoint() >= 0.0) {
            timePointCB.setSelectedItem(info.getTimePoint());
        } else {
            timePointCB.setSelectedItem(null);
        }

    }

    protected IColumnInfo storeColumnInfo(int col) {
        RawDataColumnInfo info = (RawDataColumnInfo) super.storeColumnInfo(col);
        OutputReference ref = outputP.getOutputReference();
        info.setOutputReference(ref);

        // The box's items are Double time points, so the selection is cast back to Double; no
        // selection yields null.
        Double timePoint = (Double) timePointCB.getSelectedItem();

        // Null is stored as NaN rather than left unset, e.g. an empty choice saves NaN and later
        // reads back as no selection.
        info.setTimePoint(timePoint != null ? timePoint : Double.NaN);

        return info;
    }

    @Override
    protected void storeRow() {
        // After the base storing, a non-null table is notified with ALL_CHANGED, so listeners see
        // the whole table as changed rather than one cell.
        super.storeRow();
        if (getTable() != null) {
            getTable().notifyDataChanged(ResultModelEvent.ALL_CHANGED);
        }
    }

    /**
     * Silences change events while the time points are refilled, restores the earlier flag in
     * finally, then lets the base class read the table.
     */
    public void readValues(PresentationModel presentationModel, Table t) {
        boolean wasSilent = setSilent(true);
        try {
            ResultModel resultModel = presentationModel.getTablesModel().getResultModel();

            timePointCB.initialize(resultModel);

        } finally {
            setSilent(wasSilent);
        }

        super.readValues(presentationModel, t);
    }

    @Override
    public void release() {
        // After the base release, clears the chosen output.
        super.release();
        outputP.setOutputReference(null);
    }

    /**
     * Stand-alone demo: initializes the application, creates a project holding a new raw data
     * table, builds the panel, loads the table into it and shows it.
     */
    public static void main(String[] args) throws Exception {

        Initializer.init(false);

        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Masdjfkl");
        RawDataTableDataPanel rawDataTableP = new RawDataTableDataPanel();
        JPanel panel = rawDataTableP.buildPanel();
        RawDataTable table = project.getPresentationModel().getFactory().createRawDataTable();
        project.getPresentationModel().getTablesModel().add(table);
        rawDataTableP.readValues(project.getPresentationModel(), table);
        GUIUtil.showPanel(panel);
    }

}
