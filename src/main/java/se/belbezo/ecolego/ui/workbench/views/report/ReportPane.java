/*
 * Builds an HTML report of the selected project with a report generator whose class is named in a
 * preference, and shows it in the inherited browser panel. Saving, opening, editing, printing and
 * PDF export each write the report to a file through saveReport, inside a ReportingSwingWorker
 * that is run by a ProgressDialog. Background work happens in doInBackground, and the follow-up
 * Swing work happens in done. The createReportTask field holds the running refresh, so
 * createInformation cancels the previous task before it starts a new one.
 */
package se.belbezo.ecolego.ui.workbench.views.report;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.swingx.action.AbstractActionExt;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.simple.XHTMLPrintable;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractBrowserPane;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.Util;

public class ReportPane extends AbstractBrowserPane {

	/**
	 * Keys under which createActions stores each action in the action map; createPopupMenu and
	 * PrintWorker look the actions up again by these keys.
	 */
	public static final String ACTION_REFRESH = "refresh-report";
	public static final String ACTION_SAVE_REPORT = "save-report";
	public static final String ACTION_OPEN_REPORT = "save-and-open-report";
	public static final String ACTION_OPEN_PDF = "save-and-open-pdf-report";
	public static final String ACTION_EDIT_REPORT = "save-and-edit-report";
	public static final String ACTION_EDIT_REPORT_SETTINGS = "edit-report-settings";
	public static final String ACTION_PRINT = "print-browser";
	/**
	 * Most recent refresh task started by createInformation, or null before the first refresh;
	 * cancel and clearBrowser pass it to GUIUtil.assertFinished.
	 */
	private CreateReportTask createReportTask;

	/**
	 * Writes the report to a temporary HTML file in the background, then in done renders that file
	 * in an XHTMLPanel and prints it after the user accepts the print dialog. Any failure is
	 * logged, and the print action is enabled again in every case because of the finally block.
	 */
	public class PrintWorker extends ReportingSwingWorker<File, Void> {
		@Override
		protected File doInBackground() throws Exception {
			String projectName = "Test.html";
			File dir = Resources.createTempDir("printing");
			File file = new File(dir, projectName);
			saveReport(file, getProgressSupport());
			return file;
		}

		@Override
		public void done() {
			try {
				File file = get();
				XHTMLPanel panel = new XHTMLPanel();
				panel.setDocument(file);

				PrinterJob printJob = PrinterJob.getPrinterJob();
				printJob.setPrintable(new XHTMLPrintable(panel));
				if (printJob.printDialog()) {
					printJob.print();
				}
			} catch (Exception pe) {
				Resources.log("Failed to print file", pe);
				pe.printStackTrace();
			} finally {
				getActionMap().get(ACTION_PRINT).setEnabled(true);
			}
		}
	}

	/**
	 * Set once by the constructor and shared by every save, PDF export and refresh; it is null
	 * when createGenerator failed.
	 */
	private final AbstractReportGenerator generator;

	/**
	 * Loads the class named by the report.generator-class preference and creates it through its
	 * public no-argument constructor. If the class is missing or cannot be instantiated, the stack
	 * trace is printed and null is returned. A class that is not an AbstractReportGenerator throws
	 * ClassCastException, which is not caught here.
	 */
	public AbstractReportGenerator createGenerator() {
		String clazzName = Resources.getStringPreference("report.generator-class");
		AbstractReportGenerator generator = null;
		try {
			generator = (AbstractReportGenerator) Class.forName(clazzName).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return generator;
	}

	public ReportPane() {
		generator = createGenerator();
	}

	@Override
	public void createActions() {
		super.createActions();
		getActionMap().put(ACTION_PRINT, new PrintAction());
		getActionMap().put(ACTION_REFRESH, new RefreshAction());
		getActionMap().put(ACTION_SAVE_REPORT, new SaveReportAction());
		getActionMap().put(ACTION_OPEN_REPORT, new OpenReportAction());
		getActionMap().put(ACTION_OPEN_PDF, new OpenPDFAction());
		getActionMap().put(ACTION_EDIT_REPORT, new EditReportAction());
		getActionMap().put(ACTION_EDIT_REPORT_SETTINGS, new EditReportSettingsAction());
	}

	@Override
	protected JPopupMenu createPopupMenu() {
		// The view-source entry is added only in debug mode, so its position shifts the other
		// entries by one.
		JPopupMenu menu = super.createPopupMenu();
		if (ApplicationInfo.isDebug()) {
			menu.add(new ViewSourceAction());
		}
		menu.add(getActionMap().get(ACTION_REFRESH));
		menu.addSeparator();
		menu.add(getActionMap().get(ACTION_PRINT));
		menu.add(getActionMap().get(ACTION_SAVE_REPORT));
		menu.add(getActionMap().get(ACTION_OPEN_REPORT));
		menu.add(getActionMap().get(ACTION_OPEN_PDF));
		menu.add(getActionMap().get(ACTION_EDIT_REPORT));
		menu.addSeparator();
		menu.add(getActionMap().get(ACTION_EDIT_REPORT_SETTINGS));
		return menu;
	}

	/*
	 * ACTIONS
	 */

	private class RefreshAction extends AbstractActionExt {
		public RefreshAction() {
			ActionRepository.decorate(this, "RefreshAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			createInformation();
		}
	}

	private class ViewSourceAction extends AbstractActionExt {

		private SourceDialog sourceDialog;

		public ViewSourceAction() {
			ActionRepository.decorate(this, "ViewSourceAction");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
		}

		private class SourceDialog extends JDialog implements IConfirmable {
			private final JEditorPane pane = ComponentFactory.createEditorPane();

			public SourceDialog() {
				// Modal dialog owned by the workbench frame; the content is shown as plain text so
				// that the markup appears as source and is not rendered.
				super(Workbench.getFrame(), EcolegoLabels.SOURCE, true);
				pane.setContentType("text/plain");
				setSize(800, 600);
				setLocationRelativeTo(null);
				getContentPane().add(ComponentFactory.createScrollPane(pane));
				getContentPane().add(new ConfirmPanel(this, true, false), BorderLayout.SOUTH);
			}

			/**
			 * Works only for file URLs, because the URL is turned into a File. If reading fails,
			 * the error is logged and the dialog still opens with its earlier text.
			 */
			public void show(URL url) {
				try {
					String text = IOUtil.readText(new File(url.toURI()));
					pane.setText(text);
					// Moves the caret to the start so that long sources open scrolled to the top.
					pane.setCaretPosition(0);
				} catch (Exception ex) {
					Resources.log("Failed to read text", ex);
					ex.printStackTrace();
				}
				setVisible(true);
			}

			@Override
			public void cancel() {
			}

			@Override
			public void confirm() {
				setVisible(false);
			}
		}
	}

	private class SaveReportAction extends AbstractActionExt {
		public SaveReportAction() {
			ActionRepository.decorate(this, "SaveReportAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A null file means the user cancelled the chooser, and then nothing is saved.
			File file = FileChooserUtil.showSaveFileChooserDialog(Workbench.getFrame(),
					new FileFilter[] { FileChooserUtil.HTML_FILTER });
			if (file != null) {
				ReportingSwingWorker<Void, Void> worker = new SaveReportWorker(file);
				ProgressDialog.execute(Labels.SAVE, worker);
			}
		}
	}

	/**
	 * Saves the report as report.html in a new temporary folder, then asks the desktop to print
	 * it. If the desktop print fails, the file is rendered in an XHTMLPanel and printed through a
	 * PrinterJob dialog. That fallback needs the file to exist. Errors from either path end up in
	 * the log.
	 */
	public void print() {
		try {
			File tempDir = Resources.createTempDir("report");
			File reportFile = new File(tempDir, "report.html");
			ProgressDialog.execute(Labels.PRINT, new SaveReportWorker(reportFile));
			try {
				Desktop.getDesktop().print(reportFile);
			} catch (Exception e) {
				// Try another method
				if (reportFile.exists()) {
					XHTMLPanel panel = new XHTMLPanel();
					panel.setDocument(reportFile);

					PrinterJob pj = PrinterJob.getPrinterJob();
					pj.setPrintable(new XHTMLPrintable(panel));
					if (pj.printDialog()) {
						pj.print();
					}
				}
			}
		} catch (Exception e) {
			Resources.log("Printing report", e);
		}
	}

	/**
	 * Plain HTML save without the XML header that the PDF path asks for.
	 */
	private File saveReport(File file, IProgressSupport support) throws Exception {
		return saveReport(file, false, support);
	}

	/**
	 * Clears what an earlier save left behind before generating again. For example, for
	 * out/report.html it deletes that file and the sibling folder out/report.html_files, where the
	 * generator places its extra files. If either deletion fails, an IOException naming the path
	 * is thrown and nothing is generated. A null file is returned unchanged with no work done. The
	 * report is always taken from the currently selected project.
	 */
	private File saveReport(File file, boolean appendXMLheader, IProgressSupport support) throws Exception {
		if (file != null) {
			boolean ok = true;
			File filesDir = new File(file.getParent(), file.getName() + "_files");
			if (file.exists()) {
				ok &= file.delete();
				if (!ok) {
					throw new IOException(EcolegoMessages.getString("ReportPane.CouldNotDeleteErrorDialogMessage")
							+ file.getAbsolutePath()); //$NON-NLS-1$
				}
			}
			if (ok && filesDir.exists()) {
				ok &= IOUtil.deleteRecursively(filesDir);
				if (!ok) {
					throw new IOException(EcolegoMessages.getString("ReportPane.CouldNotDeleteErrorDialogMessage")
							+ filesDir.getAbsolutePath()); //$NON-NLS-1$
				}
			}
			if (ok) {
				generator.generateFiles((EcolegoProject) Workbench.getSelectionManager().getSelectedProject(), support,
						file, filesDir, appendXMLheader);
				return file;
			}
		}
		return file;
	}

	/**
	 * Does nothing when no project is selected. The worker's exception is read after
	 * ProgressDialog.execute, so a generation error is thrown only once done has stored it.
	 */
	private void savePDF(File file) throws Exception {
		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		if (project != null) {
			PDFWorker worker = new PDFWorker(project, file);
			ProgressDialog.execute(Labels.PDF, worker);
			if (worker.getException() != null) {
				throw worker.getException();
			}
		}
	}

	/**
	 * Writes an HTML copy of the report with an XML header to a temporary folder, then turns it
	 * into the chosen PDF file with the iText renderer. The general.tool.tip report setting is
	 * turned off in the constructor and put back in done. Because that happens in done, the old
	 * value is restored whether generation succeeds or fails.
	 */
	private class PDFWorker extends ReportingSwingWorker<File, Void> {
		EcolegoProject project;
		private final Boolean oldvalue;
		private final File pdfFile;
		private ExecutionException exception;

		public PDFWorker(EcolegoProject project, File pdfFile) {
			this.project = project;
			this.pdfFile = pdfFile;
			// Read before the setting is overwritten, so the old value survives for done.
			oldvalue = project.getPresentationModel().getReportSettings().getBoolean("general.tool.tip");
			project.getPresentationModel().getReportSettings().putSetting("general.tool.tip", false);
		}

		@Override
		protected File doInBackground() throws Exception {
			File dir = Resources.createTempDir("PDF_report");
			File file = new File(dir, "pdf.html");
			// The HTML save reports into the 0 to 75 band of the progress. The later steps then
			// report 76, 80 and 90 before finishing.
			File htmlFile = saveReport(file, true, new DefaultProgressSupport(getProgressSupport(), 0, 75));
			getProgressSupport().notifyProgress(76, Labels.dottify(Labels.GENERATE));
			OutputStream os = null;
			try {
				os = new FileOutputStream(pdfFile);
				ITextRenderer renderer = new ITextRenderer();

				// Register the Windows TrueType fonts with the renderer
				File fontDir = new File("C:\\Windows\\Fonts");
				if (fontDir.exists()) {
					ITextFontResolver resolver = renderer.getFontResolver();
					for (File fontFile : fontDir.listFiles()) {
						if (fontFile.isFile() && fontFile.getName().toLowerCase().endsWith(".ttf")) {
							try {
								// Loading the font first checks that the file is a readable
								// TrueType font; if it throws, addFont is skipped, and the error
								// is logged for that file only, so one bad font does not stop the
								// export.
								Font.createFont(Font.TRUETYPE_FONT, fontFile);
								resolver.addFont(fontFile.toString(), "Identity-H", false);
							} catch (Exception ex) {
								Resources.log("Report", ex);
							}
						}
					}
				}
				renderer.setDocument(htmlFile);
				renderer.layout();
				getProgressSupport().notifyProgress(80, Labels.dottify(Labels.GENERATE));
				renderer.createPDF(os);
				getProgressSupport().notifyProgress(90, Labels.dottify(Labels.GENERATE));
				renderer.finishPDF();
				getProgressSupport().notifyFinished();
			} finally {
				if (os != null) {
					os.close();
				}
			}
			return pdfFile;
		}

		/**
		 * Calling get brings out any exception from doInBackground. An ExecutionException is kept
		 * for savePDF, while an interruption is only shown as an error.
		 */
		@Override
		public void done() {
			try {
				get();
			} catch (InterruptedException e) {
				getProgressSupport().notifyError(e.getMessage());
			} catch (ExecutionException e) {
				exception = e;
				getProgressSupport().notifyError(e.getMessage());
			}
			project.getPresentationModel().getReportSettings().putSetting("general.tool.tip", oldvalue);
		}

		public ExecutionException getException() {
			return exception;
		}
	}

	private class OpenReportAction extends AbstractActionExt {
		public OpenReportAction() {
			ActionRepository.decorate(this, "OpenReportAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Uses a fresh temporary folder each time, so saveReport has nothing to delete.
				// The browser is opened only if the worker actually produced the file.
				File tempDir = Resources.createTempDir("report");
				File reportFile = new File(tempDir, "report.html");
				ProgressDialog.execute(Labels.OPEN, new SaveReportWorker(reportFile));
				if (reportFile.exists()) {
					Desktop.getDesktop().browse(reportFile.getCanonicalFile().toURI());
				}
			} catch (Exception ex) {
				Dialogs.exception(ex);
			}
		}
	}

	private class OpenPDFAction extends AbstractActionExt {
		public OpenPDFAction() {
			ActionRepository.decorate(this, "OpenPDFAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Lets the user choose the PDF target through an open-file chooser. Generation errors
			// and errors from opening the file produce different messages.
			File file = FileChooserUtil.showOpenFileChooserDialog(getView(),
					new FileFilter[] { FileChooserUtil.PDF_FILTER });
			if (file != null) {
				try {
					savePDF(file);
					try {
						Desktop.getDesktop().open(file.getCanonicalFile());
					} catch (Exception e2) {
						Dialogs.exception(getView(),
								EcolegoMessages.getString("ReportPane.FailedToOpenPDFDialogMessage"), e2);
					}
				} catch (Exception e1) {
					Dialogs.exception(getView(),
							EcolegoMessages.getString("ReportPane.FailedToGeneratePDFErrorDialogMessage"), e1); //$NON-NLS-1$
				}
			}
		}
	}

	private class EditReportAction extends AbstractActionExt {
		public EditReportAction() {
			ActionRepository.decorate(this, "EditReportAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			File file = FileChooserUtil.showSaveFileChooserDialog(Workbench.getFrame(),
					new FileFilter[] { FileChooserUtil.HTML_FILTER });
			if (file != null) {
				// After saving, the desktop editor for HTML is tried first and IOUtil.editDocument
				// second. The user sees an error only if both fail.
				ProgressDialog.execute(Labels.EDIT, new SaveReportWorker(file));
				if (file.exists()) {
					try {
						Desktop.getDesktop().edit(file.getCanonicalFile());
					} catch (Exception ex) {
						try {
							IOUtil.editDocument(file.getCanonicalFile());
						} catch (Exception e2) {
							Dialogs.exception("Failed to edit report", e2);
						}
					}
				}
			}
		}
	}

	private class EditReportSettingsAction extends AbstractActionExt {
		public EditReportSettingsAction() {
			ActionRepository.decorate(this, "EditReportSettingsAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
			if (project != null) {
				// Keeps a reference to the settings object from before editing, which is then
				// compared key by key with the object returned afterwards.
				ReportSettings oldSettings = project.getPresentationModel().getReportSettings();
				Workbench.getEditorManager().editValue(project.getPresentationModel(),
						project.getPresentationModel().getReportSettings());
				ReportSettings newSettings = project.getPresentationModel().getReportSettings();
				boolean equals = true;
				// Only the keys of the new settings are compared, and the loop stops at the first
				// difference. The report is regenerated only when some value differs, with
				// Util.safeEquals treating two nulls as equal.
				for (Iterator<String> i = newSettings.getKeys().iterator(); equals && i.hasNext();) {
					String key = i.next();
					equals &= Util.safeEquals(oldSettings.getSetting(key), newSettings.getSetting(key));
				}
				if (!equals) {
					createInformation();
				}
			}
		}
	}

	/**
	 * Does nothing while the view is hidden. Otherwise it cancels any refresh still running and
	 * starts a new CreateReportTask for the selected project, or shows the empty page when no
	 * project is selected.
	 */
	public void createInformation() {
		if (getView().isVisible()) {
			cancel();
			EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
			if (project != null) {
				createReportTask = new CreateReportTask(project);
				createReportTask.execute();
			} else {
				clearBrowser();
			}
		}
	}

	public void cancel() {
		GUIUtil.assertFinished(createReportTask);
	}

	/**
	 * Shows the page named by the report.empty-file preference after cancelling any refresh. The
	 * two icon resources are copied out first and renamed to their plain names in the folder they
	 * were copied to. Failures are logged, and the browser keeps its previous page.
	 */
	protected void clearBrowser() {
		cancel();
		try {
			File file = Resources.readResourceToFile("se/belbezo/ecolego/resources/report/Refresh16.png");
			file.renameTo(new File(file.getParentFile(), "Refresh16.png"));
			file = Resources.readResourceToFile("se/belbezo/ecolego/resources/report/SimulationSettings16.png");
			file.renameTo(new File(file.getParentFile(), "SimulationSettings16.png"));
			String empty = Resources.getStringPreference("report.empty-file");
			file = Resources.readResourceToFile(empty);
			getBrowserPanel().setDocument(file);
		} catch (Exception e) {
			Resources.log("Failed to clear browser", e);
			e.printStackTrace();
		}
	}

	/**
	 * Shows index.html from the selected project's report home, or the empty page if it has not
	 * been generated yet. Without a selected project nothing changes.
	 */
	@Override
	public void navigateHome() {
		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		if (project != null) {
			try {
				File file = new File(project.getReportHome(), "index.html").getCanonicalFile();
				if (file.exists()) {
					navigate(file.toURI().toURL().toString());
				} else {
					clearBrowser();
				}
			} catch (IOException e) {
				Resources.log("Failed to navigate", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Generates the project's full report into its report home in the background, with progress
	 * also shown in the workbench progress monitor. A missing index.html after generation counts
	 * as a failure. In done, success navigates home and any failure is reported and clears the
	 * browser. navigateHome reads the currently selected project, not the one captured here.
	 */
	class CreateReportTask extends ReportingSwingWorker<Void, Void> {

		private final EcolegoProject project;

		public CreateReportTask(EcolegoProject project) {
			this.project = project;
		}

		@Override
		public Void doInBackground() throws Exception {
			DefaultProgressSupport support = getProgressSupport();
			support.addProgressListener(Workbench.getWorkbench().getProgressMonitor());
			generator.generateFiles(project, support);
			File file = new File(project.getReportHome(), "index.html").getCanonicalFile();
			if (!file.exists()) {
				throw new RuntimeException("Report failed to generate");
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				get();
				navigateHome();
			} catch (Exception e) {
				getProgressSupport().notifyError(e.getMessage());
				e.printStackTrace();
				clearBrowser();
			}
		}
	}

	/**
	 * Saves the report to the given file with progress reporting. Its callers check afterwards
	 * whether the file exists before they use it.
	 */
	private class SaveReportWorker extends ReportingSwingWorker<Void, Void> {

		private final File file;

		public SaveReportWorker(File file) {
			this.file = file;
		}

		@Override
		protected Void doInBackground() throws Exception {
			saveReport(file, getProgressSupport());
			return null;
		}
	}

	/**
	 * Runs the synchronous print method, which works through the desktop print first and the
	 * PrinterJob fallback second.
	 */
	class PrintAction extends AbstractAction {

		public PrintAction() {
			ActionRepository.decorate(this, "PrintAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			print();
		}

	}
}
