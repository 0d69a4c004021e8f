/*
 * Base view that shows each item of a project's listenable list as one tab in a JideTabbedPane,
 * each tab holding a panel that the subclass builds. Switching projects clears all tabs, rebuilds
 * them from the new project's list and moves the property listener onto that list. From then on
 * that listener keeps the tabs in step with inserts, removals, replacements and renames. Tab
 * indices follow list indices, and the first tab can be neither closed nor deleted. The create,
 * edit, delete and close-all actions are enabled from the tab count and from whether a list is
 * loaded.
 */
package se.belbezo.ecolego.ui.workbench.views;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.facilialib.util.StringUtil;

public abstract class AbstractTabbedView<V extends IDataObject> extends AbstractView {

	public static final String ACTION_CLOSE_ALL = "close-all";

	private JideTabbedPane tabbedPane;

	/**
	 * A single listener instance, so that the same object can be removed from the old project's
	 * list when the project changes.
	 */
	private final PropertyChangeListener addRemoveHandler = new AddRemoveHandler();

	/**
	 * List of the current project, or null when no project is loaded; edit and delete index into
	 * it with the selected tab index.
	 */
	private IListenableList<V> model;

	private JPopupMenu menu;

	/**
	 * validateActions and notifyProjectChanged both read tabbedPane, so the content must already
	 * exist when this constructor runs.
	 */
	public AbstractTabbedView(String id, String name, Icon icon) {
		super(id, name, icon);
		addTitleBarActions();
		validateActions();
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}

	protected void addTitleBarActions() {
		addAction(getActionMap().get("create"));
		addAction(getActionMap().get("edit"));
		addAction(getActionMap().get("delete"));
	}

	public int getInitSide() {
		return 0;
	}

	protected void createActions() {
		super.createActions();
		getActionMap().put(ACTION_CLOSE_ALL, new CloseAllAction());
	}

	public JComponent getViewComponent() {
		return null;
	}

	public abstract IListenableList<V> getModel(EcolegoProject p);

	/**
	 * The selection is cleared, then tabs are removed from the last index down, so each index is
	 * still valid when reached; with 3 tabs the calls are handleRemove(2), (1), (0).
	 */
	public void notifyProjectChanged(EcolegoProject old, EcolegoProject newProject) {
		if (old != newProject) {
			int tabCount = tabbedPane.getTabCount();
			tabbedPane.setSelectedIndex(-1);
			while (tabCount-- > 0) {
				handleRemove(tabCount);
			}

			if (old != null) {
				getModel(old).removePropertyChangeListener(addRemoveHandler);
				model = null;
			}

			if (newProject != null) {
				model = getModel(newProject);
				// Tabs are added in list order, so tab i shows item i, and only then is the
				// listener attached.
				for (int i = 0; i < model.size(); i++) {
					handleAdded(i, model.get(i));
				}
				model.addPropertyChangeListener(addRemoveHandler);
			}
			validateActions();
		}
	}

	/**
	 * The tab title is the item's name, or its type name when the name is empty; the new tab is
	 * selected, and only tabs after the first get a close button.
	 */
	protected void handleAdded(int index, V chart) {
		String name = chart.getName();
		if (StringUtil.isEmpty(name)) {
			name = DataObjectFactory.getTypeName(chart.getClass());
		}
		tabbedPane.insertTab(name, null, createPanel(chart), null, index);
		tabbedPane.setSelectedIndex(index);

		if (index > 0) {
			tabbedPane.setTabClosableAt(index, true);
		} else {
			tabbedPane.setTabClosableAt(index, false);
		}

	}

	/**
	 * Disposes the container's view component and releases its controls panel before removing the
	 * tab, then empties the container.
	 */
	private void handleRemove(int index) {
		TabbedPaneViewContainer component = (TabbedPaneViewContainer) tabbedPane.getComponentAt(index);
		disposeViewComponent(component.getViewComponent());
		disposeControlsPanel(component.getControlsPanel());
		tabbedPane.removeTabAt(index);
		component.removeAll();
	}

	protected abstract Component createPanel(V chart);

	protected void disposeViewComponent(Component c) {

	}

	protected void disposeControlsPanel(IControlsPanel c) {
		if (c != null) {
			c.release();
		}
	}

	protected JPopupMenu createMenu() {
		JPopupMenu menu = ComponentFactory.createPopupMenu();
		menu.add(getActionMap().get("create"));
		menu.add(getActionMap().get("edit"));
		menu.add(getActionMap().get("delete"));
		return menu;
	}

	public JPopupMenu getPopupMenu() {
		return menu;
	}

	/**
	 * Flat button with no border, rollover, fill or focus, placed after the tabs to trigger
	 * close-all.
	 */
	public class CloseAllButton extends JButton implements UIResource {

		public CloseAllButton(Action action) {
			super(action);
			setBorderPainted(false);
			setRolloverEnabled(false);
			setContentAreaFilled(false);
			setBorder(BorderFactory.createEmptyBorder());
			setFocusable(false);
		}

	}

	/**
	 * Starts disabled; validateActions enables it once two or more tabs exist.
	 */
	public class CloseAllAction extends AbstractAction {

		public CloseAllAction() {
			super(Labels.CLOSE_ALL);
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			deleteAll();
		}

	}

	/**
	 * Used as the close action of the tab close buttons, so it goes through delete with the same
	 * confirmation and the same first-tab rule.
	 */
	public class CloseAction extends AbstractAction {

		public CloseAction() {
			super(Labels.CLOSE);
		}

		public void actionPerformed(ActionEvent e) {
			delete();
		}

	}

	/**
	 * Builds the tabbed pane with a change listener that revalidates actions on tab changes, close
	 * buttons wired to CloseAction, a double-click handler, the close-all button and the popup
	 * menu, then adds the optional controls panel at the bottom.
	 */
	public JComponent createContent() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		tabbedPane = new JideTabbedPane();
		tabbedPane.scrollSelectedTabToVisible(true);
		tabbedPane.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				validateActions();
			}
		});
		tabbedPane.setShowCloseButtonOnSelectedTab(true);
		tabbedPane.setCloseAction(new CloseAction());
		tabbedPane.addMouseListener(new DoubleClickHandler(this));
		tabbedPane.setShowCloseButton(true);
		tabbedPane.setShowCloseButtonOnTab(true);
		tabbedPane.setTabTrailingComponent(new CloseAllButton(getActionMap().get(ACTION_CLOSE_ALL)));
		menu = createMenu();
		tabbedPane.setComponentPopupMenu(menu);

		panel.add(tabbedPane);

		JPanel controlsPanel = createControlsPanel();
		if (controlsPanel != null) {
			panel.add(controlsPanel, BorderLayout.SOUTH);
		}

		return panel;
	}

	public JPanel createControlsPanel() {
		return null;
	}

	private class AddRemoveHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			// List events: an add inserts a tab, a removal drops one, and any other change is
			// treated as a replacement, removing and re-adding the tab at the same index. The cast
			// expects every event from the list to be indexed.
			if (evt.getSource() instanceof DataObjectModel) {
				IndexedPropertyChangeEvent ie = (IndexedPropertyChangeEvent) evt;
				if (EventUtil.isAdded(evt)) {
					handleAdded(ie.getIndex(), (V) evt.getNewValue());
				} else if (EventUtil.isRemoved(evt)) {
					handleRemove(ie.getIndex());
				} else {
					handleRemove(ie.getIndex());
					handleAdded(ie.getIndex(), (V) evt.getNewValue());
				}
				validateActions();
			} else if (evt.getSource() instanceof IDataObject) {
				if ("name".equals(evt.getPropertyName())) {
					String oldName = (String) evt.getOldValue();
					if (StringUtil.isEmpty(oldName)) {
						oldName = DataObjectFactory.getTypeName(((IDataObject) evt.getSource()).getClass());
					}
					GUIUtil.renameTab(tabbedPane, oldName, (String) evt.getNewValue());
				}
			}
		}
	}

	public Component getComponent(String tabName) {
		int index = tabbedPane.indexOfTab(tabName);
		if (index != -1) {
			JPanel panel = (JPanel) tabbedPane.getComponentAt(index);
			return panel.getComponent(0);
		}
		return null;
	}

	public void edit() {
		int i = tabbedPane.getSelectedIndex();
		if (i != -1) {
			// Relies on the tab index matching the list index to pick the item to edit.
			V chart = model.get(i);
			EcolegoWorkbench.getEditorManager().editValue(EcolegoWorkbench.getSelectionManager().getPresentationModel(), chart);
		}
	}

	public void delete() {
		int i = tabbedPane.getSelectedIndex();
		// The first tab cannot be removed.
		if (i > 0 && EcolegoDialogs.showConfirmRemove(this, tabbedPane.getDisplayTitleAt(i))) {
			model.remove(i);
		}
	}

	private void deleteAll() {
		if (tabbedPane.getTabCount() > 1 && EcolegoDialogs.showConfirmRemove(this, "all tabs")) {
			// Removes items from the end down to index 1 and keeps index 0; with a size of 4 it
			// removes 3, then 2, then 1.
			for (int i = model.size() - 1; i > 0; i--) {
				model.remove(i);
			}
		}
	}

	/**
	 * With one tab, edit and delete are enabled but close-all is not; create needs only a loaded
	 * list, even when there are no tabs.
	 */
	protected void validateActions() {
		boolean chartsAvailable = tabbedPane.getTabCount() > 0;
		boolean severalChartsAvailable = tabbedPane.getTabCount() > 1;
		boolean modelAvailable = model != null;
		ActionMap actionMap = getActionMap();
		actionMap.get("create").setEnabled(modelAvailable);
		actionMap.get("edit").setEnabled(chartsAvailable);
		actionMap.get("delete").setEnabled(chartsAvailable);
		actionMap.get(ACTION_CLOSE_ALL).setEnabled(severalChartsAvailable);
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

}
