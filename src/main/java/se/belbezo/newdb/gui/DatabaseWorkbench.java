package se.belbezo.newdb.gui;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.facilialib.gui.workbench.IEditorManager;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.gui.view.definitions.DatabaseDefinitionView;
import se.belbezo.newdb.gui.view.exports.DatabaseExportView;
import se.belbezo.newdb.gui.view.history.DatabaseHistoryView;
import se.belbezo.newdb.gui.view.indexlists.DatabaseIndexListView;
import se.belbezo.newdb.gui.view.review.DatabaseReviewView;
import se.belbezo.newdb.gui.view.values.DatabaseValuesView;

/**
 * The workbench of the stand-alone parameter database program: the login and project bar above
 * one tab per view (values, definitions, index lists, review, history, export), editing through
 * the {@link DatabaseEditorManager}. There is one, created on first use; closing it exits.
 */
@SuppressWarnings("serial")
public class DatabaseWorkbench extends Workbench {

	/**
	 * Shows the workbench, creating it on the first call.
	 */
	public static synchronized DatabaseWorkbench getWorkbench() {
		if (!(workbench instanceof DatabaseWorkbench))
			new DatabaseWorkbench();
		workbench.bringToForeground();
		return (DatabaseWorkbench) workbench;
	}

	@Override
	protected IEditorManager createEditorManager() {
		return new DatabaseEditorManager();
	}

	@Override
	public String createTitle() {
		return Labels.DATABASE;
	}

	@Override
	protected void configureViews() {
		final JTabbedPane tabs = new JTabbedPane();
		final AbstractWorkbenchView[] views = { new DatabaseValuesView(), new DatabaseDefinitionView(), new DatabaseIndexListView(),
				new DatabaseReviewView(), new DatabaseHistoryView(), new DatabaseExportView() };
		for (AbstractWorkbenchView view : views)
			tabs.addTab(view.getTitle(), view.getIcon(), view.getViewComponent());
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				views[tabs.getSelectedIndex()].notifyAboutToShow();
			}
		});
		add(new DatabaseLoginPanel().getView(), BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
		views[0].notifyAboutToShow();
	}
}
