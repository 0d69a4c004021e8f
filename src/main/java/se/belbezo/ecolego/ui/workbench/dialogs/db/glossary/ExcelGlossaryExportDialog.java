/*
 * Exports the whole glossary to an Excel file. show reuses one dialog instance, and before each
 * display it reloads the glossary into the item panel. The OK button follows the export model's
 * ok-to-export flag through a property listener. Confirming hands a background worker to a
 * progress dialog. The worker builds an Excel database model from every glossary item in the first
 * part of the progress range, writes it with the model's options in the rest, and then opens the
 * file if asked to.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.glossary.GlossaryItemPanel;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.excel.ExcelDatabaseIO;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;

public class ExcelGlossaryExportDialog extends AbstractDialog {

	public static final String TITLE = EcolegoMessages.getString("ExcelGlossaryExportDialog.Title");

	/**
	 * Created on the first call to show and reused by every later call.
	 */
	private static ExcelGlossaryExportDialog instance;

	private GlossaryItemPanel modelP;

	private ExcelGlossaryExportSettingPanel settingP;

	private ExcelGlossaryExportModel exportModel;

	public ExcelGlossaryExportDialog() {
		getDialog().setTitle(TITLE);
		getDialog().setSize(new Dimension(800, 600));
		getDialog().setLocationRelativeTo(Workbench.getFrame());
		setOkLabel(EcolegoLabels.EXPORT);
	}

	@Override
	protected JComponent createView() {
		JPanel topP = ComponentFactory.createPanel(new BorderLayout());
		topP.add(modelP.getView(), BorderLayout.CENTER);
		topP.add(settingP.getView(), BorderLayout.EAST);
		return topP;
	}

	@Override
	protected void createComponents() {
		modelP = new GlossaryItemPanel();
		exportModel = new ExcelGlossaryExportModel();
		exportModel.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only ok-to-export events change the OK button; file change events are ignored
				// here.
				if (ExcelGlossaryExportModel.PROPERTY_OK_TO_EXPORT.equals(evt.getPropertyName()))
					setOkEnabled(exportModel.isOkToExport());
			}
		});
		settingP = new ExcelGlossaryExportSettingPanel(exportModel);
		validateActions();
		// A new model has no file and a false flag, so both calls leave OK disabled until a file
		// is set.
		setOkEnabled(exportModel.isOkToExport());
	}

	public static void show() {
		if (instance == null)
			instance = new ExcelGlossaryExportDialog();
		// Values are read before the dialog is shown, so each opening shows the current glossary.
		instance.readValues();
		instance.showDialog();
	}

	private void readValues() {
		exportModel.clear();
		modelP.readValues(Glossary.getInstance());
	}

	@Override
	public void confirm() {
		ExportToExcelWorker worker = new ExportToExcelWorker(exportModel);
		new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ExcelExportDialog.ExportProgressMessage"),
				worker);
	}

	@Override
	protected void release() {
		exportModel.clear();
		modelP.release();
	}

	public void validateActions() {
		setOkEnabled(exportModel.getFile() != null);
	}

	public class ExportToExcelWorker extends ReportingSwingWorker<Void, Void> {

		private final ExcelGlossaryExportModel exportModel;

		private boolean success;

		public ExportToExcelWorker(ExcelGlossaryExportModel exportModel) {
			this.exportModel = exportModel;
		}

		@Override
		public Void doInBackground() throws Exception {
			success = false;
			DefaultProgressSupport support = getProgressSupport();
			// Progress is split so that building the model reports into 0 to 69 and writing
			// reports into 70 to 100 of the overall range.
			ExcelDatabaseModel database = createDatabase(new DefaultProgressSupport(support, 0, 69));
			ExcelDatabaseIO exporter = new ExcelDatabaseIO();
			IProgressSupport writeDataSupport = new DefaultProgressSupport(support, 70, 100);
			File file = exportModel.getFile();
			Map<Object, Object> exportOptions = exportModel.getExportOptions();
			exporter.write(database, file, exportOptions, writeDataSupport);
			return null;
		}

		private ExcelDatabaseModel createDatabase(DefaultProgressSupport defaultProgressSupport) {
			ExcelDatabaseModel model = new ExcelDatabaseModel();
			model.addSheet(EcolegoLabels.GLOSSARY_TYPE);

			int n = Glossary.getInstance().size();
			for (int i = 0; i < n; i++) {
				GlossaryItem item = Glossary.getInstance().get(i);
				DatabaseDefinition definition = EcolegoDatabaseUtil.exportDefinition(model, item, true);
				// Every definition goes to sheet 0, the only sheet added above.
				model.addDefinition(0, definition);
				// With 4 items, i runs 0 to 3 and reports 0, 25, 50 and 75; an empty glossary
				// skips the loop, so there is no division by zero.
				defaultProgressSupport.notifyProgress(i * 100 / n);
			}
			return model;
		}

		@Override
		public void done() {
			try {
				get();
				Map<Object, Object> exportOptions = exportModel.getExportOptions();
				boolean openAfter = Boolean.TRUE.equals(exportOptions.get("open-after"));
				if (openAfter) {
					File file = exportModel.getFile();
					// An IOException from opening the file also lands in the general catch, so
					// success stays false.
					Desktop.getDesktop().open(file);
				}
				success = true;
			} catch (InterruptedException e) {
				// An interrupted wait is only printed, and no dialog is shown.
				e.printStackTrace();
			} catch (Exception e) {
				Dialogs.exception(EcolegoMessages.getString("ExcelGlossaryExportDialog.FailedToExportErrorMessage"), e);
			}
		}

		public boolean isSuccess() {
			return success;
		}

	}

	public static void main(String[] args) throws Exception {
		// Initialises the application before opening the dialog on its own.
		Initializer.init(true);
		ExcelGlossaryExportDialog.show();
	}

}
