/*
 * Hosts the action-table settings editor: createContent wraps one ActionTablePanel in a tabbed
 * pane, readValues records the data model and table and loads the panel, storeValues writes the
 * panel's entries back into that table with model validation switched off, and disconnect releases
 * the panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.actiontable;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.model.ActionTable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;

public class ActionTableEditor extends AbstractEditor<DataModel, ActionTable> {
    /**
     * Assigned only in createContent, so createContent must run before readValues, storeValues or
     * disconnect, which use it without a null check.
     */
    private ActionTablePanel actionP;

    public ActionTableEditor() {
        setTitle(EcolegoMessages.getString("SimulationSettingsEditor.Title"));
    }

    @Override
    public Dimension getInitialSize() {
        return new Dimension(800, 500);
    }
    
    @Override
    public JPanel createContent() {
        // Hämtar komponenter
        JTabbedPane tabbedPane = ComponentFactory.createTabbedPane();
        actionP = createActionTablePanel();

        // Ställer in komponenter
        int tabIndex = 0;

        // A null panel gets no tab; tabIndex counts added tabs so the mnemonic lands on the tab
        // just added, here index 0.
        if (actionP != null) {
            tabbedPane.addTab(Labels.GENERAL, actionP.getView());
            tabbedPane.setMnemonicAt(tabIndex++, 'G');
        }

        // Bygger panel
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(tabbedPane);

        // Returnerar färdig panel
        return panel;
    }

    protected ActionTablePanel createActionTablePanel() {
        return new ActionTablePanel();
    }

    @Override
    protected void setTitle(ActionTable t) {
        setTitle("Action");
    }

    @Override
    public void readValues(DataModel model, ActionTable table) {
        // Original and model are stored so the no-argument storeValues can fetch both later.
        setOriginal(table);
        setModel(model);
        actionP.readValues(table);
    }

    public void storeValues(DataModel model, ActionTable table) {
        actionP.storeValues(table);
    }

    @Override
    public boolean storeValues() {
        final DataModel model = getModel();

        // The previous validation setting is restored in finally, so an exception while storing
        // cannot leave validation off; the result is always true.
        boolean wasAdjusting = model.isValidationEnabled();
        model.setValidationEnabled(false);
        try {
            storeValues(model, getOriginal());
        } finally {
            model.setValidationEnabled(wasAdjusting);
        }
        return true;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        actionP.release();
    }

}
