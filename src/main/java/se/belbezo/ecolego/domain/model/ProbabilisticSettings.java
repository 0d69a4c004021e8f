package se.belbezo.ecolego.domain.model;

import java.util.Collection;
import java.util.HashSet;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

/**
 * Holds the probabilistic settings
 */
public class ProbabilisticSettings extends ParameterSelectionSettings {

    private static final long serialVersionUID = 5051637096754379529L;

    /**
     * Sampling type: Monte Carlo
     */
    public static final String SAMPLING_MC = "Monte Carlo";

    /**
     * Sampling type: Latin Hypercube
     */
    public static final String SAMPLING_LHS = "Latin Hypercube";

    /** Property for the sampling type */
    public static final String PROPERTY_SAMPLING = "sampling";

    /** Property for the correlation setting */
    public static final String PROPERTY_CORRELATION_ENABLED = "correlation-enabled";

    /** Property for the corelation matrix */
    public static final String PROPERTY_CORRELATION_MATRIX = "correlation-matrix";

    /** Property for the selected parameters */
    public static final String PROPERTY_SELECTED_PARAMETERS = "selected-parameters";

    /** Property that changes when a parameter is selected or deselected */
    public static final String PROPERTY_SELECTED_PARAMETER = "selected-parameter";

    /** Default sampleing method: Monte Carlo */
    private static final String DEFAULT_SAMPLING = "Monte Carlo";

    /** Default correlation setting: Disabled. */
    private static final Boolean DEFAULT_CORRELATION_ENABLED = new Boolean(false);

    /** Setting for number of simulations */
    public static final FunctionParameterMetadata<Integer> SETTING_NUMBER_OF_SIMULATIONS = new FunctionParameterMetadata<Integer>(
            "numberOfSimulations", EcolegoMessages.getString("ProbabilisticSettings.NumberOfSimulationsLabel"),
            Integer.valueOf(1000), EcolegoMessages.getString("ProbabilisticSettings.NumberOfSimulationsDescription"),
            new BoundaryConditions("0<x"));

    /** Setting for seed */
    public static final FunctionParameterMetadata<Integer> SETTING_SEED = new FunctionParameterMetadata<Integer>(
            "seed", EcolegoMessages.getString("ProbabilisticSettings.SeedLabel"), IMetadataConstants.I_AUTO,
            EcolegoMessages.getString("ProbabilisticSettings.SeedDescription"), new BoundaryConditions("0<x"), true);

    /** Creates this instance with the default settings */
    public ProbabilisticSettings() {
        // Defaults: 1000 simulations, an automatic seed, Monte Carlo sampling, correlation off, an
        // empty selection, and an empty matrix whose parent is this instance.
        putSetting(SETTING_NUMBER_OF_SIMULATIONS, SETTING_NUMBER_OF_SIMULATIONS.getDefaultValue());
        putSetting(SETTING_SEED, SETTING_SEED.getDefaultValue());
        putSetting(PROPERTY_CORRELATION_MATRIX, new ParameterCorrelationMatrix(this));
        putSetting(PROPERTY_SAMPLING, DEFAULT_SAMPLING);
        putSetting(PROPERTY_CORRELATION_ENABLED, DEFAULT_CORRELATION_ENABLED);
        putSetting(PROPERTY_SELECTED_PARAMETERS, new HashSet<InventoryReference>());
    }

    /** Clone constructor */
    public ProbabilisticSettings(ProbabilisticSettings settings) {
        // All state comes from the Settings copy constructor.
        super(settings);
    }

    /**
     * Sets the number of simulations to be performed
     * 
     * @param numberOfSimulations
     *            the number of simulations
     */
    public void setNumberOfSimulations(int numberOfSimulations) {
        // No range check happens here. The metadata only declares the bound 0<x.
        putSetting(SETTING_NUMBER_OF_SIMULATIONS, Integer.valueOf(numberOfSimulations));
    }

    public Integer getNumberOfSimulations() {
        return getInteger(SETTING_NUMBER_OF_SIMULATIONS.getKey());
    }

    /**
     * Sets a new seed (integer).
     * 
     * @param seed
     *            seed
     */
    public void setSeed(int seed) {
        putSetting(SETTING_SEED, Integer.valueOf(seed));
    }

    public Integer getSeed() {
        return getInteger(SETTING_SEED.getKey());
    }

    /**
     * Retrieves the current settings of the correlation matrix.
     * 
     * @return the correlation matrix.
     */
    public ParameterCorrelationMatrix getCorrelationMatrix() {
        // Holds whatever was last stored under this key. The constructor stores a matrix whose
        // parent is this instance.
        return (ParameterCorrelationMatrix) super.getSetting(PROPERTY_CORRELATION_MATRIX);
    }

    /**
     * Sets the correlation matrix.
     * 
     * @param correlationMatrix
     *            the new settings
     */
    public void setCorrelationMatrix(ParameterCorrelationMatrix correlationMatrix) {
        putSetting(PROPERTY_CORRELATION_MATRIX, correlationMatrix);
    }

    /**
     * Checks if the parameter has been selected.
     * 
     * @param ref
     *            the inventory reference
     * @return <code>true</code> if it has been selected.
     */
    public boolean isSelectedParameter(InventoryReference ref) {
        // Uses the collection's contains, so selection is decided by InventoryReference equality,
        // not identity.
        return getSelectedParameters().contains(ref);
    }

    /**
     * Checks if the parameter has been selected.
     * 
     * @param p
     *            the parameter
     * @param indices
     *            the indices
     * @return <code>true</code> if it has been selected.
     */
    public boolean isSelectedParameter(EcolegoParameter p, Object... indices) {
        return getSelectedParameters().contains(new InventoryReference(p, indices));
    }

    /**
     * Retrieves all parameters that are selected.
     * 
     * @return the selected parameters.
     */
    @Override
    public Collection<InventoryReference> getSelectedParameters() {
        // Unchecked cast of the stored setting. The result is the live collection that
        // setSelectedParameter changes in place.
        return (Collection<InventoryReference>) getSetting(PROPERTY_SELECTED_PARAMETERS);
    }

    /**
     * Sets the selection of the given parameter.
     * 
     * @param selected
     *            <code>true</code> if the parameter should be included in the
     *            sampling
     * @param ir
     *            the inventory reference
     */
    public void setSelectedParameter(boolean selected, InventoryReference ir) {
        // Throws ClassCastException if the reference's inventory is not an EcolegoParameter.
        setSelectedParameter(selected, (EcolegoParameter) ir.getInventory(), ir.getIndices());
    }

    /**
     * Sets the selection of the given parameter.
     * 
     * @param selected
     *            <code>true</code> if the parameter should be included in the
     *            sampling
     * @param p
     *            the parameter
     * @param indices
     *            the indices
     */
    public void setSelectedParameter(boolean selected, EcolegoParameter p, Object... indices) {
        // The old state is read before the change. Because the set is changed in place, only the
        // per-parameter property is fired, not PROPERTY_SELECTED_PARAMETERS.
        boolean old = isSelectedParameter(p, indices);
        if (selected) {
            getSelectedParameters().add(new InventoryReference(p, indices));
        } else {
            getSelectedParameters().remove(new InventoryReference(p, indices));
        }
        firePropertyChange(PROPERTY_SELECTED_PARAMETER, old, selected);
    }

    /**
     * Sets the selected parameters.
     * 
     * @param refs
     *            the new set.
     */
    @Override
    public void setSelectedParameters(Collection<InventoryReference> refs) {
        // Stores a HashSet copy, so later changes to the caller's collection are not seen and
        // equal references collapse into one.
        putSetting(PROPERTY_SELECTED_PARAMETERS, new HashSet<InventoryReference>(refs));
    }

}
