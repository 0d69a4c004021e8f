/*
 * Preferences dialog with a database page and a Subversion page, keyed by the tree-node names
 * declared here, which opens on the database page.
 */
package se.belbezo.newdb.gui.dialogs;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.preferences.DatabasePreferencesView;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesDialog;
import se.belbezo.facilialib.gui.workbench.preferences.SubversionPreferencesView;

/**
 * Database-specific implementation of {@link PreferencesDialog}.
 */
public class DatabasePreferencesDialog extends PreferencesDialog {
    // Names for tree nodes.
    public static final String DATABASE = Labels.DATABASE;
    public static final String SUBVERSION = Labels.SUBVERSION;

    private static DatabasePreferencesDialog dialog;

    /**
     * Returns singleton instance.
     * 
     * @return the instance.
     */
    public static DatabasePreferencesDialog getInstance() {
        // The first call creates the dialog, and every later call returns that same object.
        if (dialog == null) {
            dialog = new DatabasePreferencesDialog();
        }
        return dialog;
    }

    @Override
    protected String getDefaultPage() {
        return DATABASE;
    }

    @Override
    public void addViews() {
        // The keys given here must match getDefaultPage for the database page to be the one
        // selected on opening.
        addView(DATABASE, new DatabasePreferencesView());
        addView(SUBVERSION, new SubversionPreferencesView());
    }
}
