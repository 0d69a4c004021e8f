package se.belbezo.newdb.gui.view.exports;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXList;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.AlternateHighlighter;
import se.belbezo.facilialib.gui.component.workbook.IWorkbookModel;
import se.belbezo.facilialib.gui.component.workbook.IWorkbookTabFactory;
import se.belbezo.facilialib.gui.component.workbook.WorkbookPanel;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.exports.ExcelExportWorkbookModel.ExcelExportListModel;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;
import se.belbezo.newdb.gui.view.values.DatabaseInstanceCellRenderer;

/**
 * Display the instances to export in groups of each sheet in the excel workbook.
 * Each group has its own tab. Multiple selections of the instances can be made,
 * and the tabs of the sheets are editable.
 */
public class ExcelExportPanel<S, T> extends AbstractPanel {

    private DatabaseInstanceCellRenderer instanceRenderer;

    private WorkbookPanel<ExcelExportListModel> workbookP;

    private MatchSelectionModel<S, T> selectionModel;

    /**
     * The setters use workbookP and instanceRenderer, so createComponents must have created both
     * before this constructor body runs.
     */
    public ExcelExportPanel(IWorkbookModel<ExcelExportListModel> workbookModel,
            MatchSelectionModel<S, T> selectionModel, IDatabaseModel databaseModel) {
        setWorkbookModel(workbookModel);
        setSelectionModel(selectionModel);
        setDatabaseModel(databaseModel);
    }

    public void setDatabaseModel(IDatabaseModel databaseModel) {
        instanceRenderer.setDatabaseModel(databaseModel);
    }

    public void setSelectionModel(MatchSelectionModel<S, T> selectionModel) {
        this.selectionModel = selectionModel;
    }

    public void setWorkbookModel(IWorkbookModel<ExcelExportListModel> workbookModel) {
        workbookP.setModel(workbookModel);
        // the sheet shown gives the selected instances, no longer the one shown before
        workbookModel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (workbookP.getSelectedSheet() != -1) {
                    updateSelectedInstances();
                }
            }
        });
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        workbookP = new WorkbookPanel<ExcelExportListModel>(true);
        workbookP.setWorkbookTabFactory(new TabFactory());
        workbookP.setTabsEditable(true);

        instanceRenderer = new DatabaseInstanceCellRenderer();
    }

    @Override
    protected JComponent createView() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(workbookP.getView());
        return panel;
    }

    /**
     * Builds one list per sheet, backed by that sheet's list model, with a listener that keeps the
     * selection model in step.
     */
    private class TabFactory implements IWorkbookTabFactory<ExcelExportListModel> {

        @Override
        public Component createComponent(WorkbookPanel<ExcelExportListModel> panel, int index, String sheetName) {
            // ExcelExportListModel is an AbstractListModel, so the sheet model can back the list
            // directly.
            JXList list = ComponentFactory.createList((ListModel) panel.getModel().getSheet(index));
            list.setCellRenderer(instanceRenderer);
            list.addHighlighter(new AlternateHighlighter());

            // Add a selection listener that updates the selected excel model instances accordingly
            list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Every selection change in a tab replaces the selected targets of the
                    // selection model.
                    updateSelectedInstances();
                }
            });

            GUIUtil.setFixedHeight(list);
            return ComponentFactory.createScrollPane(list);
        }

    }

    /**
     * Updates the selected targets of the selection model with the instances
     * selected in the list of the current sheet.
     */
    @SuppressWarnings("unchecked")
    private void updateSelectedInstances() {

        List<T> instances = new ArrayList<T>();

        int index = workbookP.getSelectedSheet();

        // With no component at the selected sheet the empty list is still passed on, which clears
        // the selected targets.
        JXList comp = (JXList) workbookP.getComponentAt(index);
        if (comp != null) {
        // collect the selected instances of the tab and give to model
        Object[] items = comp.getSelectedValues();
        if (items != null)
            for (int i = 0; i < items.length; i++) {
                // Elements are handed to the selection model as the sheet list holds them.
                instances.add((T) items[i]);
            }
        }
        selectionModel.setSelectedTargets(instances);

    }

}
