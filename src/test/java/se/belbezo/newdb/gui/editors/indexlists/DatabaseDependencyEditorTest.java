/*
 * Opens DatabaseDependencyEditor on a SUBSET index list and checks that its parent combo box is
 * disabled. The editor is built on the event thread, and its modal dialog is opened with
 * invokeLater so that this thread stays free to poll for it. The check and the cancel then run
 * together in one event-thread task, which closes the dialog and lets the opening call return.
 */
package se.belbezo.newdb.gui.editors.indexlists;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Assume;
import org.junit.Test;

import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseIndexList.IndexListType;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

/**
 * Opens the editor on a display (run under xvfb-run).
 */
public class DatabaseDependencyEditorTest {

	@Test
	public void editingASubsetKeepsTheParentFixed() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseIndex cs = new DatabaseIndex(1, "Cs137", null, null);
		DatabaseIndexList nuclides = new DatabaseIndexList(1, null, "Nuclide", IndexListType.NONE, null, null, Arrays.asList(cs));
		// The subset names nuclides as its parent and holds the same single index, Cs137.
		final DatabaseIndexList subset = new DatabaseIndexList(2, null, "Cs", IndexListType.SUBSET, nuclides, null, Arrays.asList(cs));
		final DatabaseDependencyEditor[] editor = new DatabaseDependencyEditor[1];
		EventQueue.invokeAndWait(() -> editor[0] = new DatabaseDependencyEditor());
		EventQueue.invokeLater(() -> editor[0].editValue(DefaultDatabaseModel.getModel(), subset)); // the dialog is modal
		// Polls up to 100 times at 100 ms, about ten seconds, for the dialog to appear.
		for (int i = 0; i < 100 && !editor[0].getDialog().isShowing(); i++)
			Thread.sleep(100);
		assertTrue(editor[0].getDialog().isShowing());
		final AtomicBoolean parentEnabled = new AtomicBoolean();
		EventQueue.invokeAndWait(() -> {
			// The Swing state is read on the event thread and handed back through the
			// AtomicBoolean.
			parentEnabled.set(editor[0].parentCB.isEnabled());
			editor[0].cancel();
		});
		assertFalse(parentEnabled.get());
	}
}
