/*
 * Holds the import choice for one database instance: either create a new entry under a name and
 * sub-system, or use a selected model parameter and scenario, together with the validation result
 * for that choice. The constructor picks the create option, takes the name from the instance
 * definition and the sub-system from the workbench selection, then validates at once so that error
 * is set from the start.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.indexlists;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.validation.NameValidator;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseInstance;

/**
 * One domain model row in the import table 
 */
public class ImportIndexListRow {
    DatabaseInstance instance;
    /**
     * Holds ImportIndexListTableModel.OPTION_CREATE or OPTION_SELECT; validate treats any value
     * other than OPTION_CREATE as a select.
     */
    Integer option;

    EcolegoParameter selectedParameter;
    Scenario selectedScenario;
    
    String createName;
    ISubSystem createSubSystem;
    
    /**
     * Set by the constructor from validate and not recomputed here when the other fields change.
     */
    ValidationResult error;

    public ImportIndexListRow(DatabaseInstance instance) {
        this.instance = instance;
        option = ImportIndexListTableModel.OPTION_CREATE;
        createName = instance.getDefinition().getName();
        EcolegoSelectionManager manager = (EcolegoSelectionManager)Workbench.getSelectionManager();
        createSubSystem = manager.getSubSystem();
        error = validate();
    }

    ValidationResult validate() {
        ValidationResult result = new ValidationResult();
        if (option==ImportIndexListTableModel.OPTION_CREATE) {
            NameValidator.validateDataEntryObjectName(result, createName);
            // A badly formed name ends validation early, so the uniqueness lookup only runs for
            // well-formed names.
            if (!result.isEmpty())
                return result;
            
            DataModel dataModel = DataModel.getDataModel(createSubSystem);
            
            if (dataModel.getFinder().getByName(createSubSystem, createName)!=null) {
                // For the root sub-system the message carries only the name; for any other
                // sub-system it also carries that sub-system's id so the clash can be found.
                String message = createSubSystem.isRoot() ? 
                        String.format(EcolegoMessages.getString("ImportIndexListRow.NotUniqueErrorMessage"), createName) :
                        String.format(EcolegoMessages.getString("ImportIndexListRow.NotUniqueInSubSystemErrorMessage"), createName, createSubSystem.getId());
                result.addError(message);
                return result;
            }
            return result;
        }
        // Every option other than OPTION_CREATE ends here, with this error if no parameter is selected.
        if (selectedParameter==null)
            result.addError(EcolegoMessages.getString("ImportIndexListRow.NoParameterSelectedErrorMessage"));
        return result;
    }
    
}
