package se.belbezo.newdb.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.newdb.gui.view.definitions.DatabaseDefinitionView;
import se.belbezo.newdb.gui.view.exports.DatabaseExportView;
import se.belbezo.newdb.gui.view.history.DatabaseHistoryView;
import se.belbezo.newdb.gui.view.indexlists.DatabaseIndexListView;
import se.belbezo.newdb.gui.view.review.DatabaseReviewView;
import se.belbezo.newdb.gui.view.values.DatabaseValuesView;

/**
 * The window of the parameter database: the login and project bar above one tab per view
 * (values, definitions, index lists, review, history, export). There is one window, created on
 * first use; closing it only hides it.
 */
@SuppressWarnings("serial")
public class DatabaseWorkbench extends JFrame {

	private static DatabaseWorkbench workbench;

	private final JTabbedPane tabs = new JTabbedPane();

	private final DatabaseValuesView valuesView = new DatabaseValuesView();

	private final DatabaseDefinitionView definitionView = new DatabaseDefinitionView();

	private final DatabaseIndexListView indexListView = new DatabaseIndexListView();

	private final DatabaseReviewView reviewView = new DatabaseReviewView();

	private final DatabaseHistoryView historyView = new DatabaseHistoryView();

	private final DatabaseExportView exportView = new DatabaseExportView();

	/**
	 * Shows the window, creating it on the first call.
	 */
	public static synchronized DatabaseWorkbench getWorkbench() {
		if (workbench == null)
			workbench = new DatabaseWorkbench();
		workbench.setVisible(true);
		workbench.toFront();
		return workbench;
	}

	private DatabaseWorkbench() {
		super(Labels.DATABASE);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		for (AbstractWorkbenchView view : new AbstractWorkbenchView[] { valuesView, definitionView, indexListView, reviewView, historyView, exportView })
			tabs.addTab(view.getTitle(), view.getIcon(), view.getViewComponent());
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				notifyAboutToShow(tabs.getSelectedIndex());
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				notifyAboutToShow(tabs.getSelectedIndex());
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new DatabaseLoginPanel().getView(), BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		setSize(1000, 700);
		setLocationRelativeTo(null);
	}

	private void notifyAboutToShow(int tab) {
		switch (tab) {
		case 0:
			valuesView.notifyAboutToShow();
			break;
		case 1:
			definitionView.notifyAboutToShow();
			break;
		case 2:
			indexListView.notifyAboutToShow();
			break;
		case 4:
			historyView.notifyAboutToShow();
			break;
		case 5:
			exportView.notifyAboutToShow();
			break;
		default:
			break;
		}
	}
}
