/*
 * Lets the user pick a database instance to match a model parameter. showDialog points the
 * instance panel at the database model, then looks up each of the parameter's index lists by name
 * in that model. If all are found, the panel shows them read-only together with the parameter's
 * name and the given instance's tags, and the dialog opens; otherwise an error is shown instead.
 * confirm stores the panel's selection for getParameter, and cancel clears it.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;
import se.belbezo.newdb.gui.view.values.DatabaseInstancePanel;

class SelectInstanceDialog extends AbstractDialog {

	private DatabaseInstancePanel instanceP;
	/**
	 * The chosen instance; null until confirm, and null again after cancel.
	 */
	private DatabaseInstance parameter;
	private IDatabaseModel databaseModel;

	public SelectInstanceDialog() {
		getDialog().setTitle(EcolegoMessages.getString("SelectInstanceDialog.Title")); //$NON-NLS-1$
		getDialog().setSize(300, 500);
		getDialog().setLocationRelativeTo(Workbench.getFrame());
	}

	public void cancel() {
		parameter = null;
		super.cancel();
	}

	public void confirm() {
		parameter = instanceP.getSelectedInstance();
		super.confirm();
	}

	protected void createComponents() {
		instanceP = new EcolegoDatabaseInstancePanel(null);
		instanceP.setIndexListsEditable(false);
	}

	protected JComponent createView() {
		return instanceP.getView();
	}

	protected void release() {
		// Only the database model reference is dropped; the panel and the last choice stay.
		databaseModel = null;
	}

	public void showDialog(IDatabaseModel databaseModel, MatchSelectionModel<?, DatabaseInstance> selectionModel,
			EntryDataObject<?> param, DatabaseInstance instance) {
		// Only confirm sets a choice; a dialog that can't open leaves none.
		parameter = null;
		// Stored before getIndexLists, which reads it to resolve the lists.
		this.databaseModel = databaseModel;
		instanceP.setDatabaseModel(databaseModel);
		instanceP.setSelectionModel(selectionModel);
		List<DatabaseIndexList> indexLists = getIndexLists(param);
		if (indexLists == null) {
			Dialogs.error(EcolegoMessages.getString("SelectInstanceDialog.NoMatchingParametersErrorMessage")); //$NON-NLS-1$
		} else {
			instanceP.setIndexLists(indexLists);
			instanceP.setText(param.getName());
			instanceP.setIndexListsEditable(false);
			if (instance != null) {
				instanceP.setTags(instance.getTags());
			}
			super.showDialog();
		}
	}

	/**
	 * Returns the database lists in the parameter's order, or null as soon as one name has no list
	 * in the database model. A parameter with no index lists gives an empty list, so the dialog
	 * still opens.
	 */
	private List<DatabaseIndexList> getIndexLists(EntryDataObject<?> param) {
		List<DatabaseIndexList> lists = new ArrayList<>();
		EcolegoIndexList[] indexLists = param.getIndexLists();
		for (IIndexList list : indexLists) {
			DatabaseIndexList dbList = databaseModel.getIndexList(list.getName());
			if (dbList == null) {
				return null;
			}
			lists.add(dbList);
		}
		return lists;
	}

	public DatabaseInstance getParameter() {
		return parameter;
	}

}
