package se.belbezo.ecolego.ui.workbench.views.history;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

/**
 * View showing the tracked changes of the project.
 * 
 */
public class HistoryView extends AbstractView {

	public static String TITLE = Labels.HISTORY;
	public static String ID = "History";

	private HistoryTablePanel historyP;

	/**
	 * Create new HistoryView.
	 */
	public HistoryView() {
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ErrorView16.png"));
		addAction(ActionRepository.get("track-changes"));
		// historyP is assigned in createContent, so this call relies on the superclass constructor
		// having already run it. A null old project makes the panel load whatever project is
		// currently selected.
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}

	/**
	 * Create content for this view.
	 * 
	 * @return created content.
	 */
	@Override
	public JComponent createContent() {
		historyP = new HistoryTablePanel();
		return historyP;
	}

	/**
	 * Receive notification that project changed.
	 * 
	 * @param oldProject
	 *            old project.
	 * @param newProject
	 *            new project.
	 */
	@Override
	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
		// The same project again is ignored, as it is in the panel.
		if (oldProject != newProject) {
			historyP.notifyProjectChanged(oldProject, newProject);
		}
	}

	@Override
	public int getInitSide() {
		return 4;
	}

	@Override
	public JComponent getViewComponent() {
		return null;
	}

}
