/*
 * Database panel that also performs the add into the model given by setModel.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.radionuclides;

public interface INuclideDatabasePanel extends IDatabasePanel{
	public void addToModel();
}
