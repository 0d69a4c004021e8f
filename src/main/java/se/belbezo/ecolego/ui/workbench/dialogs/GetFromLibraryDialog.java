/*
 * Reuses the library dialog's components read-only to pick a stored model, then inserts it into
 * the selected project or replaces part of the project with it. selectFromLibrary reloads the
 * shared instance, shows it, then reads the selection and keeps it only if it is a model.
 * getFromLibrary adds the model, may auto-connect it after a confirmation, and remembers it for
 * addAgainFromLibrary. replaceWithLibrary swaps in the model and then shows the values that can be
 * retained.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.io.IOException;
import java.util.List;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class GetFromLibraryDialog extends LibraryDialog {

	/**
	 * Package-visible and created lazily by getInstance.
	 */
	static GetFromLibraryDialog instance;

	/**
	 * Set after every call to getFromLibrary with a non-null model, even when loading it failed
	 * with an IOException.
	 */
	private static Library.ModelInfo lastAddedModel;

	public static GetFromLibraryDialog getInstance() {
		if (instance == null) {
			instance = new GetFromLibraryDialog();
		}
		return instance;
	}

	/**
	 * Create components.
	 * 
	 */
	protected void createComponents() {
		// The name, description and image are disabled so the dialog only browses and never edits
		// library entries.
		super.createComponents();
		nameTF.setEditable(false);
		descriptionP.setEnabled(false);
		imageB.setEnabled(false);
	}

	/**
	 * Validate actions.
	 * <p>
	 * OK is enabled only when a model is selected.
	 * 
	 */
	public void validateActions() {
		Library.FileInfo file = getSelectedFileInfo();
		// Folders and other non-model entries leave OK disabled.
		setOkEnabled(file != null && file instanceof Library.ModelInfo);
	}

	public static void main(String[] args) throws Exception {
		// Standalone launch: uses the current directory as the library, initializes the
		// application, shows the dialog and exits.
		ApplicationInfo.readCommandLineArguments(new String[] { "-lib", "." });
		Initializer.init(false);
		getInstance().showDialog();
		System.exit(0);
	}

	/**
	 * @param cell
	 * 
	 */
	public static void getFromLibrary(Object cell) {
		Library.ModelInfo info = selectFromLibrary();
		getFromLibrary(cell, info);
	}

	protected static Library.ModelInfo selectFromLibrary() {
		getInstance().readValues();
		getInstance().showDialog();

		Library.FileInfo info = getInstance().getSelectedFileInfo();
		// Returns null when nothing or a non-model is selected, and both callers then do nothing.
		return info instanceof Library.ModelInfo ? (Library.ModelInfo) info : null;
	}

	/**
	 * @param cell
	 * @param info
	 * 
	 */
	public static void getFromLibrary(Object cell, Library.ModelInfo info) {
		if (info != null) {
			EcolegoProject project = (EcolegoProject) Workbench
					.getSelectionManager().getSelectedProject();
			try {
				ISubSystem subSystem = Library.getInstance().getFromLibrary(
						info, project, cell);

				// Auto-connecting needs both a subsystem that allows it and the
				// library.auto-connect preference; the confirm dialog is tied to that same
				// preference key.
				if (DomainUtil.canAutoConnect(subSystem)
						&& Resources.getBooleanPreference("library.auto-connect")) {
					boolean ok = Dialogs
							.confirm(
									EcolegoMessages.getString("GetFromLibraryDialog.AutoConnectDialogTitle"),
									EcolegoMessages.getString("GetFromLibraryDialog.AutoConnectDialogMessage"),
									"library.auto-connect");
					if (ok) {
						// Validation is off during autoConnect and is restored to its previous
						// value in finally, even if autoConnect throws.
						boolean wasEnabled = project.getDataModel()
								.isValidationEnabled();
						try {
							project.getDataModel().setValidationEnabled(false);
							DomainUtil.autoConnect(subSystem);
						} finally {
							project.getDataModel().setValidationEnabled(
									wasEnabled);
						}
					}
				}
			} catch (IOException e) {
				Dialogs.exception(e);
			}
			lastAddedModel = info;
		}
	}

	public static void replaceWithLibrary(Object cell) {
		Library.ModelInfo info = selectFromLibrary();
		replaceWithLibrary(cell, info);
	}

	/**
	 * @param cell
	 * 
	 */
	public static void replaceWithLibrary(Object cell, Library.ModelInfo info) {
		if (info != null) {
			EcolegoProject project = (EcolegoProject) Workbench
					.getSelectionManager().getSelectedProject();
			try {
				List<Library.RetainValuesInfo> toRetain = Library.getInstance()
						.replaceWithLibrary(info, project, cell);
				// The values the replaced part could keep are offered to the user in the retain
				// dialog.
				LibraryRetainValuesDialog.showDialog(toRetain);
			} catch (IOException e) {
				Dialogs.exception(e);
			}
		}
	}

	/**
	 * @param cell
	 * 
	 */
	public static void addAgainFromLibrary(Object cell) {
		// Repeats the last insertion without opening the library dialog, and does nothing if no
		// model was added yet.
		if (lastAddedModel != null) {
			getFromLibrary(cell, lastAddedModel);
		}
	}

}
