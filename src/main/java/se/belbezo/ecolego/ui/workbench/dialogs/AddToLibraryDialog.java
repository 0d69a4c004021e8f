/*
 * Lets the user pick a library entry for a subsystem through a shared dialog and then stores the
 * subsystem there through the Library. When the chosen entry is already a model, the user must
 * confirm replacing it. Declining or a failed write returns null, so callers get back either the
 * entry that was written or null when nothing was selected or stored.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.io.IOException;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.Resources;

public class AddToLibraryDialog extends LibraryDialog {
    /**
     * Shared instance created on first use by getInstance.
     */
    static AddToLibraryDialog instance;

    public static AddToLibraryDialog getInstance() {
        if (instance == null) {
            instance = new AddToLibraryDialog();
        }
        return instance;
    }

    @Override
    public void validateActions() {
        // OK is enabled here whatever is selected.
        setOkEnabled(true);
    }

    /**
     * Adds the sub system to the library
     * 
     * @param subSystem
     *            the subsystem to add
     * @return the selected library entry, or null if nothing was added
     */
    public static Library.FileInfo addSubSystem(ISubSystem subSystem) {
        getInstance().showDialog();
        Library.FileInfo info = getInstance().getSelectedFileInfo();
        if (info != null) {
            // A ModelInfo selection means an existing model entry would be overwritten, so
            // confirmation is asked first.
            if (info instanceof Library.ModelInfo) {
                boolean ok = Dialogs.confirm(String.format(EcolegoMessages
                        .getString("AddToLibraryDialog.ConfirmReplaceMessage"), info.getName(), subSystem
                        .getName()));
                if (!ok) {
                    return null;
                }
            }
            // The project owning the subsystem's data model is passed to the library along with
            // the subsystem.
            EcolegoProject project = DataModel.getDataModel(subSystem).getParent();
            try {
                Library.getInstance().addToLibrary(
                        info,
                        project, subSystem);
            } catch (IOException e) {
                // Write failures are logged and reported to the caller as null, not rethrown.
                Resources.log("Failed to add " + info.getName() + " to library", e);
                e.printStackTrace();
                return null;
            }
        }
        return info;

    }

    public static void main(String[] args) throws Exception {
        // Starts the dialog on its own with "-lib" pointing at the working directory, and exits
        // once it returns.
        ApplicationInfo.readCommandLineArguments(new String[] { "-lib", "." });
        Initializer.init(false);
        getInstance().showDialog();
        System.exit(0);
    }

}
