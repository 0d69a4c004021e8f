package se.belbezo.newdb.gui.view.values;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.junit.Test;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.SimpleDatabaseModel;

public class DatabaseInstancePanelTest {

	/** Gives the panel a selection manager without opening a workbench. */
	abstract static class NoWorkbench extends Workbench {
		static void install(SelectionManager manager) {
			selectionManager = manager;
		}
	}

	/**
	 * The workbench echoes the user's selection back; anchor and lead stay as the user left them,
	 * and the panel still reports the change (the import button and values panel follow it).
	 */
	@Test
	public void userSelectionKeepsAnchorAndLead() throws Exception {
		EcolegoDefaults.install();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				NoWorkbench.install(new SelectionManager());
				DatabaseInstancePanel panel = new DatabaseInstancePanel(new SimpleDatabaseModel());
				for (int id = 1; id <= 3; id++)
					panel.instancesListModel.addElement(new DatabaseInstance(id, new DatabaseDefinition(), Collections.<DatabaseTag> emptyList()));
				final int[] changes = { 0 };
				panel.addChangeListener(e -> changes[0]++);
				ListSelectionModel selection = panel.instancesL.getSelectionModel();
				selection.setSelectionInterval(2, 0);
				assertEquals(3, ((List<?>) Workbench.getSelectionManager().getSelection("selected-instances")).size());
				assertEquals(2, selection.getAnchorSelectionIndex());
				assertEquals(0, selection.getLeadSelectionIndex());
				assertEquals(1, changes[0]);
				NoWorkbench.install(null);
			}
		});
	}
}
