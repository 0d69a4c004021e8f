/*
 * Edits four boolean chart preferences through checkboxes: logarithmic x axis, logarithmic y axis,
 * gradient bars and tooltips. Each checkbox maps to one key under "chart.". The constructor builds
 * the checkboxes with their tooltips. readValues copies the stored values in, revertToDefaults
 * copies the defaults in, and storeValues writes every checkbox back. buildPanel stacks them one
 * per row under a charts separator, with gradients shown before tooltips.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

/**
 * A panel for modifying preferences related to logarithmic axes, tooltips.
 */
public class ChartsAndTablesPreferencesView implements PreferencesNodeView {
    /**
     * Mirrors preference chart.log-x; defaultLogYCB below does the same for chart.log-y.
     */
    private JCheckBox defaultLogXCB; 
    private JCheckBox defaultLogYCB; 
    private JCheckBox tooltipsCB;
    private JCheckBox gradientsCB;
    private JCheckBox dependenciesCB;
    
    public ChartsAndTablesPreferencesView() {
        createContent();
    }

    /**
     * Must run before any other method, because readValues, revertToDefaults, storeValues and
     * buildPanel all dereference these checkboxes without null checks.
     */
    private void createContent() {
        defaultLogXCB = ComponentFactory.createCheckBox();
        defaultLogXCB.setToolTipText(EcolegoMessages.getString("ChartsAndTablesPreferencesView.LogXDescription"));
        defaultLogYCB = ComponentFactory.createCheckBox();
        defaultLogYCB.setToolTipText(EcolegoMessages.getString("ChartsAndTablesPreferencesView.LogYDescription"));
        tooltipsCB = ComponentFactory.createCheckBox();
        tooltipsCB.setToolTipText(EcolegoMessages.getString("ChartsAndTablesPreferencesView.ChartTooltipDescription"));
        gradientsCB = ComponentFactory.createCheckBox();
        gradientsCB.setToolTipText(EcolegoMessages.getString("ChartsAndTablesPreferencesView.ChartGradientBarsDescription"));
    }
    
    public void readValues() {
        defaultLogXCB.setSelected(Resources.getBooleanPreference("chart.log-x"));
        defaultLogYCB.setSelected(Resources.getBooleanPreference("chart.log-y"));
        tooltipsCB.setSelected(Resources.getBooleanPreference("chart.tooltips"));
        gradientsCB.setSelected(Resources.getBooleanPreference("chart.gradients"));
    }
        
    /**
     * Only changes what the checkboxes show. The defaults reach the stored preferences only if
     * storeValues runs afterwards.
     */
    public void revertToDefaults() { 
        defaultLogXCB.setSelected(Resources.getDefaultBoolean("chart.log-x"));
        defaultLogYCB.setSelected(Resources.getDefaultBoolean("chart.log-y"));
        tooltipsCB.setSelected(Resources.getDefaultBoolean("chart.tooltips"));
        gradientsCB.setSelected(Resources.getDefaultBoolean("chart.gradients"));
    }
    
    /**
     * All four keys are written every time, whether or not they changed. A checkbox always has a
     * state, so there is no empty case to skip.
     */
    public void storeValues() {
        boolean logx = defaultLogXCB.isSelected();
        Resources.putBooleanPreference("chart.log-x", logx);
        boolean logy = defaultLogYCB.isSelected();
        Resources.putBooleanPreference("chart.log-y", logy);
        boolean editable = tooltipsCB.isSelected();
        Resources.putBooleanPreference("chart.tooltips", editable);
        boolean gradients = gradientsCB.isSelected();
        Resources.putBooleanPreference("chart.gradients", gradients);
    }
    
    public JPanel buildPanel() {
        // The last column grows to absorb extra width, which keeps the label and checkbox columns
        // at their preferred size on wide dialogs.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.appendSeparator(EcolegoLabels.CHARTS);
        // Each nextLine moves the builder to a fresh row, so the separator and every checkbox pair
        // get their own row.
        builder.nextLine();
        builder.append(EcolegoMessages.getString("ChartsAndTablesPreferencesView.LogXLabel"), defaultLogXCB);
        builder.nextLine();
        builder.append(EcolegoMessages.getString("ChartsAndTablesPreferencesView.LogYLabel"), defaultLogYCB);
        builder.nextLine();
        builder.append(EcolegoMessages.getString("ChartsAndTablesPreferencesView.ChartGradientBarsLabel"), gradientsCB);
        builder.nextLine();
        builder.append(EcolegoMessages.getString("ChartsAndTablesPreferencesView.ChartTooltipLabel"), tooltipsCB);
        builder.nextLine();
        return builder.getPanel();
    }	
}
