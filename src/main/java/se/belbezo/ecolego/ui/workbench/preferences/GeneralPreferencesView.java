/*
 * Builds the general preferences page, covering language, look and feel, link colouring, name
 * display, table number format and tooltip behaviour, all backed by the Resources preference
 * store. The constructor creates every control once. readValues or revertToDefaults then fill
 * those controls, buildPanel lays them out, and storeValues writes them back and also pushes the
 * format, link-highlight and tooltip settings into the running program. isRestartRequired compares
 * the locale, look and feel and full-name choice on screen with what is now in effect. Change
 * listeners keep each slider's label beside it in step with the slider value.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ScientificCellRenderer;
import se.belbezo.ecolego.ui.workbench.views.AbstractTableView;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class GeneralPreferencesView implements PreferencesNodeView {
	
	private JComboBox localeCB;
	private JComboBox formatCB;
	private BoundedIntegerTextField noDigitsTF;
	private JCheckBox colorizeLinksCB;
	private JCheckBox displayFullNameCB;
	private JCheckBox autoPackCB;
	private JComboBox lookAndFeelCB;
	private JLabel toolTipDetailLevelL;
	private JLabel toolTipTimeOutL;
	private JLabel toolTipInitialDelayL;
	private JSlider toolTipDetailLevelS;
	private JSlider toolTipTimeOutS;
	private JSlider toolTipInitialDelayS;
	
	/**
	 * Tooltip detail levels whose ordinals 0, 1 and 2 match the detail-level slider range and the
	 * integer stored under "general.tool-tip-detail-level". Each level carries a localized
	 * description that is used as a tooltip.
	 */
	public enum DetailLevel {
		None(EcolegoMessages.getString("GeneralPreferencesView.ShowNoTooltipOption")), //$NON-NLS-1$
		Brief(EcolegoMessages.getString("GeneralPreferencesView.ShowOnlyNameAndTypeTooltipOption")), //$NON-NLS-1$
		Detailed(EcolegoMessages.getString("GeneralPreferencesView.ShowFullTooltipOption")); //$NON-NLS-1$
		String toolTip;
		DetailLevel( String toolTip ) {
			this.toolTip = toolTip;
		}
		
		/**
		 * Maps a slider value back to its level, and any value outside 0..2 gives null. Callers
		 * dereference the result straight away, so the slider must stay within 0..2.
		 */
		public static DetailLevel get( int ordinal ) {
			switch( ordinal ) {
			case 0:
				return None;
			case 1:
				return Brief;
			case 2:
				return Detailed;
			default:
				return null;
			}
		}
		
		public String getToolTip() {
			return toolTip;
		}
	}
	
	public GeneralPreferencesView() {
		createContent();
	}

	/**
	 * Called only from the constructor. Every field must be assigned here before readValues,
	 * storeValues, isRestartRequired or buildPanel use it.
	 */
	private void createContent() {
		// The combo holds Locale objects. The renderer shows each locale's language in that
		// language itself, so German is listed as "Deutsch" whatever the current locale is.
		localeCB = ComponentFactory.createComboBox(Resources.getAvailableLocales().toArray());
		localeCB.setRenderer(new DefaultListRenderer(new StringValue() {
			public String getString(Object value) {
				return ((Locale)value).getDisplayLanguage((Locale)value);
			}
		}));
		localeCB.setToolTipText(EcolegoMessages.getString("GeneralPreferencesView.LanguageDescription")); //$NON-NLS-1$
		colorizeLinksCB = ComponentFactory.createCheckBox();
		colorizeLinksCB.setToolTipText(EcolegoMessages.getString("GeneralPreferencesView.ColorizeLinksDescription")); //$NON-NLS-1$
		displayFullNameCB = ComponentFactory.createCheckBox();
		displayFullNameCB.setToolTipText(EcolegoMessages.getString("GeneralPreferencesView.DisplayFullNameDescription")); //$NON-NLS-1$
		autoPackCB = ComponentFactory.createCheckBox();
		autoPackCB.setToolTipText(EcolegoMessages.getString("GeneralPreferencesView.AutoPackDescription")); //$NON-NLS-1$
		// Index 0 is scientific and index 1 is decimal. readValues, revertToDefaults and
		// storeValues all select or test by these indexes, so the order must not change.
		formatCB = ComponentFactory.createComboBox(new String[]{EcolegoLabels.SCIENTIFIC, EcolegoLabels.DECIMAL});
		// Digit count is bounded to 0..20 and is stored unchanged as "general.no-digits".
		noDigitsTF = EcolegoComponentFactory.createBoundedIntegerTextField(0,20);
		noDigitsTF.setColumns(3);
		toolTipDetailLevelL = ComponentFactory.createLabel();
		// With range 0..2, tick spacing 1 and snapping, the thumb can only rest on the three
		// DetailLevel ordinals. The empty tooltip is replaced below once a level is known.
		toolTipDetailLevelS = createSlider(0,2,1,""); //$NON-NLS-1$
		toolTipDetailLevelS.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int value = toolTipDetailLevelS.getValue();
				DetailLevel level = DetailLevel.get(value);
				toolTipDetailLevelL.setText(level.name());
				toolTipDetailLevelL.setToolTipText(level.getToolTip());
				toolTipDetailLevelS.setToolTipText(level.getToolTip());
			}
		});
		// The listener reacts only to later changes, so the label text and both tooltips are set
		// here from the slider's starting value.
		DetailLevel initialLevel = DetailLevel.get(toolTipDetailLevelS.getValue());
		toolTipDetailLevelL.setText(initialLevel.name());
		toolTipDetailLevelL.setToolTipText(initialLevel.getToolTip());
		toolTipDetailLevelS.setToolTipText(initialLevel.getToolTip());
		toolTipTimeOutL = ComponentFactory.createLabel(EcolegoMessages.getString("GeneralPreferencesView.NoSecondsLabel")); //$NON-NLS-1$
		toolTipTimeOutS = createSlider(0,60,1,EcolegoMessages.getString("GeneralPreferencesView.TimeOutDescription")); //$NON-NLS-1$
		toolTipTimeOutS.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int value = toolTipTimeOutS.getValue();
				// A value of 0 shows the no-time-out text. Any other value is formatted into the
				// localized seconds pattern, so 5 fills the pattern with 5.
				toolTipTimeOutL.setText(value > 0 ? String.format(EcolegoMessages.getString("GeneralPreferencesView.NumberOfSecondsLabel"),value) : EcolegoMessages.getString("GeneralPreferencesView.NoTimeOutLabel")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		// The starting text is formatted from the slider's current value with the seconds pattern.
		// The zero-specific text appears only once the listener fires.
		toolTipTimeOutL.setText(String.format(EcolegoMessages.getString("GeneralPreferencesView.NumberOfSecondsLabel"),toolTipTimeOutS.getValue())); //$NON-NLS-1$
		toolTipInitialDelayL = ComponentFactory.createLabel(EcolegoMessages.getString("GeneralPreferencesView.NoSecondsLabel")); //$NON-NLS-1$
		toolTipInitialDelayS = createSlider(0,60,1,EcolegoMessages.getString("GeneralPreferencesView.InitialDelayDescription")); //$NON-NLS-1$
		toolTipInitialDelayS.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int value = toolTipInitialDelayS.getValue();
				toolTipInitialDelayL.setText(value > 0 ? String.format(EcolegoMessages.getString("GeneralPreferencesView.NumberOfSecondsLabel"),value) : EcolegoMessages.getString("GeneralPreferencesView.NoDelayLabel")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		toolTipInitialDelayL.setText(String.format(EcolegoMessages.getString("GeneralPreferencesView.NumberOfSecondsLabel"),toolTipInitialDelayS.getValue())); //$NON-NLS-1$
		// The items are the LookAndFeelInfo entries from EcolegoDefaults. readValues and
		// revertToDefaults select by the object getInfo returns, and a non-editable combo ignores
		// an item that is not among its entries.
		lookAndFeelCB = ComponentFactory.createComboBox((Object[])EcolegoDefaults.getAvailableLookAndFeelInfos());
		lookAndFeelCB.setToolTipText(
				String.format(EcolegoMessages.getString("GeneralPreferencesView.LookAndFeelDescription"),Resources.getApplicationName())); //$NON-NLS-1$
	}
	
	/**
	 * Minor ticks fall every tickSpacing and the major spacing equals the whole span, so the only
	 * major ticks are the two ends. For 0..60 with spacing 1 that gives majors at 0 and 60 and a
	 * minor tick every second. Snapping keeps values on whole ticks.
	 */
	private JSlider createSlider( int min, int max, int tickSpacing, String toolTip ) {
		JSlider slider = ComponentFactory.createSlider( min, max);
		slider.setMinorTickSpacing(tickSpacing);
		slider.setMajorTickSpacing(max-min);
		slider.setSnapToTicks(true);
		slider.setPaintTicks(true);
		slider.setToolTipText(toolTip);
		return slider;
	}
	/**
	 * The locale comes from the JVM default, not from a stored preference. The look and feel is
	 * found by the class name stored under "general.look-and-feel".
	 */
	public void readValues() {
    	Locale locale = Locale.getDefault();
    	localeCB.setSelectedItem(locale);
    	String name = Resources.getStringPreference("general.look-and-feel"); //$NON-NLS-1$
    	EcolegoDefaults.LookAndFeelInfo info = EcolegoDefaults.getInstance().getInfo(name);
    	lookAndFeelCB.setSelectedItem(info);
    	
		colorizeLinksCB.setSelected(Resources.getBooleanPreference("general.colorize-links")); //$NON-NLS-1$
		displayFullNameCB.setSelected(Resources.getBooleanPreference("general.use-full-name")); //$NON-NLS-1$
		autoPackCB.setSelected(Resources.getBooleanPreference("general.auto-pack")); //$NON-NLS-1$
		// When setValue changes a slider's value it fires the listeners above, which refresh the
		// label next to it.
		toolTipDetailLevelS.setValue(Resources.getIntPreference("general.tool-tip-detail-level")); //$NON-NLS-1$
		toolTipInitialDelayS.setValue(Resources.getIntPreference("general.tool-tip-initial-delay")); //$NON-NLS-1$
		toolTipTimeOutS.setValue(Resources.getIntPreference("general.tool-tip-time-out")); //$NON-NLS-1$
		String pattern = Resources.getStringPreference("general.pattern"); //$NON-NLS-1$
		Integer digits = Resources.getIntPreference("general.no-digits"); //$NON-NLS-1$
		// The format choice is inferred from the stored pattern. "0.E0" contains "E" and selects
		// scientific (index 0), while "0.0" selects decimal (index 1).
		if (pattern.contains("E")) { //$NON-NLS-1$
			formatCB.setSelectedIndex(0);
		} else {
			formatCB.setSelectedIndex(1);
		}
		noDigitsTF.setValue(digits);

	}

	/**
	 * Only changes the controls, and nothing is persisted until storeValues runs. The locale is
	 * reset to English directly, not from a stored default.
	 */
	public void revertToDefaults() {
		localeCB.setSelectedItem(Locale.ENGLISH);
    	String name = Resources.getDefaultString("general.look-and-feel"); //$NON-NLS-1$
    	EcolegoDefaults.LookAndFeelInfo info = EcolegoDefaults.getInstance().getInfo(name);
    	lookAndFeelCB.setSelectedItem(info);
		String pattern = Resources.getDefaultString("general.pattern"); //$NON-NLS-1$
		Integer digits = Resources.getDefaultInt("general.no-digits"); //$NON-NLS-1$
		if (pattern.contains("E")) { //$NON-NLS-1$
			formatCB.setSelectedIndex(0);
		} else {
			formatCB.setSelectedIndex(1);
		}
		noDigitsTF.setValue(digits);
		colorizeLinksCB.setSelected(Resources.getDefaultBoolean("general.colorize-links")); //$NON-NLS-1$
		displayFullNameCB.setSelected(Resources.getDefaultBoolean("general.use-full-name")); //$NON-NLS-1$
		autoPackCB.setSelected(Resources.getDefaultBoolean("general.auto-pack")); //$NON-NLS-1$
		toolTipDetailLevelS.setValue(Resources.getDefaultInt("general.tool-tip-detail-level")); //$NON-NLS-1$
		toolTipInitialDelayS.setValue(Resources.getDefaultInt("general.tool-tip-initial-delay")); //$NON-NLS-1$
		toolTipTimeOutS.setValue(Resources.getDefaultInt("general.tool-tip-time-out")); //$NON-NLS-1$
		 
	}

    /**
     * Returns true as soon as one of three checks differs from what is active: the selected locale
     * against Resources.getLocale(), the selected look and feel class against the installed
     * UIManager one, and the full-name box against the stored preference. Because storeValues sets
     * the locale and writes the full-name preference, this must be asked before storeValues to see
     * the pending change.
     */
    public boolean isRestartRequired() {
    	// Assumes a locale is selected, since a null selection would fail on equals.
    	Locale locale = (Locale)localeCB.getSelectedItem();
    	if (!locale.equals(Resources.getLocale())) {
    		return true;
    	}
    	
    	EcolegoDefaults.LookAndFeelInfo info = (EcolegoDefaults.LookAndFeelInfo) lookAndFeelCB.getSelectedItem();
    	// A null look-and-feel selection counts as no change.
    	if (info != null && !
    			(UIManager.getLookAndFeel().getClass().getName().equals(info.getClassName()))) {
    		return true;
    	}
    	boolean useFullName = displayFullNameCB.isSelected();
    	if (Resources.getBooleanPreference("general.use-full-name") != useFullName) { //$NON-NLS-1$
    		return true;
    	}
		return false;
	}

	/**
	 * Locale, look and feel and the full-name flag are only written here. Their visible effect is
	 * what isRestartRequired reports on.
	 */
	public void storeValues() {
    	Locale locale = (Locale)localeCB.getSelectedItem();
		Resources.setLocale(locale);
    	EcolegoComponentFactory factory = EcolegoComponentFactory.getEcolegoFactory();
    	EcolegoDefaults.LookAndFeelInfo info = (EcolegoDefaults.LookAndFeelInfo) lookAndFeelCB.getSelectedItem();
        // The look-and-feel preference is written only when the choice differs from the installed
        // class, so choosing the current one leaves the stored name as it was.
        if (info != null && !
        		(UIManager.getLookAndFeel().getClass().getName().equals(info.getClassName()))) {
        	Resources.putStringPreference("general.look-and-feel", info.getClassName()); //$NON-NLS-1$
        }
		Integer digits = noDigitsTF.getValue();
		// The pattern is rebuilt from the combo index as "0.E0" or "0.0", so any other stored
		// pattern is replaced by one of these two.
		String pattern = (formatCB.getSelectedIndex() == 0) ? "0.E0" : "0.0"; //$NON-NLS-1$ //$NON-NLS-2$
		
		Resources.putStringPreference("general.pattern", pattern); //$NON-NLS-1$
		Resources.putIntPreference("general.no-digits", digits); //$NON-NLS-1$
		
		// The new pattern and digit count are applied at once to the renderer the factory returns,
		// not only to the stored preference.
		ScientificCellRenderer cellRenderer = factory.createScientificCellRenderer();
		cellRenderer.setFormat(pattern, digits);

		Resources.putBooleanPreference("general.colorize-links", colorizeLinksCB.isSelected()); //$NON-NLS-1$
		AbstractTableView.setHighlight(colorizeLinksCB.isSelected());
		Resources.putBooleanPreference("general.use-full-name", displayFullNameCB.isSelected()); //$NON-NLS-1$
		Resources.putBooleanPreference("general.auto-pack", autoPackCB.isSelected()); //$NON-NLS-1$
		Resources.putIntPreference("general.tool-tip-detail-level", toolTipDetailLevelS.getValue()); //$NON-NLS-1$
		Resources.putIntPreference("general.tool-tip-initial-delay", toolTipInitialDelayS.getValue()); //$NON-NLS-1$
		Resources.putIntPreference("general.tool-tip-time-out", toolTipTimeOutS.getValue()); //$NON-NLS-1$
		
		// Runs last because it reads the tooltip settings back from preferences, so all three
		// tooltip values must already be written.
		EcolegoDefaults.getInstance().configureToolTipsFromPreferences();
	}

	/**
	 * Five columns: a right-aligned label, a gap, the control, a gap, and a growing column that
	 * holds the slider value labels. Rows start empty and are added by the builder as components
	 * are appended.
	 */
	public JPanel buildPanel() {
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", //$NON-NLS-1$
				"");		 //$NON-NLS-1$
		
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		
		builder.appendSeparator(EcolegoLabels.LANGUAGE);
		builder.append(EcolegoLabels.LANGUAGE, localeCB);
		builder.nextLine();
		
		builder.appendSeparator(EcolegoLabels.APPEARANCE);
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.LookAndFeelLabel"), lookAndFeelCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.ColorizeLinksLabel"), colorizeLinksCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.DisplayFullNameLabel"), displayFullNameCB); //$NON-NLS-1$
		builder.nextLine();
		
		builder.appendSeparator(EcolegoLabels.TABLES);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.NumberFormatLabel"), formatCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.MaxNoDigitsLabel"), noDigitsTF); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.AutoPackLabel"), autoPackCB); //$NON-NLS-1$
		builder.nextLine();

		builder.appendSeparator(EcolegoMessages.getString("GeneralPreferencesView.TooltipSeparator")); //$NON-NLS-1$
		builder.nextLine();
		// The slider fills the control column and its value label lands in the growing fifth
		// column of the same row.
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.DetailLevelLabel"), toolTipDetailLevelS); //$NON-NLS-1$
		builder.append(toolTipDetailLevelL);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.InitalDelayLabel"), toolTipInitialDelayS); //$NON-NLS-1$
		builder.append(toolTipInitialDelayL);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("GeneralPreferencesView.TimeOutLabel"), toolTipTimeOutS); //$NON-NLS-1$
		builder.append(toolTipTimeOutL);
		builder.nextLine();
		
		return builder.getPanel();
	}
	    
	/**
	 * Shows the panel on its own after installing the application defaults. readValues is not
	 * called, so the controls show their initial states.
	 */
	public static void main( String[] args) {
		EcolegoDefaults.install();
		GUIUtil.showPanel(new GeneralPreferencesView().buildPanel());
	}
	
}
