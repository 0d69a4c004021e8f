/*
 * Builds a form for the general simulation settings and copies values between its components and a
 * SimulationSettings object. The constructor creates every component and then lays them out. A
 * time/date chooser sits over a card panel that swaps between numeric start and end times with a
 * unit, and calendar start and end dates. Output options, output time series, discrete time points
 * and a lookup-table check box follow. readValues fills the components from settings and
 * storeValues writes them back as a round trip, and the chooser's index decides the use-date flag
 * in both directions.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.TimeSeriesPanel;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.DoubleArrayTextField;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Panel used to edit simulation settings.
 * 
 */
public class GeneralSimulationSettingsPanel {
    /**
     * Options for selecting between time or date display and input.
     */
    public static final Object[] TIME_OPTIONS = { EcolegoLabels.TIME,
            EcolegoLabels.DATE };
    /**
     * Root panel assigned at the end of buildView and returned by getView.
     */
    protected JPanel view;

    SimulationSettings settings;

    /**
     * Output options setting
     */
    protected JComboBox outputOptionsCB;
    /**
     * Inputfield for start time for simulations.
     */
    protected SettingTextField startTimeTF;
    /**
     * Inputfield for end time for simulations.
     */
    protected SettingTextField endTimeTF;

    /**
     * Mirrors the add-lookup-table-timepoints flag: readValues sets it from the setting's
     * booleanValue() and storeValues writes back isSelected().
     */
    protected JCheckBox addLookupTableCB;

    /**
     * Choose unit used in time fields.
     */
    private JComboBox timeUnitCB;
    /**
     * Label displaying unit for start time.
     */
    protected JLabel startTimeUnitL;
    /**
     * Label displaying unit for end time.
     */
    protected JLabel endTimeUnitL;
    /**
     * Input field for getting times when simulation should be stored.
     */
    protected TimeSeriesPanel timeSeriesP;

    /**
     * Input field for specifying output times as discrete numbers.
     */
    protected DoubleArrayTextField discreteTimePointsTF;
    /**
     * Date inputs for the date card; both share the one SimpleDateFormat built in
     * createComponents, so their text is shown and parsed the same way.
     */
    private JFormattedTextField startDateTF;
    private JFormattedTextField endDateTF;

    /**
     * Switches timeP between the cards registered as "time" and "date"; TimeOptionsHandler picks
     * the card from timeOptionsCB's index.
     */
    private CardLayout timeLayout;
    private JPanel timeP;
    /**
     * Combo for time or date options.
     */
    private JComboBox timeOptionsCB;
    /**
     * Creates a new panel for editing simulation settings.
     */
    public GeneralSimulationSettingsPanel() {
        // The whole view is built here, so getView can be called straight after construction.
        buildView();
    }

    protected void buildView() {
        createComponents();
        // Eleven columns and seventeen rows, with 3dlu gaps at the even positions; the constraints
        // below use only odd indexes, e.g. row 9 is the output options row and column 3 is the
        // input column.
        FormLayout layout = new FormLayout(
                "60dlu,3dlu,50dlu,3dlu,60dlu,3dlu,pref,3dlu,80dlu,3dlu,pref:grow",
                "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        // Separators span all eleven columns from column 1.
        builder.addSeparator(EcolegoMessages
                .getString("GeneralSimulationSettingsPanel.SimulationTimeSeparator"),
                cc.xyw(1, 1, 11));
        // The time/date chooser covers columns 3 to 5, lining up with the input column of the rows
        // below.
        builder.add(timeOptionsCB, cc.xyw(3, 3, 3));
        // The time card is added first, so CardLayout shows it before any selection event, which
        // matches index 0 of timeOptionsCB.
        timeLayout = new CardLayout();
        timeP = ComponentFactory.createPanel(timeLayout);
        timeP.add("time", createTimePanel());
        timeP.add("date", createDatePanel());
        // CardLayout sizes timeP to its largest card, so switching between time and date does not
        // resize the form.
        builder.add(timeP, cc.xyw(1, 5, 11, "f,f"));

        builder.addSeparator(
                EcolegoMessages
                        .getString("GeneralSimulationSettingsPanel.SimulationOutputsSeparator"),
                cc.xyw(1, 7, 11));

        builder.addLabel(SimulationSettings.SETTING_OUTPUT_OPTIONS.getName(),
                cc.xy(1, 9, "right,default"));
        builder.add(outputOptionsCB, cc.xyw(3, 9, 3));

        builder.addLabel(EcolegoLabels.TIME_POINTS,
                cc.xy(1, 11, "right,top"));
        builder.add(timeSeriesP, cc.xyw(3, 11, 9, "f,f"));

        builder.addLabel(EcolegoLabels.DISCRETE_TIME_POINTS,
                cc.xy(1, 13, "right,default"));
        builder.add(discreteTimePointsTF, cc.xyw(3, 13, 9, "fill,top"));

        builder.addLabel(
                SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS
                        .getName(),
                cc.xy(1, 15, "right,default"));
        builder.add(addLookupTableCB, cc.xyw(3, 15, 9, "fill,top"));

        view = builder.getPanel();
    }

    private JPanel createTimePanel() {
        // Each column takes its preferred width or its dlu minimum, whichever is larger, so longer
        // labels are not clipped.
        FormLayout layout = new FormLayout(
                "max(pref;60dlu),3dlu,max(pref;50dlu),3dlu,max(pref;100dlu),3dlu,max(pref;50dlu)",
                "pref,3dlu,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addLabel(EcolegoLabels.TIME_UNIT, cc.xy(5, 1, "right,default"));
        builder.add(timeUnitCB, cc.xy(7, 1));

        builder.addLabel(SimulationSettings.SETTING_START_TIME.getName(),
                cc.xy(1, 1, "right,default"));
        builder.add(startTimeTF, cc.xy(3, 1));
        builder.add(startTimeUnitL, cc.xy(5, 1));

        builder.addLabel(SimulationSettings.SETTING_END_TIME.getName(),
                cc.xy(1, 3, "right,default"));
        builder.add(endTimeTF, cc.xy(3, 3));
        builder.add(endTimeUnitL, cc.xy(5, 3));

        return builder.getPanel();
    }

    private JPanel createDatePanel() {
        FormLayout layout = new FormLayout("60dlu,3dlu,pref,3dlu,pref",
                "pref,3dlu,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addLabel(SimulationSettings.SETTING_START_DATE.getName(),
                cc.xy(1, 1, "right,default"));
        builder.add(startDateTF, cc.xy(3, 1));
        // This hint matches the pattern yyyy-MM-dd G set on the shared date formatter.
        builder.addLabel("year-month-day era", cc.xy(5, 1));

        builder.addLabel(SimulationSettings.SETTING_END_DATE.getName(),
                cc.xy(1, 3, "right,default"));
        builder.add(endDateTF, cc.xy(3, 3));
        builder.addLabel("year-month-day era", cc.xy(5, 3));

        return builder.getPanel();
    }

    /**
     * Creates the components needed for panel.
     */
    protected void createComponents() {
        // Index 0 is TIME and index 1 is DATE; readValues and storeValues rely on these positions.
        timeOptionsCB = EcolegoComponentFactory.createComboBox(TIME_OPTIONS);
        timeOptionsCB.addItemListener(new TimeOptionsHandler());
        // Set up the era to use BC, AD for the usual display
        SimpleDateFormat sdf = new SimpleDateFormat();
        DateFormatSymbols dfs = sdf.getDateFormatSymbols();
        // Index 0 is the era before year 1 and index 1 the era from year 1 on, in the order
        // GregorianCalendar numbers them, so the G field shows and parses exactly these two
        // strings whatever the locale.
        String[] era = { "BC", "AD" };
        dfs.setEras(era);
        sdf.setDateFormatSymbols(dfs);
        // Get ready for the era-year usage
        sdf.applyPattern("yyyy-MM-dd G");

        // Both fields use the same format instance; for example, 15 March 2020 is shown as
        // 2020-03-15 AD.
        startDateTF = EcolegoComponentFactory.createFormattedTextField(sdf);
        endDateTF = EcolegoComponentFactory.createFormattedTextField(sdf);

        startTimeTF = EcolegoComponentFactory
                .createSettingTextField(SimulationSettings.SETTING_START_TIME);
        endTimeTF = EcolegoComponentFactory
                .createSettingTextField(SimulationSettings.SETTING_END_TIME);
        outputOptionsCB = EcolegoComponentFactory
                .createComboBox(SimulationSettings.SETTING_OUTPUT_OPTIONS
                        .getAllowedValues());
        outputOptionsCB.setToolTipText(
                SimulationSettings.SETTING_OUTPUT_OPTIONS.getDescription());
        timeUnitCB = EcolegoComponentFactory.createUnitComboBox();
        // Only seconds, hours, days and years are offered; a settings unit outside this list
        // cannot be selected by readValues, because a non-editable JComboBox ignores
        // setSelectedItem for items not in its model.
        timeUnitCB.setModel(new DefaultComboBoxModel<Object>(new Object[] {
                UnitFactory.SECOND(), UnitFactory.HOUR(), UnitFactory.DAY(),
                UnitFactory.YEAR() }));
        timeUnitCB.setEditable(false);
        startTimeUnitL = ComponentFactory.createLabel();
        endTimeUnitL = ComponentFactory.createLabel();
        // Added after setModel, so the model's initial selection of the first unit fires no event
        // here. The labels are filled only on a SELECTED event with a non-null item and stay empty
        // until the selection actually changes. Both labels show the same full unit name.
        timeUnitCB.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED
                        && e.getItem() != null) {
                    startTimeUnitL.setText(((IUnit) e.getItem()).getFullName());
                    endTimeUnitL.setText(((IUnit) e.getItem()).getFullName());
                }

            }
        });
        timeSeriesP = new TimeSeriesPanel();
        discreteTimePointsTF = new DoubleArrayTextField();
        addLookupTableCB = ComponentFactory.createCheckBox();
    }

    /**
     * Get main view component.
     * 
     * @return main view component
     * 
     */
    public JPanel getView() {
        return view;
    }

    /**
     * Read values from settingss into components.
     * 
     * @param settings
     *            settings to read values from
     */

    public void readValues(SimulationSettings settings) {
        boolean useDates = settings
                .getSetting(SimulationSettings.SETTING_USE_DATE);
        // Selecting index 1 fires TimeOptionsHandler and shows the date card; re-selecting the
        // index already selected fires no event and leaves the current card.
        timeOptionsCB.setSelectedIndex(useDates ? 1 : 0);
        startTimeTF.setValue(settings.getStartTime());
        endTimeTF.setValue(settings.getEndTime());

        startDateTF.setValue(
                settings.getSetting(SimulationSettings.SETTING_START_DATE));
        endDateTF.setValue(
                settings.getSetting(SimulationSettings.SETTING_END_DATE));

        // Only changes the selection, and so updates the unit labels, when the unit is one of the
        // four listed and differs from the current one.
        timeUnitCB.setSelectedItem(settings.getTimeUnit());
        outputOptionsCB.setSelectedItem(
                settings.getSetting(SimulationSettings.SETTING_OUTPUT_OPTIONS));
        timeSeriesP.readValues(settings.getTimeSeriesList());
        // Only the first entry of the discrete list is read, and it must be a CustomTimeSeries; an
        // empty list throws IndexOutOfBoundsException. storeValues always writes a one-entry list,
        // so settings it has written meet this.
        CustomTimeSeries discrete = (CustomTimeSeries) settings
                .getDiscreteTimePoints().get(0);
        discreteTimePointsTF
                .setValue(CollectionUtil.toArray(discrete.getSeries()));
        addLookupTableCB
                .setSelected(settings.getSetting(SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS)
                        .booleanValue());
    }

    /**
     * Store values from GUI components into settings.
     * 
     * @param settings
     *            settings where values will be stored
     */
    public void storeValues(SimulationSettings settings) {
        // Index 1 is DATE in TIME_OPTIONS, so any other index stores false.
        boolean useDates = timeOptionsCB.getSelectedIndex() == 1;
        settings.putSetting(SimulationSettings.SETTING_USE_DATE,
                useDates);

        // The casts expect the setting text fields to hold Double values; any other type throws
        // ClassCastException.
        settings.setStartTime((Double) startTimeTF.getValue());
        settings.setEndTime((Double) endTimeTF.getValue());

        settings.putSetting(SimulationSettings.SETTING_START_DATE,
                (Date) startDateTF.getValue());
        settings.putSetting(SimulationSettings.SETTING_END_DATE,
                (Date) endDateTF.getValue());

        IUnit unit = (IUnit) timeUnitCB.getSelectedItem();
        // A null selection leaves the stored unit as it was rather than clearing it.
        if (unit != null)
            settings.setTimeUnit(unit);

        settings.putSetting(SimulationSettings.SETTING_OUTPUT_OPTIONS,
                (String) outputOptionsCB.getSelectedItem());

        settings.putSetting("output-times", timeSeriesP.storeValues());
        // Whatever discrete list the settings held is replaced by a single-entry list, the shape
        // readValues expects.
        CustomTimeSeries discrete = new CustomTimeSeries(
                discreteTimePointsTF.getValue());
        settings.setDiscreteTimePoints(new TimeSeriesList(discrete));
        settings.putSetting(
                SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS,
                addLookupTableCB.isSelected());

    }

    /**
     * Reacts to both SELECTED and DESELECTED events without checking the state; showing the same
     * card twice has no further effect.
     */
    private class TimeOptionsHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (timeOptionsCB.getSelectedIndex() == 0)
                timeLayout.show(timeP, "time");
            else
                timeLayout.show(timeP, "date");

        }

    }

    /**
     * Main.
     * 
     * @param args
     *            args
     */

    public static void main(String[] args) {
        // Installs the defaults before the panel is built, then fills it from a new
        // SimulationSettings to preview the default values.
        EcolegoDefaults.install();
        GeneralSimulationSettingsPanel panel = new GeneralSimulationSettingsPanel();
        panel.readValues(new SimulationSettings());
        GUIUtil.showPanel(panel.getView());
    }

}
