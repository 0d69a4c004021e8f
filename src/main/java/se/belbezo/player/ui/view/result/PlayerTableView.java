/*
 * Result view whose main view is a TableView, inheriting the result panel, layout and content
 * creation from AbstractPlayerResultView. The toolbar offers six table-creation actions from the
 * shared ActionRepository, then the table view's "open-in-excel" and "clone" actions and a help
 * action. The popup menu on the result view lists the same six creation actions, but in a
 * different order, so adding a table type means updating both lists.
 */
package se.belbezo.player.ui.view.result;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.table.TableView;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.resources.PlayerMessages;

/**
 * Creates a view for managing and displaying of result
 */
public class PlayerTableView extends AbstractPlayerResultView {
	public static final String ID = "player-result-tables"; //$NON-NLS-1$

	public PlayerTableView() {
		setIcon(Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/CreateTimeTable24.png"));
		setTitle(EcolegoLabels.TABLES);
		setDescription(PlayerMessages.getString("PlayerTableView.Description")); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IPopupMenuFactory createPopupMenuFactory() {
		return new PlayerTablePopupMenuFactory();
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
	public AbstractView createMainView() {
		return new TableView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Action[] createActions() {
		// The last two repository actions here are raw-data then correlation, while the popup puts
		// correlation before raw-data; "open-in-excel" and "clone" come from the TableView through
		// getAction and need createContent to have run.
		return new Action[] { ActionRepository.get("create-time-table"),
				ActionRepository.get("create-index-table"),
				ActionRepository.get("create-compare-table"),
				ActionRepository.get("create-statistics-table"),
				ActionRepository.get("create-raw-data-table"),
				ActionRepository.get("create-correlation-table"),
				getAction("open-in-excel"), getAction("clone"),
				new HelpAction(getClass()) };
	}

	@Override
	protected String getChartPanelTitle() {
		return EcolegoLabels.TABLES;
	}

	class PlayerTablePopupMenuFactory extends AbstractPopupMenuFactory {

		/**
		 * hitObject is ignored; the menu order is time, compare, index, statistics, correlation,
		 * raw data, which differs from the toolbar order of index then compare.
		 */
		public JPopupMenu createMenuImpl(Object hitObject) {
			JPopupMenu menu = ComponentFactory.createPopupMenu(""); //$NON-NLS-1$
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-time-table"))); //$NON-NLS-1$
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-compare-table")));
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-index-table")));
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-statistics-table")));
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-correlation-table")));
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-raw-data-table")));

			return menu;
		}

	}
}
