/*
 * Combo box offering InventoryTypeFilter.Type choices that depend on a simulation stage, with
 * optional NONE and ALL entries. setType rebuilds the whole model, so it can be called again to
 * switch stage.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;

import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.ui.component.EcolegoComboBox;

/**
 *  A {@code ComboBox} with {@link InventoryTypeFilter.Type} as items.
 *
 */
public class OutputTypeComboBox extends EcolegoComboBox {
    private final boolean includeAll;
    private final boolean includeEmpty;

    public OutputTypeComboBox() {
        // Defaults to the simulation stage, with ALL and without NONE.
        this(ESimulationStage.SIMULATION);
    }

    /**
    * Constructor.
    */
    public OutputTypeComboBox(ESimulationStage type) {
        this(type, true, false);
    }

    /**
    * Constructor.
    */
    public OutputTypeComboBox(boolean includeAll, boolean includeExternal) {
        // Passes a null stage, so the box starts empty until setType is called with a stage.
        this(null,includeAll,false);
    }

    public OutputTypeComboBox(ESimulationStage type, boolean includeAll, boolean includeEmpty) {
        this.includeAll = includeAll;
        this.includeEmpty = includeEmpty;
        setType(type);
    }

    public void setType(ESimulationStage type) {
        // A TreeSet of enum constants orders them by declaration rather than insertion and drops
        // duplicates; for example PRE_PROCESSING with includeAll gives ALL, EXPRESSIONS,
        // PARAMETERS in that order.
        Set<InventoryTypeFilter.Type> types = new TreeSet<InventoryTypeFilter.Type>();

        // With a null stage nothing is added, not even ALL or NONE.
        if (type != null) {
            if (includeEmpty) {
                types.add(InventoryTypeFilter.Type.NONE);
            }

            // A stage not named in this switch gets only the optional NONE and ALL entries.
            switch (type) {
            case POST_PROCESSING:
            case SIMULATION:
                types.add(InventoryTypeFilter.Type.COMPARTMENTS);
                types.add(InventoryTypeFilter.Type.DELAYS);
                types.add(InventoryTypeFilter.Type.EXPRESSIONS);
                types.add(InventoryTypeFilter.Type.GENERAL_VARIABLES);
                types.add(InventoryTypeFilter.Type.LOOKUP_TABLES);
                types.add(InventoryTypeFilter.Type.INDEX_OPERATIONS);
                types.add(InventoryTypeFilter.Type.MINMAX);
                types.add(InventoryTypeFilter.Type.RUNNING_MEANS);
                types.add(InventoryTypeFilter.Type.SNAPSHOTS);
                types.add(InventoryTypeFilter.Type.TRANSFERS);
                //DO NOT ADD TRANSPORT NUMBERS

            case PRE_PROCESSING:
                // SIMULATION and POST_PROCESSING fall through to here, so they also get
                // PARAMETERS; their second EXPRESSIONS is ignored by the set.
                types.add(InventoryTypeFilter.Type.EXPRESSIONS);
                types.add(InventoryTypeFilter.Type.PARAMETERS);

                break;
            }
            // added regardless of stage
            if (includeAll) {
                types.add(InventoryTypeFilter.Type.ALL);
            }
        }

        setModel(new DefaultComboBoxModel(
            // Sort
            types.toArray()));
    }
}
