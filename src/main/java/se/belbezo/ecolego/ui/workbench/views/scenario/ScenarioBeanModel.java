/*
 * Describes Scenario objects as up to seven numbered table columns: each column's header, value,
 * class, editability and prototype value. Only the enabled flag and the name are written back;
 * values for every other column are ignored. The sensitivity-analysis column has the highest
 * index, so the count of six used outside analysis mode drops exactly that column.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import com.jgoodies.validation.Severity;

import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.blocks.BlockNotificationInfo;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class ScenarioBeanModel implements IBeanModel<Scenario> {
    /**
     * A header of blank spaces, so the notification column shows no title.
     */
    public static final String NAME_NOTIFICATION = "  ";
    public static final String NAME_DESCRIPTION = EcolegoLabels.DESCRIPTION;
    public static final String NAME_SA = EcolegoMessages.getString("ScenarioBeanModel.ShortSensitivityAnalysisColumn");
    public static final String NAME_PS = EcolegoMessages.getString("ScenarioBeanModel.ShortProbabilisticSettingsColumn");
    public static final String NAME_SS = EcolegoMessages.getString("ScenarioBeanModel.ShortSimulationSettingsColumn");
    public static final String NAME_NAME = EcolegoLabels.NAME;
    public static final String NAME_ENABLED = EcolegoLabels.ENABLED;

    /**
     * Column indices. Their order matters, because a count of 6 hides index 6, the
     * sensitivity-analysis column.
     */
    public static final int NOTIFICATION = 0;
    public static final int ENABLED = 1;
    public static final int NAME = 2;
    public static final int DESCRIPTION = 3;
    public static final int SIMULATION_SETTINGS = 4;
    public static final int PROBABILISTIC_SETTINGS = 5;
    public static final int SENSITIVITY_ANLAYSIS_SETTINGS = 6;

    /**
     * Fixed notification value returned by getPrototypeValue for the notification column.
     */
    public static final Object PROTOTYPE_NOTIFICATION =
            new BlockNotificationInfo("Compartment", true, true, true, true, true, true, true, Severity.ERROR, 1);
    private static final SimulationSettings PROTOTYPE_SIMULATION_SETTINGS = new SimulationSettings();
    private static final ProbabilisticSettings PROTOTYPE_PROBABILISTIC_SETTINGS = new ProbabilisticSettings();
    private static final SensitivityAnalysisSettings PROTOTYPE_SENSITIVITY_ANALYSIS_SETTINGS = new SensitivityAnalysisSettings();

    @Override
    public Scenario createEmptyValue() {
        // New scenarios come from the factory of the data model currently selected in the
        // workbench.
        return EcolegoWorkbench.getSelectionManager().getDataModel().getFactory().createScenario();
    }

    @Override
    public int getAttributeCount() {
        // Seven columns in analysis mode, otherwise six.
        return Initializer.isAnalysis() ? 7 : 6;
    }

    @Override
    public void setAttribute( Object attributeValue, int attributeNumber, Scenario bean ) {
        // Settings columns are editable according to isEditable, but any value passed for them
        // ends up in the default branch and changes nothing.
        switch (attributeNumber) {
        case ENABLED:
            bean.setEnabled((Boolean) attributeValue);
            break;
        case NAME:
            try {
                bean.setName((String) attributeValue);
            } catch( PropertyVetoException e ) {
                // A vetoed name is reported in a dialog and the exception is not rethrown.
                EcolegoDialogs.showNameInvalid( null, e.getMessage() );
            }
            break;
        default:
        }
    }

    @Override
    public String getAttributeName( int attributeNumber ) {
        switch (attributeNumber) {
        case NOTIFICATION:
            return NAME_NOTIFICATION;
        case ENABLED:
            return NAME_ENABLED;
        case PROBABILISTIC_SETTINGS:
            return NAME_PS;
        case SIMULATION_SETTINGS:
            return NAME_SS;
        case SENSITIVITY_ANLAYSIS_SETTINGS:
            return NAME_SA;
        case NAME:
            return NAME_NAME;
        case DESCRIPTION:
            return NAME_DESCRIPTION;
        default:
            return null;
        }
    }

    @Override
    public Object getAttribute( int attributeNumber, Scenario bean ) {
        switch (attributeNumber) {
        case NOTIFICATION:
            // Builds a notification value from the scenario's enabled, editable and validation
            // state and its comment count, with a null name.
            boolean enabled = bean.isImplicitlyEnabled();
            boolean editable = bean.isEditable();
            Severity severity = bean.getValidationState();
            return new BlockNotificationInfo( null, enabled, editable, true, false, false, false, false, severity, bean.getComments().size() );
        case ENABLED:
            // Shows the implicit enabled state from isImplicitlyEnabled, the same value used for
            // the notification.
            return bean.isImplicitlyEnabled();
        case NAME:
            return bean.getName();
        case PROBABILISTIC_SETTINGS:
            return bean.getProbabilisticSettings();
        case SIMULATION_SETTINGS:
            return bean.getSimulationSettings();
        case SENSITIVITY_ANLAYSIS_SETTINGS:
            return bean.getSensitivityAnalysisSettings();
        case DESCRIPTION:
            return bean.getDescription();
        default:
        }
        return null;
    }

    @Override
    public Class<?> getAttributeClass( int attributeNumber ) {
        switch (attributeNumber) {
        case NOTIFICATION:
            return BlockNotificationInfo.class;
        case ENABLED:
            return Boolean.class;
        case NAME:
            return String.class;
        case DESCRIPTION:
            return HTMLText.class;
        case SENSITIVITY_ANLAYSIS_SETTINGS:
            return SensitivityAnalysisSettings.class;
        case PROBABILISTIC_SETTINGS:
            return ProbabilisticSettings.class;
        case SIMULATION_SETTINGS:
            return SimulationSettings.class;
        default:
            break;
        }
        return null;
    }

    @Override
    public boolean isEditable( int attributeNumber, Scenario bean ) {
        // Every column except notification and description can be edited; the three settings
        // columns also count as editable.
        return attributeNumber != NOTIFICATION && attributeNumber != DESCRIPTION;
    }

    @Override
    public Object getPrototypeValue( int attributeNumber ) {
        switch (attributeNumber) {
        case NOTIFICATION:
            return PROTOTYPE_NOTIFICATION;
        case ENABLED:
            return Boolean.TRUE;
        case NAME:
            return "A bloody long one";
        case DESCRIPTION:
            return PROTOTYPE_COMMENT;
        case SENSITIVITY_ANLAYSIS_SETTINGS:
            return PROTOTYPE_SENSITIVITY_ANALYSIS_SETTINGS;
        case PROBABILISTIC_SETTINGS:
            return PROTOTYPE_PROBABILISTIC_SETTINGS;
        case SIMULATION_SETTINGS:
            return PROTOTYPE_SIMULATION_SETTINGS;
        default:
            break;
        }
        return null;
    }

    @Override
    public boolean isVisibleByDefault( int attributeNumber ) {
        // All columns, including the sensitivity column when it exists, are shown by default.
        return true;
    }

    @Override
    public String getProperty( int attributeNumber ) {
        return null;
    }
}
