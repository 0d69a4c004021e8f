/*
 * A panel that lists definitions to import into the glossary. Each row pairs a DatabaseDefinition
 * with the GlossaryItem that Glossary.getInstance() holds under the same name. The rows are stored
 * in the table model of the GlossaryImportModel passed to the constructor, so adding, removing,
 * clearing and reading rows all go through that model. Selection and visible row counts are read
 * from the matchT table view instead. The constructor uses matchT, so createComponents must
 * already have created the table by the time the constructor body runs.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;

public class GlossaryImportPanel extends AbstractPanel{

    JXTable matchT;
    private boolean okToImport;
    private final GlossaryImportModel model;

    public GlossaryImportPanel(GlossaryImportModel importModel) {
        this.model = importModel;
        matchT.setModel(importModel.getTableModel());
    }

    @Override
    protected void createActions() {

    }

    @Override
    protected JComponent createView() {

        JPanel panel = ComponentFactory.createPanel(new BorderLayout());

        JScrollPane pane = ComponentFactory.createScrollPane(matchT);

        panel.add(pane);

        return panel;
    }

    @Override
    protected void createComponents() {
        matchT = ComponentFactory.createTable();
        matchT.setCellSelectionEnabled(true);
    }

    public void removeDefinition(DatabaseDefinition instance) {
        this.model.getTableModel().removeDefinition(instance);
    }

    public boolean hasSelectedDefinitions() {
        // JTable returns -1 from getSelectedRow when no row is selected, so any selection at all
        // makes this true.
        return matchT.getSelectedRow() != -1;
    }

    public DatabaseDefinition[] getSelectedDefinitions() {
        int[] rows = GUIUtil.getSelectedRows(matchT);
        // When no selected rows are returned, an empty array is returned rather than null.
        if (rows != null) {
            DatabaseDefinition[] defs = new DatabaseDefinition[rows.length];
            for (int i = 0; i < rows.length; i++) {
                defs[i] = getRow(rows[i]).definition;
            }
            return defs;
        }
        return new DatabaseDefinition[0];
    }

    public boolean hasDefinitions() {
        // This counts the rows in the view, so it can differ from getNumberOfRows, which counts
        // the rows in the model.
        return matchT.getRowCount() > 0;
    }

    public DatabaseDefinition[] getDefinitions() {
        DatabaseDefinition[] definitions = new DatabaseDefinition[matchT.
                getRowCount()];
        for (int i = 0; i < matchT.getRowCount(); i++) {
            // The view index is mapped to the model index, so the result follows the order shown
            // on screen while each entry is read from the model.
            int m = matchT.convertRowIndexToModel(i);
            definitions[i] = getRow(m).definition;
        }
        return definitions;
    }

    public int getNumberOfRows() {
        return model.getTableModel().getRowCount();
    }

    public GlossaryImportInfo getRow(int i) {
        return model.getTableModel().getEntryAt(i);
    }

    public void clear() {
        model.getTableModel().clear();
    }

    public void addDefinition(DatabaseDefinition[] objects) {
        Util.getProject().getDataModel();
        Glossary glossary = Glossary.getInstance();

        // Each definition gets one new row; adding the same definition twice gives two rows.
        for (int i = 0; i < objects.length; i++) {
            GlossaryItem item = glossary.getByName(objects[i].getName());

            this.model.getTableModel().addRow(
                    new GlossaryImportInfo(objects[i], item));
        }
    }
}
