/*
 * An import dialog over a database model, kept as one lazily created shared instance whose title
 * names the current project of the model it reads.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class DatabaseImportDialog extends AbstractImportDialog<DefaultDatabaseModel> {
	public static final String TITLE = EcolegoMessages.getString("DatabaseImportDialog.Title");
	/** the singleton instance */
	private static DatabaseImportDialog instance;

	public DatabaseImportDialog(DefaultDatabaseModel databaseModel) {
		super(TITLE, databaseModel);
	}

	public static DatabaseImportDialog getInstance() {
		if (instance == null) {
			// Created with no model; readValues supplies one before use.
			instance = new DatabaseImportDialog(null);
		}
		return instance;
	}

	public void readValues(DefaultDatabaseModel databaseModel) {
		String database = databaseModel.getCurrentProject().getName();
		// The title is set before the superclass reads values and needs a model with a current
		// project.
		getDialog().setTitle(String.format(EcolegoMessages.getString("DatabaseImportDialog.DatabaseTitle"), database));
		super.readValues(databaseModel);
	}
}
