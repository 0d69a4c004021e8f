/*
 * A player view for the project's lookup tables. The constructor sets its icon, title and
 * localized description, and the overrides hand the inherited data view its parts: a lookup-table
 * value panel, the player's filter panel, a help action, the list title, and the project's
 * LookupTable objects as list data.
 */
package se.belbezo.player.ui.view.timeseries;

import java.util.List;

import javax.swing.Action;

import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.LookupTableValuePanel;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.resources.PlayerMessages;
import se.belbezo.player.ui.view.parameter.AbstractPlayerDataView;
import se.belbezo.player.ui.view.parameter.PlayerDataFilterPanel;

/**
 * The project's lookup tables (time series), each edited in the lookup-table value panel.
 */
public class PlayerTimeSeriesView extends AbstractPlayerDataView {

	/**
	 * PlayerViewManager.isOpen compares getId() with a configured view id, so this value must
	 * match the id used for this view in the configuration.
	 */
	public static final String ID = "player-timeseries";

	public PlayerTimeSeriesView() {
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/TimeSeries24.png"));
		setTitle(EcolegoLabels.TIME_SERIES);
		// If the bundle lacks this key, PlayerMessages returns the key wrapped in '!' instead of
		// throwing.
		setDescription(PlayerMessages.getString("PlayerTimeSeriesView.Description"));
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public IValuePanel createValuePanel() {
		return new LookupTableValuePanel();
	}

	@Override
	protected AbstractFilterPanel createFilterPanel() {
		return new PlayerDataFilterPanel();
	}

	@Override
	public Action[] createActions() {
		// getClass() is the runtime class, so a subclass gets help for its own class.
		return new Action[] { new HelpAction(getClass()) };
	}

	@Override
	public String getListTitle() {
		return EcolegoLabels.TIME_SERIES;
	}

	@Override
	protected List<LookupTable> getData() {
		return getData(LookupTable.class);
	}
}
