/*
 * A dialog for updating project parameters from a database model, such as one read from Excel
 * files. The upper half pairs a parameter list with a match panel through two selection
 * controllers, and the lower half shows the values of the selected match row. The OK button
 * follows the match panel's readiness. Confirming runs a worker that imports database entries into
 * each row marked for update, and the dialog stays open if that fails. A single lazily created
 * instance is reused, and readValues must give it the project and database model before it is
 * shown.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.ImportFromExcelWorker;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.IDatabaseModel;

public class DatabaseUpdateDialog extends AbstractDialog {
	public static final String TITLE = EcolegoMessages.getString("DatabaseUpdateDialog.Title");
	/** the singleton instance */
	private static DatabaseUpdateDialog instance;
	/** the panel holding the information about the selected parameter */
	private UpdateModelPanel parameterP;
	/** the panel that contain the values */
	private UpdateValuePanel valueP;
	/** the panel used to cross reference the parameters and the database entries */
	private UpdatePanel matchP;
	/** the select controller used to deal with the parameters */
	private ISelectionController parameterController;
	/** the select controller used to deal with the parameters that match */
	private ISelectionController matchController;
	/** the database model */
	private IDatabaseModel databaseModel;
	/** the panel used to select the parameters to compare */
	private SelectPanel selectP;

	public DatabaseUpdateDialog(IDatabaseModel databaseModel) {
		getDialog().setTitle(TITLE);
		// set the dialog size
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		size.width -= 64;
		size.height -= 64;
		if (size.width > 1024)
			size.width = 1024;
		if (size.height > 768)
			size.height = 768;
		getDialog().setSize(size);
		getDialog().setLocationRelativeTo(Workbench.getFrame());
		setOkLabel(EcolegoLabels.UPDATE);
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		// The match panel receives the same model, so the two stay in step.
		matchP.setDatabaseModel(databaseModel);
	}

	/*
	 * (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.AbstractDialog#createView()
	 */
	@Override
	protected JComponent createView() {
		// Selection panels on top with a 300-pixel starting divider, value details below.
		JSplitPane pane = ComponentFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, selectP, valueP.getView());
		pane.setDividerLocation(300);
		pane.setBorder(BorderFactory.createEmptyBorder());
		return pane;
	};

	/*
	 * (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.AbstractDialog#createComponents()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void createComponents() {
		parameterP = new UpdateModelPanel();
		parameterController = new ParameterController();
		matchP = new UpdatePanel(null);
		matchController = new MatchController();
		valueP = new UpdateValuePanel();
		
		// Links the parameter list view and the match panel view, each with its own controller.
		selectP = new SelectPanel(parameterP.getView(), parameterController, matchP.getView(), matchController);
		selectP.setDefaultDividerLocation(0.3);
		
		matchP.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName() == "ok-to-import") {
					// OK stays enabled only while the match panel reports the rows as ready to
					// update.
					setOkEnabled(matchP.isOkToUpdate());
				} else {
					UpdateInfo row = matchP.getSelectedRow();
					// The value panel shows the selected row's parameter and database instance;
					// with no row selected, both are cleared by passing nulls.
					if (row != null) {
						valueP.setParameter(databaseModel, row.ref, row.instance);
					} else {
						valueP.setParameter(databaseModel, null, null);
					}
				}
			}
		});
		// OK starts disabled until the match panel signals that it can update.
		setOkEnabled(false);
	}

	public static void updateParametersFromExcel(File[] files) {
		// Null or empty file arrays do nothing.
		if (files == null || files.length <= 0)
			return;
		ImportFromExcelWorker worker = new ImportFromExcelWorker(files);
		new ProgressDialog(Workbench.getFrame(),
				EcolegoMessages.getString("DatabaseUpdateDialog.UpdateFromExcelProgressMessage"), worker);
		IDatabaseModel databaseModel = worker.getDatabaseModel();
		// A null model means the worker produced none, and no dialog is shown.
		if (databaseModel != null) {
			instance = getInstance();
			instance.readValues(databaseModel);
			instance.showDialog();
		}
		
	}

	public static DatabaseUpdateDialog getInstance() {
		if (instance == null) {
			instance = new DatabaseUpdateDialog(null);
		}
		return instance;
	}

	@SuppressWarnings("rawtypes")
	public void readValues(IDatabaseModel databaseModel) {
		// Parameters come from the current project, not from the given database model.
		EcolegoProject project = Util.getProject();
		parameterP.setProject(project);
		matchP.setProject(project);
		setDatabaseModel(databaseModel);
	}
	
	@Override
	public void confirm() {
		UpdateParameterWorker worker = new UpdateParameterWorker();
		new ProgressDialog(getDialog(), EcolegoMessages.getString("DatabaseUpdateDialog.UpdatingParameterDataProgressMessage"),worker);
		try {
			// get waits for the worker's result and rethrows its failure, so the handler below
			// sees any import error.
			worker.get();
		} catch (Exception e) {
			// Failures arrive wrapped, so the underlying cause supplies the message when there is
			// one.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			// A cancelled run returns silently; otherwise the message is shown, and a null message
			// appears as the text null.
			if (!worker.isCancelled()) {
				JOptionPane.showMessageDialog(getDialog(), String.valueOf(cause.getMessage()), TITLE,
						JOptionPane.ERROR_MESSAGE);
			}
			// Returning before super.confirm keeps the dialog open after a failure or a cancel.
			return;
		}
		super.confirm();
	}
	
	/**
	 * Controller for the parameters
	 */
	private class ParameterController implements ISelectionController<InventoryReference> {

		public void addObjects(InventoryReference... objects) {
			parameterP.addParameters(Arrays.asList(objects));
		}

		public InventoryReference[] getObjects() {
			return parameterP.getParameters();
		}

		public InventoryReference[] getSelectedObjects() {
			return parameterP.getSelectedParameters();
		}

		public void removeObjects(InventoryReference... objects) {
			parameterP.removeParameters(Arrays.asList(objects));
		}

		public void setObjects(InventoryReference... objects) {
			parameterP.setParameters(Arrays.asList(objects));
		}

		public boolean hasSelectedObjects() {
			return parameterP.hasSelectedParameters();
		}

		public boolean hasObjects() {
			return parameterP.hasParameters();
		}
	}

	/**
	 * Controller for the parameters and database entries that match
	 */
	private class MatchController implements ISelectionController<InventoryReference> {

		public void addObjects(InventoryReference... objects) {
			matchP.addParameters(objects);
		}

		public InventoryReference[] getObjects() {
			return null;
		}

		public InventoryReference[] getSelectedObjects() {
			return null;
		}

		public void removeObjects(InventoryReference... objects) {
		}

		public void setObjects(InventoryReference... objects) {
		}

		public boolean hasSelectedObjects() {
			return matchP.hasSelectedParameters();
		}

		public boolean hasObjects() {
			return matchP.hasParameters();
		}
	}
	
	
	private class UpdateParameterWorker extends ReportingSwingWorker<Void, Void>{

		public UpdateParameterWorker() {
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Progress is the share of rows started: with 4 rows it reports 0, 25, 50 and 75; with
			// no rows the loop body never runs, so there is no division.
			int n = matchP.getNumberOfRows();
			for (int i = 0; i < n; ++i) {
				setProgress(i * 100 / n);
				UpdateInfo row = matchP.getRow(i);
				// Only rows marked for update are written; the others are skipped.
				if (row.doUpdate) {
					EcolegoParameter parameter = (EcolegoParameter)row.ref.getInventory();
					// Imports the row's database instance into the parameter through the dialog's
					// database model.
					EcolegoDatabaseUtil.importEntries(databaseModel, parameter, null, row.instance);
				}
			}
			return null;
		}
		

		/*
		 * (non-Javadoc)
		 * @see javax.swing.SwingWorker#done()
		 */
		@Override
		public void done() {
			try {
				get();
			} catch (Exception e) {
				// Failures are only printed here; confirm reports them to the user through its own
				// get call.
				e.printStackTrace();
			}
		}
		
	}
}
