/*
 * Compiles user-written Java source into an IExternalModelUI in the background and shows its view,
 * or a "No UI available" label when compilation or loading fails. setText records the source and
 * asks the WorkerScheduler to run; the scheduler gets a CompilerWorker from createWorker, which
 * first resets the class-loader factory and deletes the previous output directory. The worker
 * writes the source to a new temp directory, compiles it against the project's compilation
 * directories, and loads the class; done() installs the result and has it read the current model.
 * readValues must set the model before compiling, since the project is found through it.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.scripts.IExternalModelUI;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.workbench.views.info.WorkerScheduler;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.DefaultClassLoaderFactory;
import se.belbezo.math.common.IClassLoaderFactory;
import se.belbezo.math.common.JavaModelCompiler;

/**
 * Panel displaying UI for external model.
 *
 */
public class ExternalModelUIPanel extends AbstractPanel {

	private IExternalModelUI ui;
	private ExternalModel model;
	private WorkerScheduler worker = new WorkerScheduler(this::createWorker);
	private DefaultClassLoaderFactory classLoaderFactory;
	/**
	 * Volatile because doInBackground writes it on the worker thread while reset and release read
	 * it.
	 */
	private volatile File uiHome;

	private String text;

	public ExternalModelUIPanel() {
	}

	@Override
	public JPanel createView() {
		return new JPanel(new BorderLayout());
	}

	private SwingWorker<?, ?> createWorker() {
		try {
			createClassLoaderFactory();
			File[] dirs = SimulationUtil.getCompilationDirs(EcolegoProject.getProject(model));
			return new CompilerWorker(text, dirs, classLoaderFactory);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void createClassLoaderFactory() throws IOException {
		// The first call only creates the factory; later calls close it and remove the previous
		// compilation's directory.
		if (classLoaderFactory != null) {
			this.classLoaderFactory.close();
			deleteDir(uiHome);
		} else {
			this.classLoaderFactory = new DefaultClassLoaderFactory();
		}
	}

	public void storeValues(DataModel m, ExternalModel e) {
		// Values are stored only when a UI was compiled and loaded successfully.
		if (ui != null)
			ui.store(e);
	}

	public void readValues(DataModel m, ExternalModel e) {
		this.model = e;
		setText(e.getUICode());
	}

	private void setUserInterface(IExternalModelUI ui) {
		this.ui = ui;
		JComponent view = getView();
		view.removeAll();

		if (ui != null) {
			ui.read(model);
			view.add(ui.getView(), BorderLayout.CENTER);
		} else {
			view.add(new JLabel("No UI available"), BorderLayout.CENTER);
		}
		view.revalidate();
		view.repaint();
	}

	@Override
	public void release() {
		super.release();
		this.model = null;
		getView().removeAll();
		if (classLoaderFactory != null) {
			try {
				this.classLoaderFactory.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			deleteDir(uiHome);
		}
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty directory; listFiles
	 * gives null for a plain file, which ends the recursion.
	 */
	private static void deleteDir(File dir) {
		if (dir == null)
			return;
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				deleteDir(f);
		dir.delete();
	}

	private class CompilerWorker extends SwingWorker<IExternalModelUI, Void> {
		private final String text;
		private File[] projectDirs;
		private IClassLoaderFactory factory;

		public CompilerWorker(String text, File[] projectDirs, IClassLoaderFactory factory) {
			this.text = text;
			this.projectDirs = projectDirs;
			this.factory = factory;
		}

		@Override
		protected IExternalModelUI doInBackground() throws Exception {
			// The class name is taken from the text after the first "public class "; for "public
			// class Foo implements X", from lands on 'F' and the loop stops at the space, giving
			// "Foo".
			int from = text.indexOf("public class ") + 13;
			int to = from;
			while (to < text.length() && Character.isJavaIdentifierPart(text.charAt(to)))
				to++;
			String className = text.substring(from, to);
			File home = Files.createTempDirectory("modelui").toFile();
			uiHome = home;
			// The file is named after the class so the compiler accepts the public class
			// declaration.
			File javaFile = new File(home, className + ".java");

			IOUtil.writeText(text, javaFile);
			System.out.println(Arrays.toString(projectDirs) + " " + home);
			JavaModelCompiler.getInstance().compile(javaFile, projectDirs, home);

			return (IExternalModelUI) JavaModelCompiler.loadModel(home, projectDirs, className, factory);
		}

		@Override
		public void done() {
			try {
				// get() rethrows any failure from doInBackground, so compile or load errors fall
				// through to the fallback label.
				setUserInterface(this.get());
			} catch (Exception e) {
				e.printStackTrace();
				setUserInterface(null);
			}
		}
	}

	public void setText(String text) {
		// Empty text is ignored, leaving the current UI and its source unchanged.
		if (!StringUtil.isEmpty(text)) {
			this.text = text;
			worker.execute();
		}
	}
}
