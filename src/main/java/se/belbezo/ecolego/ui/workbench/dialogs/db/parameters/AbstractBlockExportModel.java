/*
 * Block export model that adds two on/off switches, one for creating a scenario tag and one for
 * creating sub-system tags, on top of the generic export model's property storage. It also defines
 * a per-parameter record of problems found while checking an export. The getters and setters read
 * and write the switches through acceptProperty and setAcceptProperty, using the same string keys
 * that notifyPropertyChanged checks. Subclasses react to a change by overriding the two empty
 * hooks.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import se.belbezo.ecolego.ui.workbench.dialogs.db.AbstractExportModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;

public class AbstractBlockExportModel<T extends IDatabaseModel>
        extends AbstractExportModel<T, InventoryReference, DatabaseInstance> {

    /**
     * Creates a new export model.
     *
     * @param databaseModel Database model.
     */
    public AbstractBlockExportModel(T databaseModel) {
        super(databaseModel);
    }

    /**
     * Sends a change to the matching hook by comparing the key. Keys other than the two tag keys
     * are ignored here, so the keys must stay identical to those used by the setters below and by
     * the settings panel's bindings.
     */
    @Override
    protected void notifyPropertyChanged(String property, boolean old, boolean export) {
        if ("create-scenario-tag".equals(property)) {
            notifyCreateScenarioTag(export);
        } else if ("create-sub-system-tags".equals(property)) {
            notifyCreateSubSystemTags(export);
        }
    }

    /**
     * Empty hook. Subclasses override it to act when the sub-system tag switch changes; the
     * scenario hook below works the same way.
     */
    protected void notifyCreateSubSystemTags(boolean export) {}

    protected void notifyCreateScenarioTag(boolean export) {}

    public boolean isCreateSubSystemTags() {
        return acceptProperty("create-sub-system-tags");
    }

    public boolean isCreateScenarioTag() {
        return acceptProperty("create-scenario-tag");
    }

    public void setCreateSubSystemTags(boolean selected) {
        setAcceptProperty("create-sub-system-tags", selected);
    }

    public void setCreateScenarioTag(boolean selected) {
        setAcceptProperty("create-scenario-tag", selected);
    }


    /**
     * Holds one parameter, the database instance it maps to (null when there is none), and the
     * flags set while checking that pair.
     */
    public static class ExportInfo {
        InventoryReference parameter;
        DatabaseInstance instance;
        boolean noDefinition;
        boolean incompatibleIndexList;
        boolean instancesAvailableInDB;
        boolean differentDimensions;

        public ExportInfo(InventoryReference parameter) {
            this(parameter, null);
        }

        public ExportInfo(InventoryReference parameter, DatabaseInstance instance) {
            this.parameter = parameter;
            this.instance = instance;
        }

        /**
         * A missing instance is an error by itself. instancesAvailableInDB plays no part in this
         * test, so setting it never makes the record count as failing.
         */
        public boolean hasErrors() {
            return instance == null || noDefinition || incompatibleIndexList || differentDimensions;
        }

        public void setNoDefinition(boolean b) {
            noDefinition = b;
        }

        public void setIncompatibleIndexList(boolean b) {
            incompatibleIndexList = b;
        }

        public void setInstancesAvailableInDB(boolean instancesAvailableInDB) {
            this.instancesAvailableInDB = instancesAvailableInDB;
        }

        public void setDifferentDimensions(boolean b) {
            differentDimensions = b;
        }
    }

    @Override
    public String getFixedType() {
        return null;
    }
}
