/*
 * Lists the project's GeneralVariable entries as options, with the player filter panel and a help
 * action, and edits the chosen entry in a PlayerOptionValuePanel.
 */
package se.belbezo.player.ui.view.option;

import java.util.List;

import javax.swing.Action;

import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.resources.PlayerMessages;
import se.belbezo.player.ui.view.parameter.AbstractPlayerDataView;
import se.belbezo.player.ui.view.parameter.PlayerDataFilterPanel;

public class PlayerOptionView extends AbstractPlayerDataView {
	
	/**
	 * Returned by getId to identify this view.
	 */
	public static final String ID = "player-option";

	public PlayerOptionView() {
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Option24.png"));
		setTitle(EcolegoLabels.OPTIONS);
		setDescription(PlayerMessages.getString("PlayerOptionView.Description"));
	}
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public IValuePanel createValuePanel() {
		// A new panel is built on each call.
		return new PlayerOptionValuePanel();
	}

	@Override
	protected AbstractFilterPanel createFilterPanel() {
		return new PlayerDataFilterPanel();
	}

	@Override
	public Action[] createActions() {
		return new Action[] {
				new HelpAction(getClass())
			};
	}

	@Override
	public String getListTitle() {
		return EcolegoLabels.OPTIONS;
	}

	@Override
	protected List<GeneralVariable> getData() {
		// Hands the inherited getData the GeneralVariable class, so only that type is listed.
		return getData(GeneralVariable.class);
	}

}
