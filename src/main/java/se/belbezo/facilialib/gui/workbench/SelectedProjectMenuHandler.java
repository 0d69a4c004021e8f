/*
 * Keeps a menu of radio items for the workspace's projects in step with the selection manager's
 * selected project. A listener on the selected-project property enables the menu only while a
 * project is selected. Each time the menu opens, menuSelected rebuilds its items, and choosing an
 * item makes that project the selected one. dispose removes both listeners.
 */
package se.belbezo.facilialib.gui.workbench;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.Labels;

/**
 * A menu of the open projects; choosing one selects it. The items are rebuilt when the menu
 * opens.
 */
public class SelectedProjectMenuHandler implements MenuListener, IDisposable {
	private final JMenu menu = new JMenu(Labels.PROJECTS);
	private final PropertyChangeListener selectionHandler = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			menu.setEnabled(evt.getNewValue() != null);
		}
	};

	/**
	 * The workbench's selection manager must already exist when this runs.
	 */
	public SelectedProjectMenuHandler() {
		menu.addMenuListener(this);
		Workbench.getSelectionManager().addPropertyChangeListener(SelectionManager.PROPERTY_SELECTED_PROJECT,
				selectionHandler);
		menu.setEnabled(Workbench.getSelectionManager().getSelectedProject() != null);
	}

	public JMenu getMenu() {
		return menu;
	}

	public void menuSelected(MenuEvent e) {
		// Clearing first keeps items from piling up across openings, and without a workspace the
		// menu stays empty.
		menu.removeAll();
		Workspace workspace = Workspace.getWorkspace();
		if (workspace == null) {
			return;
		}
		ButtonGroup group = new ButtonGroup();
		IProject selected = Workbench.getSelectionManager().getSelectedProject();
		for (int i = 0; i < workspace.getNumberOfProjects(); i++) {
			final IProject project = workspace.getProject(i);
			// The current project's item starts checked, matched by identity, and the ButtonGroup
			// keeps only one item checked.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(project.getName(), project == selected);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Workbench.getSelectionManager().setSelectedProject(project);
				}
			});
			group.add(item);
			menu.add(item);
		}
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}

	public void dispose() {
		menu.removeMenuListener(this);
		// The selection manager may be null by the time dispose runs.
		if (Workbench.getSelectionManager() != null) {
			Workbench.getSelectionManager().removePropertyChangeListener(SelectionManager.PROPERTY_SELECTED_PROJECT,
					selectionHandler);
		}
	}
}
