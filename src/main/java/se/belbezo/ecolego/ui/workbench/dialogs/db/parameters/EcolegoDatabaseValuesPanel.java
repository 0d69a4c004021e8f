/*
 * Database values panel that supplies no toolbar and overrides value editing with an empty method,
 * keeping the rest of the base panel.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import javax.swing.JToolBar;

import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.values.DatabaseValuesPanel;

public class EcolegoDatabaseValuesPanel extends DatabaseValuesPanel {

    public EcolegoDatabaseValuesPanel(IDatabaseModel databaseModel) {
        super(databaseModel);
    }

    @Override
    protected JToolBar createToolBar() {
        return null;
    }

    @Override
    protected void editValue() {

    }

}
