/*
 * Simulation settings editor that keeps a plain solver panel but replaces the general settings
 * panel with one laid out by its own form. PlayerGeneralSimulationSettingsPanel.buildView first
 * calls createComponents, then places the inherited fields in a grid under a simulation-time
 * separator and an outputs separator, and stores the built panel in view. The start and end time
 * rows each carry a value field and a unit label; the output section holds output options, the
 * time series panel, discrete time points and the lookup-table checkbox.
 */
package se.belbezo.player.ui.view.simulation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.settings.simulation.GeneralSimulationSettingsPanel;
import se.belbezo.ecolego.ui.workbench.editors.settings.simulation.SimulationSettingsEditor;
import se.belbezo.ecolego.ui.workbench.editors.settings.simulation.SolverSimulationSettingsPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.player.resources.PlayerMessages;

/**
 * Simulation settings editor tailored for ecolego player, using its own
 * layout of the general settings panel.
 */
public class PlayerSimulationSettingsEditor extends SimulationSettingsEditor {

	@Override
	protected SolverSimulationSettingsPanel createSolverPanel() {
		// Returns the solver panel class itself, with no player-specific subclass.
		return new SolverSimulationSettingsPanel();
	}

	@Override
	protected GeneralSimulationSettingsPanel createGeneralPanel() {
		return new PlayerGeneralSimulationSettingsPanel();
	}

	class PlayerGeneralSimulationSettingsPanel extends
			GeneralSimulationSettingsPanel {

		@Override
		protected void buildView() {
			// The components added below are read from inherited fields after this call, so it has
			// to come before any builder.add.
			createComponents();

			// Eleven columns: labels in column 1, fields in 3, unit labels in 5, with 7 to 11 used
			// only by spanning cells; a 9-column span from column 3 reaches column 11. Odd rows
			// hold content, even rows are 3dlu gaps, and row 16 grows to take spare height.
			FormLayout layout = new FormLayout(
					"60dlu,3dlu,50dlu,3dlu,60dlu,3dlu,pref,3dlu,80dlu,3dlu,pref:grow",
					"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,pref:grow");
			final PanelBuilder builder = new BelbezoPanelBuilder(layout);
			builder.setDefaultDialogBorder();
			CellConstraints cc = new CellConstraints();

			builder.addSeparator(PlayerMessages
					.getString("PlayerSimulationSettingsEditor.SimulationTimeSeparator"), //$NON-NLS-1$
					cc.xyw(1, 1, 11));
			builder.addLabel(SimulationSettings.SETTING_START_TIME.getName(),
					cc.xy(1, 3, "right,default"));
			builder.add(startTimeTF, cc.xy(3, 3));
			builder.add(startTimeUnitL, cc.xy(5, 3));

			builder.addLabel(SimulationSettings.SETTING_END_TIME.getName(),
					cc.xy(1, 5, "right,default"));
			builder.add(endTimeTF, cc.xy(3, 5));
			builder.add(endTimeUnitL, cc.xy(5, 5));

			builder.addSeparator(EcolegoLabels.OUTPUTS, cc.xyw(1, 7, 11));
			builder.addLabel(SimulationSettings.SETTING_OUTPUT_OPTIONS.getName(),
					cc.xy(1, 9, "right,default"));
			// The options combo box spans columns 3 to 5, the width of a field plus its unit
			// label.
			builder.add(outputOptionsCB, cc.xyw(3, 9, 3));

			// The label is top-aligned because the time series panel beside it fills a row that
			// can be taller than one line.
			builder.addLabel(EcolegoLabels.TIME_SERIES, cc.xy(1, 11, "right,top"));
			builder.add(timeSeriesP, cc.xyw(3, 11, 9, "f,f"));

			builder.addLabel(EcolegoLabels.DISCRETE_TIME_POINTS,
					cc.xy(1, 13, "right,default"));
			builder.add(discreteTimePointsTF, cc.xyw(3, 13, 9, "fill,top"));

			builder.addLabel(SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS.getName(),
					cc.xy(1, 15, "right,default"));
			builder.add(addLookupTableCB, cc.xyw(3, 15, 9, "fill,top"));

			// The built panel is stored in the inherited view field.
			view = builder.getPanel();
		}
	}
}
