/*
 * Shows an import as a workbook with one table per sheet, where each row pairs a source instance
 * in column 0 with a target instance in column 1. setModel connects the workbook and the shared
 * instance renderer to an ImportModel. The tab factory then builds each sheet's table with
 * renderers, editors and highlighters. It also listens to row and column selection and pushes the
 * selected sources and targets into the model's selection model. Targets are edited in a combo box
 * filled with the matcher's possible matches for the row's source. Instances the model reports as
 * new are highlighted.
 */
package se.belbezo.newdb.gui.view.imports;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXComboBox;
import org.jdesktop.swingx.JXTable;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.AlternateHighlighter;
import se.belbezo.facilialib.gui.component.table.ButtonTableEditor;
import se.belbezo.facilialib.gui.component.table.ButtonTableRenderer;
import se.belbezo.facilialib.gui.component.workbook.IWorkbookTabFactory;
import se.belbezo.facilialib.gui.component.workbook.WorkbookPanel;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.gui.components.NewInstanceHighlighter;
import se.belbezo.newdb.gui.view.values.DatabaseInstanceCellRenderer;

public class DatabaseImportPanel extends AbstractPanel {
    
    private static final String ACTION_CREATE = "create";
    
    /**
     * Null until setModel is called; the selection listener and the combo editor require it to be
     * set, while the highlighter checks for null.
     */
    private ImportModel importModel;
    
    private WorkbookPanel<ImportModel.TableModel> workbookP;

    /**
     * One renderer shared by every sheet table; setModel points it at the import's source
     * database.
     */
    private DatabaseInstanceCellRenderer instanceRenderer;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void createActions() {
        super.createActions();
        // WorkbookTabFactory looks this action up by key in its constructor, so it must be in the
        // action map before createComponents builds the factory.
        getActionMap().put(ACTION_CREATE, new CreateAction());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void createComponents() {
        super.createComponents();
        instanceRenderer = new DatabaseInstanceCellRenderer();
        workbookP = new WorkbookPanel<ImportModel.TableModel>(false);
        workbookP.setWorkbookTabFactory(new WorkbookTabFactory());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createView() {
        return workbookP.getView();
    }

    
    private class CreateAction extends AbstractAction {

        public CreateAction() {
            ActionRepository.decorate(this, "CreateAction");
        }
        
        
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            workbookP.getSelectedSheet();
        }
    
    }
    

    /**
     * Passing null detaches both the workbook and the renderer; a non-null model replaces the
     * sheets and the database used to display instances.
     */
    public void setModel(ImportModel importModel) {
        this.importModel = importModel;
        if (importModel != null) {
            workbookP.setModel(importModel.getWorkbookModel());
            instanceRenderer.setDatabaseModel(importModel.getSourceDatabase());
        } else {
            workbookP.setModel(null);
            instanceRenderer.setDatabaseModel(null);
        }
    }
    
    private class WorkbookTabFactory implements IWorkbookTabFactory<ImportModel.TableModel>, ListSelectionListener {

        /**
         * The renderer and the editor are both built on the create action from the action map and
         * are used for Boolean cells.
         */
        private final ButtonTableRenderer createRenderer;
        
        private final ButtonTableEditor createEditor;
        
        public WorkbookTabFactory() {
            createRenderer = new ButtonTableRenderer(getActionMap().get(ACTION_CREATE));
            createEditor = new ButtonTableEditor(getActionMap().get(ACTION_CREATE));
        }
        
        
        /**
         * {@inheritDoc}
         */
        public Component createComponent(WorkbookPanel<ImportModel.TableModel> panel,
                int index, String sheetName) {
            // Each sheet is cast to TableModel, so every sheet in the workbook model must
            // implement it.
            JXTable table = ComponentFactory.createTable((TableModel) panel.getModel().getSheet(index));
            table.setCellSelectionEnabled(true);
            // Renderers and editors are chosen by column class: instance cells use the shared
            // renderer and InstanceEditor, and Boolean cells use the create-action renderer and
            // editor.
            table.setDefaultRenderer(DatabaseInstance.class, instanceRenderer);
            table.setDefaultRenderer(Boolean.class, createRenderer);
            table.setDefaultEditor(Boolean.class, createEditor);
            table.setDefaultEditor(DatabaseInstance.class, new InstanceEditor());
            table.addHighlighter(new AlternateHighlighter());
            // Given column 1, the same column that valueChanged reads as the target.
            table.addHighlighter(new MatchHighlighter(1));
            // Row height is taken from the renderer component for an empty cell, so every row is
            // tall enough to show an instance.
            Component cell = instanceRenderer.getTableCellRendererComponent(table, null, false, false, 0, 0);
            table.setRowHeight(cell.getPreferredSize().height);
            // Cell selection is enabled, so a selection can change by row or by column alone;
            // listening to both models catches either change.
            table.getSelectionModel().addListSelectionListener(this);
            table.getColumnModel().getSelectionModel().addListSelectionListener(this);
            return ComponentFactory.createScrollPane(table);
        }


        /**
         * {@inheritDoc}
         */
        public void valueChanged(ListSelectionEvent e) {
            // Skips the intermediate events fired while a selection is still being dragged.
            if (!e.getValueIsAdjusting()) {
                int sheet = workbookP.getSelectedSheet();
                JXTable table = (JXTable) workbookP.getComponentAt(sheet);
                int[] rows = GUIUtil.getSelectedRows(table);
                // A null row array clears both the source and target selections.
                if (rows == null) {
                    importModel.getSelectionModel().setSelectedSource(null);
                    importModel.getSelectionModel().setSelectedTarget(null);
                } else {
                    List<DatabaseInstance> sources = new ArrayList<DatabaseInstance>();
                    List<DatabaseInstance> targets = new ArrayList<DatabaseInstance>();
                    for (int row : rows) {
                        DatabaseInstance source = (DatabaseInstance) table.getModel().getValueAt(row, 0);
                        DatabaseInstance target = (DatabaseInstance) table.getModel().getValueAt(row, 1);
                        // Empty cells are skipped, so the two lists can differ in length and do
                        // not stay paired by row; for example, rows 2 and 5 with a target only in
                        // row 5 give two sources and one target.
                        if (source != null) {
                            sources.add(source);
                        }
                        if (target != null) {
                            targets.add(target);
                        }
                    }
                    importModel.getSelectionModel().setSelectedSources(sources);
                    importModel.getSelectionModel().setSelectedTargets(targets);
                }
            }
            
        }
    
    }
    
    private class InstanceEditor extends DefaultCellEditor {

        public InstanceEditor() {
            super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
            JXComboBox box = (JXComboBox) editorComponent;
            box.setEditable(false);
            box.setRenderer(new DatabaseInstanceCellRenderer());
            box.addHighlighter(new MatchHighlighter(0));
        }
        
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            // The one combo model is rebuilt for every edit, because the choices depend on the
            // source instance in the edited row.
            DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox) getComponent()).getModel();
            model.removeAllElements();
            // Reads with table.getValueAt, which uses view coordinates, unlike the selection
            // listener, which reads the model directly.
            DatabaseInstance excelInstance = (DatabaseInstance) table.getValueAt(row, 0);
            DatabaseInstance dbInstance = (DatabaseInstance) table.getValueAt(row, 1);
            List<DatabaseInstance> instances = importModel.getMatcher().getPossibleMatches(excelInstance);
            // A leading null entry offers an empty choice; for a source with matches A and B the
            // list becomes null, A, B, and the row's current target is preselected.
            model.addElement(null);
            GUIUtil.copyInto(model, instances);
            model.setSelectedItem(dbInstance);
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }


        
    
    }
    private class MatchHighlighter extends NewInstanceHighlighter {

        public MatchHighlighter(int column) {
            super(column);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isNew(DatabaseInstance instance) {
            // With no model set, no instance counts as new, so nothing is highlighted.
            return importModel != null && importModel.isNew(instance);
        }
    }

}
