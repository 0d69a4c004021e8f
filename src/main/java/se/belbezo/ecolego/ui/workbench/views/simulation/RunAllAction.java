/*
 * Toolbar action that runs the selected project's simulation and shows a large icon matching the
 * simulation type and whether scenarios are on. createIcons composes six icons by painting small
 * badges over the 24-pixel run icon, and setSimulationType picks one of them. A run either passes
 * the enabled scenarios to SimulationManager or runs the project alone, and any failure is shown
 * in an exception dialog.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jdesktop.swingx.action.AbstractActionExt;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class RunAllAction extends AbstractActionExt {
	/**
	 * Precomposed large icons, one for each simulation type with and without scenarios, filled by
	 * createIcons.
	 */
	private Icon detIcon;
	private Icon detScenarioIcon;
	private Icon probScenarioIcon;
	private Icon probIcon;
	private Icon sensIcon;
	private Icon sensScenarioIcon;

	public RunAllAction() {
		ActionRepository.decorate(this, "RunAllAction");
		setEnabled(false);
		createIcons();
	}

	protected void createIcons() {
		Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/RunAll16.png");
		Icon l24 = Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/RunAll24.png");
		Icon scenario16 = Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/window/ScenarioView16.png");
		Icon prob16 = Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Probabilistic16.png");
		Icon sens16 = Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Sensitivity16.png");
		detIcon = l24;
		detScenarioIcon = createIcon(l24, null, scenario16);
		probIcon = createIcon(l24, prob16, null);
		probScenarioIcon = createIcon(l24, prob16, scenario16);
		sensIcon = createIcon(l24, sens16, null);
		sensScenarioIcon = createIcon(l24, sens16, scenario16);
	}

	/**
	 * Draws onto a square ARGB image as wide as l24. The base is shifted 4 pixels left, the type
	 * badge goes at (8,0) and the scenario badge at (8,8). With a 24-pixel base and 16-pixel
	 * badges, the two badges overlap on rows 8 to 15, and the scenario badge is drawn on top. A
	 * null badge is skipped.
	 */
	private Icon createIcon(Icon l24, Icon type, Icon scenario) {
		int size = l24.getIconWidth();
		BufferedImage image = new BufferedImage(size, size,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		l24.paintIcon(null, g, -4, 0);
		if (type != null)
			type.paintIcon(null, g, 8, 0);
		if (scenario != null)
			scenario.paintIcon(null, g, 8, 8);
		// Releases the graphics context before the finished image is wrapped as an icon.
		g.dispose();
		return new ImageIcon(image);
	}

	/**
	 * Catching Throwable means any failure, including a missing project or model, ends in an error
	 * dialog rather than leaving the event handler.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			final EcolegoProject p = (EcolegoProject) Workbench
					.getSelectionManager().getSelectedProject();
			List<Scenario> scenarios = new ArrayList<Scenario>();
			// In scenario mode only enabled scenarios are passed, in the scenario model's
			// iteration order. If none is enabled, the empty list is still passed.
			if (p.getDataModel().getSimulationSettings().isScenarios()) {
				for (final Scenario scenario : p.getDataModel()
						.getScenarioModel()) {
					if (scenario.isEnabled())
						scenarios.add(scenario);
				}

				SimulationManager.getInstance().run(p, scenarios);
			} else {

				SimulationManager.getInstance().run(p);
			}

		} catch (Throwable e) {
			Dialogs.exception(e);
		}
	}

	/**
	 * Chooses from the icons built earlier, and a type outside the three cases leaves icon null.
	 * createIcons then rebuilds all six fields, and the chosen icon is stored under the
	 * "___LargeIcon___" key.
	 */
	public void setSimulationType(SimulationSettings.SimulationType simulationType, boolean scenarios) {
		Icon icon = null;
		switch (simulationType) {
		case DETERMINISTIC:
			icon = scenarios ? detScenarioIcon : detIcon;
			break;
		case PROBABILISTIC:
			icon = scenarios ? probScenarioIcon : probIcon;
			break;
		case SENSITIVITY_ANALYSIS:
			icon = scenarios ? sensScenarioIcon : sensIcon;
			break;
		default:
			break;
		}
		createIcons();
		putValue("___LargeIcon___", icon);
	}
}
