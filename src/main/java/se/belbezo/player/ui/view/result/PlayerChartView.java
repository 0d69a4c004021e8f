/*
 * Result view whose main view is a ChartView, inheriting the result panel, layout and content
 * creation from AbstractPlayerResultView. Its toolbar actions are four chart-creation actions from
 * the shared ActionRepository, the chart view's "clone" action and a help action. The popup menu
 * on the result view offers the same four creation actions in the same order.
 */
package se.belbezo.player.ui.view.result;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.chart.ChartView;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.resources.PlayerMessages;

/**
 * View for creating and displaying result charts.
 */
public class PlayerChartView extends AbstractPlayerResultView {

	public static final String ID = "player-result-charts";

	/**
	 * Create new instance
	 */
	public PlayerChartView() {
		setIcon(Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/ChartView24.png"));
		setTitle(EcolegoLabels.CHARTS);
		setDescription(PlayerMessages.getString("PlayerChartView.Description")); //$NON-NLS-1$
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
		return new ChartView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Action[] createActions() {
		// getAction("clone") reads the ChartView's action map, so this relies on createContent
		// having created the chart view before actions are requested.
		return new Action[] { ActionRepository.get("create-time-chart"),
				ActionRepository.get("create-scatter-chart"),
				ActionRepository.get("create-histogram"),
				ActionRepository.get("create-tornado-chart"),
				getAction("clone"), new HelpAction(getClass()) };
	}

	@Override
	protected String getChartPanelTitle() {
		return EcolegoLabels.CHARTS;
	}

	/**
	 * Builds the result view's popup menu; hitObject is ignored, so the menu is the same whatever
	 * was clicked.
	 */
	class PlayerChartPopupMenuFactory extends AbstractPopupMenuFactory {

		public JPopupMenu createMenuImpl(Object hitObject) {
			// The popup carries an empty title string.
			JPopupMenu menu = ComponentFactory.createPopupMenu("");
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-time-chart")));
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-scatter-chart")));
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-histogram")));
			menu.add(ComponentFactory.createMenuItem(ActionRepository
					.get("create-tornado-chart")));
			return menu;
		}

	}

	@Override
	protected IPopupMenuFactory createPopupMenuFactory() {
		// A new factory is returned on each call; buildResultPanel calls this every time it builds
		// the panel.
		return new PlayerChartPopupMenuFactory();
	}

}
