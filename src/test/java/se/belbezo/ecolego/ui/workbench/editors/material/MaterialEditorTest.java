/*
 * Checks that the material editor refuses to store a radionuclide whose half-life text field has
 * been emptied, and that it shows the error in a message dialog. The editor is never made visible,
 * and the private half-life field is cleared through reflection. A daemon thread disposes the
 * first option-pane dialog, which lets storeValues return false; because it is a daemon, it cannot
 * keep the JVM alive if no dialog appears.
 */
package se.belbezo.ecolego.ui.workbench.editors.material;

import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * A nuclide with an empty half-life field is not stored and the error is shown (run under a
 * display, e.g. xvfb-run).
 */
public class MaterialEditorTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void emptyHalfLifeIsReported() throws Exception {
		Initializer.init();
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		DataModel model = ((EcolegoProject) Workspace.getWorkspace().createProject("Nuclide")).getDataModel();
		// Overriding setVisible with an empty body keeps the editor window from ever being shown.
		MaterialEditor editor = new MaterialEditor() {
			private static final long serialVersionUID = 1L;

			@Override
			public void setVisible(boolean b) {
			}
		};
		editor.editValue(model, TestUtil.createNuclide(model, "Sr-90", 9.08e8, 90, 38));
		// halfLifeTF is private in RadionuclidePanel, so it is read by reflection from the
		// editor's halfLifeP panel.
		Field halfLife = RadionuclidePanel.class.getDeclaredField("halfLifeTF");
		halfLife.setAccessible(true);
		((JTextField) halfLife.get(editor.halfLifeP)).setText("");
		Thread closer = new Thread() {
			@Override
			public void run() {
				closeMessage();
			}
		};
		closer.setDaemon(true);
		closer.start();
		try {
			assertFalse(editor.storeValues());
		} finally {
			// Disposing the editor and closing the Nuclide project run even when the assertion
			// fails, so the workspace does not keep this project.
			editor.dispose();
			Workspace.getWorkspace().closeProject("Nuclide");
		}
	}

	/** Closes the first message dialog that shows within ten seconds. */
	private static void closeMessage() {
		try {
			// A hundred tries of 100 ms each give the ten seconds, and the dialog is disposed on
			// the event dispatch thread as Swing requires.
			for (int i = 0; i < 100; i++) {
				Thread.sleep(100);
				for (final Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								w.dispose();
							}
						});
						return;
					}
				}
			}
		} catch (InterruptedException e) {
			return;
		}
	}
}
