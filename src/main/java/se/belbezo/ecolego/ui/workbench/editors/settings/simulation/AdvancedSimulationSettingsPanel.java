/*
 * Builds a Swing form of advanced simulation options and moves their values between that form and
 * a SimulationSettings object. The constructor creates every widget and lays them out once, so
 * getView returns a finished panel. readValues fills the first seven checkboxes and the timeout
 * field from the settings, and the other seven checkboxes from boolean preferences held by
 * Resources. storeValues writes the settings back, but saves those preferences only in debug mode,
 * which is also the only mode where their rows are shown. The optimized-lambda checkbox controls
 * whether the optimized-transport checkbox can be used.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.resources.Resources;

/**
 * Not a Swing component itself; callers embed the panel returned by getView.
 */
public class AdvancedSimulationSettingsPanel {

	/**
	 * Each checkbox mirrors one boolean option; where the option is a SimulationSettings entry,
	 * its tooltip is that setting's description.
	 */
	private JCheckBox useCacheCB;
	private JCheckBox useInternalCacheCB;
	private JCheckBox checkNaNCB;
	private JCheckBox displayStatsCB;
	private JCheckBox outputStatsCB;
	private SettingTextField timeOutTF;
	private JCheckBox haltOnErrorCB;
	private JCheckBox verboseCB;
	private JCheckBox friendlyNamesCB;
	/**
	 * While this is unchecked, optimizedTransportCB is disabled and unchecked.
	 */
	private JCheckBox optimizedLambdaCB;
	private JCheckBox optimizedTransportCB;
	private JCheckBox mergeTransfersCB;
	private JCheckBox inlineParametersCB;
	private JCheckBox inlineExpressionsCB;

	/**
	 * Outer panel with the dialog border, returned by getView; advancedP is the grid it wraps.
	 */
	private JPanel view;
	private JPanel advancedP;
	private JCheckBox reuseFunctionsCB;

	public AdvancedSimulationSettingsPanel() {
		// Every widget exists once the constructor returns, so readValues, storeValues and getView
		// can be called straight away.
		createContent();
	}

	private void createContent() {

		useCacheCB = ComponentFactory.createCheckBox();
		useCacheCB.setToolTipText(SimulationSettings.SETTING_USE_CACHE.getDescription());

		useInternalCacheCB = ComponentFactory.createCheckBox();
		useInternalCacheCB.setToolTipText(SimulationSettings.SETTING_USE_INTERNAL_CACHE.getDescription());

		reuseFunctionsCB = ComponentFactory.createCheckBox();
		reuseFunctionsCB.setToolTipText(SimulationSettings.SETTING_REUSE_FUNCTIONS.getDescription());

		haltOnErrorCB = ComponentFactory.createCheckBox();
		haltOnErrorCB.setToolTipText(SimulationSettings.SETTING_HALT_AT_ERROR.getDescription());

		// The timeout field is built from the setting itself, and storeValues reads its value back
		// as a Long.
		timeOutTF = ComponentFactory.createSettingTextField(SimulationSettings.SETTING_TIMEOUT);

		checkNaNCB = ComponentFactory.createCheckBox();
		checkNaNCB.setToolTipText(SimulationSettings.SETTING_ADD_CHECK_FOR_NAN.getDescription());
		displayStatsCB = ComponentFactory.createCheckBox();
		displayStatsCB.setToolTipText(SimulationSettings.SETTING_DISPLAY_STATS.getDescription());

		outputStatsCB = ComponentFactory.createCheckBox();
		outputStatsCB.setToolTipText(SimulationSettings.SETTING_OUTPUT_STATS.getDescription());

		verboseCB = ComponentFactory.createCheckBox();
		// Verbose and friendly-name options are not SimulationSettings entries, so their tooltips
		// come from the message bundle instead.
		verboseCB.setToolTipText(EcolegoMessages.getString("AdvancedSimulationSettingsPanel.VerboseDescription"));

		friendlyNamesCB = ComponentFactory.createCheckBox();
		friendlyNamesCB.setToolTipText(EcolegoMessages.getString("AdvancedSimulationSettingsPanel.FriendlyNamesSettingDescription"));
		optimizedLambdaCB = ComponentFactory.createCheckBox();
		// The listener reads optimizedTransportCB only when it fires, so that field must be
		// assigned before any selection change. Unchecking lambda disables transport and unchecks
		// it; checking lambda only re-enables transport and leaves it unchecked.
		optimizedLambdaCB.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				optimizedTransportCB.setEnabled(optimizedLambdaCB.isSelected());
				if (!optimizedLambdaCB.isSelected()) {
					optimizedTransportCB.setSelected(false);
				}
			}
		});
		optimizedLambdaCB.setToolTipText(EcolegoMessages.getString("AdvancedSimulationSettingsPanel.OptimizedLambdaSettingDescription"));
		optimizedTransportCB = ComponentFactory.createCheckBox();
		optimizedTransportCB.setToolTipText("Optimized transports");
		// Starts transport's enabled state in step with lambda, because the listener only reacts
		// to later changes.
		optimizedTransportCB.setEnabled(optimizedLambdaCB.isSelected());

		mergeTransfersCB = ComponentFactory.createCheckBox();
		mergeTransfersCB.setToolTipText("Merge transfers");

		inlineParametersCB = ComponentFactory.createCheckBox();
		inlineParametersCB.setToolTipText("Inline parameters");

		inlineExpressionsCB = ComponentFactory.createCheckBox();
		inlineExpressionsCB.setToolTipText("Inline expressions");

		view = buildPanel();
	}

	private JPanel buildPanel() {
		// A single row whose one cell spans all five columns and holds the advanced grid.
		final FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", "pref");
		final PanelBuilder builder = new BelbezoPanelBuilder(layout);
		final CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();
		advancedP = buildAdvancedSettingsPanel();
		builder.add(advancedP, cc.xyw(1, 1, 5));
		return builder.getPanel();
	}

	private JPanel buildAdvancedSettingsPanel() {
		FormLayout layout = null;
		// Debug mode needs 23 rows, which is 12 content rows with 11 gaps, to reach the seven
		// extra options at rows 11 to 23. Otherwise 9 rows cover the separator and the four shared
		// rows.
		if (ApplicationInfo.isDebug()) {
			// Two label and control pairs sit side by side in columns 1 to 3 and 5 to 7, with a
			// 10dlu gap between them. Column 9 is left for a unit label.
			layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 10dlu, right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow",
					"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
		} else {
			layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 10dlu, right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
		}
		final PanelBuilder builder = new BelbezoPanelBuilder(layout);
		final CellConstraints cc = new CellConstraints();
		builder.addSeparator(EcolegoLabels.ADVANCED, cc.xyw(1, 1, 9));
		builder.addLabel(SimulationSettings.SETTING_USE_CACHE.getName(), cc.xy(1, 3));
		builder.add(useCacheCB, cc.xy(3, 3));
		builder.addLabel(SimulationSettings.SETTING_TIMEOUT.getName(), cc.xy(5, 3));
		// "f,c" stretches the timeout field across its column and centres it vertically; the
		// seconds unit label follows in column 9.
		builder.add(timeOutTF, cc.xy(7, 3, "f,c"));
		builder.addLabel(Labels.SECONDS, cc.xy(9, 3));
		builder.addLabel(SimulationSettings.SETTING_USE_INTERNAL_CACHE.getName(), cc.xy(1, 5));
		builder.add(useInternalCacheCB, cc.xy(3, 5));
		builder.addLabel(SimulationSettings.SETTING_HALT_AT_ERROR.getName(), cc.xy(5, 5));
		builder.add(haltOnErrorCB, cc.xy(7, 5));
		builder.addLabel(SimulationSettings.SETTING_REUSE_FUNCTIONS.getName(), cc.xy(1, 7));
		builder.add(reuseFunctionsCB, cc.xy(3, 7));
		builder.addLabel(SimulationSettings.SETTING_DISPLAY_STATS.getName(), cc.xy(5, 7));
		builder.add(displayStatsCB, cc.xy(7, 7));
		builder.addLabel(SimulationSettings.SETTING_ADD_CHECK_FOR_NAN.getName(), cc.xy(1, 9));
		builder.add(checkNaNCB, cc.xy(3, 9));
		builder.addLabel(SimulationSettings.SETTING_OUTPUT_STATS.getName(), cc.xy(5, 9));
		builder.add(outputStatsCB, cc.xy(7, 9));

		// These rows exist only in the debug row spec, so this block must stay under the same
		// condition as that spec or the components will not fit the grid.
		if (ApplicationInfo.isDebug()) {
			builder.addLabel(EcolegoMessages.getString("AdvancedSimulationSettingsPanel.VerboseSetting"), cc.xy(1, 11));
			builder.add(verboseCB, cc.xy(3, 11));

			builder.addLabel(EcolegoMessages.getString("AdvancedSimulationSettingsPanel.FriendlyNamesSetting"), cc.xy(1, 13));
			builder.add(friendlyNamesCB, cc.xy(3, 13));

			builder.addLabel(EcolegoMessages.getString("AdvancedSimulationSettingsPanel.OptimizedLambdaSetting"), cc.xy(1, 15));
			builder.add(optimizedLambdaCB, cc.xy(3, 15));
			builder.addLabel("Optimized transports", cc.xy(1, 17));
			builder.add(optimizedTransportCB, cc.xy(3, 17));

			builder.addLabel("Merge transfers", cc.xy(1, 19));
			builder.add(mergeTransfersCB, cc.xy(3, 19));

			builder.addLabel("Inline parameters", cc.xy(1, 21));
			builder.add(inlineParametersCB, cc.xy(3, 21));

			builder.addLabel("Inline expressions", cc.xy(1, 23));
			builder.add(inlineExpressionsCB, cc.xy(3, 23));

		}

		return builder.getPanel();
	}

	public void readValues(final SimulationSettings settings) {
		// Options backed by SimulationSettings are read from the given settings object.
		useCacheCB.setSelected(settings.getSetting(SimulationSettings.SETTING_USE_CACHE).booleanValue());
		useInternalCacheCB.setSelected(settings.getSetting(SimulationSettings.SETTING_USE_INTERNAL_CACHE).booleanValue());
		reuseFunctionsCB.setSelected(settings.getSetting(SimulationSettings.SETTING_REUSE_FUNCTIONS).booleanValue());
		haltOnErrorCB.setSelected(settings.getSetting(SimulationSettings.SETTING_HALT_AT_ERROR).booleanValue());
		timeOutTF.setValue(settings.getSetting(SimulationSettings.SETTING_TIMEOUT));

		checkNaNCB.setSelected(settings.getSetting(SimulationSettings.SETTING_ADD_CHECK_FOR_NAN).booleanValue());
		displayStatsCB.setSelected(settings.getSetting(SimulationSettings.SETTING_DISPLAY_STATS).booleanValue());
		outputStatsCB.setSelected(settings.getSetting(SimulationSettings.SETTING_OUTPUT_STATS).booleanValue());
		// The seven debug options are read from preferences in every mode, even though their rows
		// appear only in debug layouts.
		verboseCB.setSelected(Resources.getBooleanPreference("simulation.verbose"));
		friendlyNamesCB.setSelected(Resources.getBooleanPreference("simulation.friendly-names"));
		// Lambda is set before transport, so the listener updates transport's enabled state before
		// transport's own value is applied.
		optimizedLambdaCB.setSelected(Resources.getBooleanPreference("simulation.optimized-lambda-equation"));
		optimizedTransportCB.setSelected(Resources.getBooleanPreference("simulation.optimized-transports"));

		mergeTransfersCB.setSelected(Resources.getBooleanPreference("simulation.merge-transfers"));
		inlineParametersCB.setSelected(Resources.getBooleanPreference("simulation.inline-parameters"));
		inlineExpressionsCB.setSelected(Resources.getBooleanPreference("simulation.inline-expressions"));
	}

	public void storeValues(final SimulationSettings settings) {
		settings.putSetting(SimulationSettings.SETTING_USE_CACHE, Boolean.valueOf(useCacheCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_USE_INTERNAL_CACHE, Boolean.valueOf(useInternalCacheCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_REUSE_FUNCTIONS, Boolean.valueOf(reuseFunctionsCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_HALT_AT_ERROR, Boolean.valueOf(haltOnErrorCB.isSelected()));
		// The cast requires the field's value to be a Long; any other type throws
		// ClassCastException here.
		settings.putSetting(SimulationSettings.SETTING_TIMEOUT, (Long) timeOutTF.getValue());

		settings.putSetting(SimulationSettings.SETTING_ADD_CHECK_FOR_NAN, Boolean.valueOf(checkNaNCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_DISPLAY_STATS, Boolean.valueOf(displayStatsCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_OUTPUT_STATS, Boolean.valueOf(outputStatsCB.isSelected()));

		// Outside debug mode these checkboxes are never shown, so the stored preferences are left
		// as they were.
		if (ApplicationInfo.isDebug()) {
			Resources.putBooleanPreference("simulation.verbose", verboseCB.isSelected());

			Resources.putBooleanPreference("simulation.friendly-names", friendlyNamesCB.isSelected());
			Resources.putBooleanPreference("simulation.optimized-lambda-equation", optimizedLambdaCB.isSelected());
			Resources.putBooleanPreference("simulation.optimized-transports", optimizedTransportCB.isSelected());

			Resources.putBooleanPreference("simulation.merge-transfers", mergeTransfersCB.isSelected());
			Resources.putBooleanPreference("simulation.inline-parameters", inlineParametersCB.isSelected());
			Resources.putBooleanPreference("simulation.inline-expressions", inlineExpressionsCB.isSelected());
		}

	}

	/**
	 * Returns the same panel instance on every call; it is built once in the constructor.
	 */
	public JPanel getView() {
		return view;
	}

}
