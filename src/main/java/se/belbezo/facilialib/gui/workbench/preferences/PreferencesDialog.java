/*
 * A tabbed preferences dialog that gathers named PreferencesNodeView pages, one tab per page in
 * the order they were added. Subclasses override addViews to call addView. Each showing reads
 * every page's values. Confirming checks whether any page needs a restart, tells the user once if
 * so, and then stores every page, while cancel only hides the dialog.
 */
package se.belbezo.facilialib.gui.workbench.preferences;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class PreferencesDialog extends AbstractDialog {
	private JTabbedPane mainP;
	private Map<String, PreferencesNodeView> views;

	protected PreferencesDialog() {
		getDialog().setTitle(Labels.PREFERENCES);
	}

	public JPanel createView() {
		mainP = ComponentFactory.createTabbedPane();
		// The map is created here, just before addViews runs, so addView works only from within
		// addViews or later. A LinkedHashMap keeps the tab order equal to the insertion order.
		views = new LinkedHashMap<String, PreferencesNodeView>();

		addViews();
		for(String key : views.keySet()){
			mainP.addTab( key, views.get(key).buildPanel() );
		}
		
		JPanel content = ComponentFactory.createPanel(new BorderLayout(5, 5));
		content.add(mainP, BorderLayout.CENTER);

		return content;
	}

	@Override
	protected ConfirmPanel createConfirmPanel() {
		ConfirmPanel confirmPanel = ComponentFactory.createConfirmPanel(this);
		confirmPanel.addRightButton(ComponentFactory
				.createButton(new RevertToDefaultsAction()));
		return confirmPanel;
	}

	protected void addViews() {
	}

	public void addView(String name, PreferencesNodeView view) {
		// Reusing a name replaces the earlier view in the map.
		views.put(name, view);
	}

	protected void readValues() {
		for(String key : views.keySet()){
			views.get(key).readValues();
		}
	}

	protected void storeValues() {
		boolean restartRequired = false;
		for(String key : views.keySet()){
			// The non-short-circuit |= asks every view, and the note is shown before any value is
			// stored.
			restartRequired |= views.get(key).isRestartRequired();
		}
		if (restartRequired) {
			Dialogs
			.message(
					Labels.NOTE,
					String.format(BelbezoLibMessages
							.getString("PreferencesDialog.RestartMessage"), Resources
							.getApplicationName()));
		}
		for(String key : views.keySet()){
			views.get(key).storeValues();
		}
	}

	/**
	 * An empty name leaves the tab selection untouched, because setPage skips empty pages.
	 */
	protected String getDefaultPage() {
		return "";
	}

	public void showDialog() {
		showDialog(getDefaultPage());
	}

	public void showDialog(String page) {
		// Reading values before each showing refreshes every page through its readValues before it
		// becomes visible.
		init();
		setPage(page);
		getDialog().setVisible(true);
	}

	private void setPage(String page) {
		if (!StringUtil.isEmpty(page)) {
			mainP.setSelectedIndex(GUIUtil.getFirstIndexForTab(mainP, page));
		}
	}

	public void init() {
		readValues();
	}

	protected PreferencesDialog createDialog() {
		return new PreferencesDialog();
	}

	public void confirm() {
		storeValues();
		getDialog().setVisible(false);
	}

	public void cancel() {
		getDialog().setVisible(false);
	}

	/**
	 * Returns the PreferencesNodeView that is currently active
	 */
	public PreferencesNodeView getCurrentView() {
		// Tab titles are the map keys, so the selected tab's title finds its view.
		String tabName = mainP.getTitleAt(mainP.getSelectedIndex());
		return views.get(tabName);
	}

	private class RevertToDefaultsAction extends AbstractAction {
		public RevertToDefaultsAction() {
			super(Labels.DEFAULT);
		}

		public void actionPerformed(ActionEvent ae) {
			// Only the page on the visible tab is reverted.
			getCurrentView().revertToDefaults();
		}
	}
}
