/*
 * Presents a report pane inside a player view. createContent builds a ReportPane, buildView
 * returns that pane's component, and createActions exposes the pane's own named actions followed
 * by a help action. Both buildView and createActions read reportP, so they depend on createContent
 * having run first. The constructor sets the icon, title and description, then passes the
 * currently selected project to notifyProjectChanged with a null old project.
 */
package se.belbezo.player.ui.view.report;

import javax.swing.Action;
import javax.swing.JComponent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.views.report.ReportPane;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.resources.PlayerMessages;
import se.belbezo.player.ui.PlayerWorkbench;
import se.belbezo.player.ui.view.AbstractPlayerView;

/**
 * View for displaying reports
 */
public class PlayerReportView extends AbstractPlayerView {
	public static final String ID = "player-report";
	/**
	 * Null until createContent assigns it.
	 */
	protected ReportPane reportP;

	public PlayerReportView() {
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Report24.png"));
		setTitle(EcolegoLabels.REPORTS);
		setDescription(PlayerMessages.getString("PlayerReportView.Description"));

		EcolegoProject newProject = PlayerWorkbench
				.getSelectionManager().getSelectedProject();
		// notifyProjectChanged has an empty body here, so this call has an effect only in a
		// subclass that overrides it.
		notifyProjectChanged(null, newProject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyProjectChanged(EcolegoProject oldProject,
			EcolegoProject newProject) {

	}

	@Override
    public Action[] createActions() {
		// Each entry is looked up by key in the pane's ActionMap, which returns null for a key it
		// does not hold, so the array order here is the order the actions are exposed in.
		return new Action[] { reportP.getActionMap().get("refresh-report"),
				reportP.getActionMap().get("navigate-back"),
				reportP.getActionMap().get("navigate-forward"),
				reportP.getActionMap().get("navigate-home"),
				reportP.getActionMap().get("save-report"),
				reportP.getActionMap().get("save-and-open-pdf-report"),
				reportP.getActionMap().get("print-browser"),
				reportP.getActionMap().get("edit-report-settings"),
				new HelpAction(getClass()) };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JComponent buildView() {
		return reportP.getView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createContent() {
		// Creates the pane that buildView and createActions read.
		reportP = new ReportPane();
	}

}
