/*
 * Holds the library's default texts, icons, accelerators and mnemonics for generic actions, as
 * rows of a ListResourceBundle keyed "<ActionClass>.<property>". The icon rows call
 * Resources.getImageIcon when an instance is built, because the table is an instance field
 * initializer. That method caches each icon by path and gives a blank 16x16 icon for a path not
 * found on the classpath, so a missing image never fails construction. Lookups go through the
 * standard ResourceBundle machinery, which reads the table from getContents.
 */
package se.belbezo.facilialib.resources;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

import javax.swing.KeyStroke;

/**
 * Library defaults of the action properties that ActionRepository.decorate reads (name,
 * shortDescription, accelerator, mnemonic, ...), for the generic actions. An application's own
 * ButtonBundle sets this one as its parent and overrides rows by key.
 */
public class ButtonBundle extends ListResourceBundle
{
	/**
	 * Each row is a {key, value} pair, and ListResourceBundle does not accept a null key or value.
	 * Values keep their Java types: String for name and shortDescription, ImageIcon for icon and
	 * largeIcon, KeyStroke for accelerator, and an Integer key code for mnemonic. For example,
	 * "CopyAction.accelerator" maps to Ctrl+C and "CopyAction.mnemonic" to VK_C. A mnemonic may
	 * differ from its accelerator key: Cut uses Ctrl+X as its accelerator but VK_T as its
	 * mnemonic, the letter T in "Cut". Some icon paths lie under the se/belbezo/ecolego tree
	 * rather than facilialib; when the running classpath lacks them, the blank icon stands in.
	 */
	private final Object[][] contents = {
		{ "AddContaminantAction.name", "Add Contaminant" },
		{ "AddContaminantAction.shortDescription", "Add a contaminant to the model" },

		{ "AutoSearchAction.name", "Auto Search" },
		{ "HideConnectionsAction.name", "Hide Connections" },
		{ "HideDefaultRowsAction.name", "Hide Default Rows" },
		{ "HideDefaultsAction.name", "Hide Defaults" },
		{ "HideEmptyRowsAction.name", "Hide Empty Rows" },
		{ "HideIndicesAction.name", "Hide Indices" },
		{ "HideInputsOutputsAction.name", "Hide Inputs and Outputs" },
		{ "KeepResultsAction.name", "Keep Results" },
		{ "MoreHeadersAction.name", "More Headers" },

		{ "CopyAction.name", "Copy" },
		{ "CopyAction.icon", Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Copy16.png") },
		{ "CopyAction.largeIcon", Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/Copy24.png") },
		{ "CopyAction.shortDescription", "Copy the selection to the clipboard" },
		{ "CopyAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK) },
		{ "CopyAction.mnemonic", Integer.valueOf(KeyEvent.VK_C) },

		{ "CopyTextAction.name", "Copy Text" },
		{ "CopyTextAction.shortDescription", "Copy the selected text to the clipboard" },

		{ "BothDirectionsAction.name", "Both Directions" },
		{ "BothDirectionsAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/Switch16.png") },
		{ "BothDirectionsAction.shortDescription", "Show the blocks that the selected block uses and that use it" },

		{ "ClearBeforeImportAction.name", "Clear before import" },
		{ "CreateDefinitionAction.name", "Create Definition" },
		{ "CreateDefinitionAction.shortDescription", "Create a new parameter definition" },

		{ "CreateTimePointAction.name", "Create Time Point" },
		{ "CreateTimePointAction.shortDescription", "Add a time point" },

		{ "CreateTimeSeriesAction.name", "Create Time Series" },
		{ "CreateTimeSeriesAction.shortDescription", "Create a new time series" },

		{ "CutAction.name", "Cut" },
		{ "CutAction.icon", Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Cut16.png") },
		{ "CutAction.largeIcon", Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/Cut24.png") },
		{ "CutAction.shortDescription", "Cut the selection to the clipboard" },
		{ "CutAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK) },
		{ "CutAction.mnemonic", Integer.valueOf(KeyEvent.VK_T) },

		{ "DeleteAction.name", "Delete" },
		{ "DeleteAction.shortDescription", "Delete the selection" },
		{ "DeleteAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0) },

		{ "EditActionTableAction.name", "Edit Action Table" },
		{ "EditActionTableAction.shortDescription", "Edit the actions run at simulation events" },

		{ "ExportAction.name", "Export" },
		{ "ExportAction.shortDescription", "Export the selection to a file" },

		{ "ExportGraphAction.name", "Export Graph" },
		{ "ExportGraphAction.shortDescription", "Export the graph as an image" },

		{ "IncomingDirectionAction.name", "Incoming" },
		{ "IncomingDirectionAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveLeft16.png") },
		{ "IncomingDirectionAction.shortDescription", "Show the blocks that the selected block uses" },

		{ "LiteReportAction.name", "Quick Report" },
		{ "LiteReportAction.shortDescription", "Create a short report of the model" },

		{ "MarkAsAcceptedAction.name", "Mark as Accepted" },
		{ "MarkAsAcceptedAction.shortDescription", "Mark the selected values as accepted" },

		{ "MarkAsDraftAction.name", "Mark as Draft" },
		{ "MarkAsDraftAction.shortDescription", "Mark the selected values as draft" },

		{ "MarkAsRejectedAction.name", "Mark as Rejected" },
		{ "MarkAsRejectedAction.shortDescription", "Mark the selected values as rejected" },

		{ "MarkAsReviewedAction.name", "Mark as Reviewed" },
		{ "MarkAsReviewedAction.shortDescription", "Mark the selected values as reviewed" },

		{ "MarkReviewAsAcceptedAction.name", "Recommend" },
		{ "MarkReviewAsAcceptedAction.shortDescription", "Recommend that the reviewed values are accepted" },

		{ "MarkReviewAsRejectedAction.name", "Don't Recommend" },
		{ "MarkReviewAsRejectedAction.shortDescription", "Recommend that the reviewed values are rejected" },

		{ "NewExcelFileAction.name", "New Excel File" },
		{ "NewExcelFileAction.shortDescription", "Create a new Excel file" },

		{ "OutgoingDirectionAction.name", "Outgoing" },
		{ "OutgoingDirectionAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/MoveRight16.png") },
		{ "OutgoingDirectionAction.shortDescription", "Show the blocks that use the selected block" },

		{ "ParameterDbLoginAction.name", "Log In" },
		{ "ParameterDbLoginAction.shortDescription", "Log in to the parameter database" },

		{ "PasteAction.name", "Paste" },
		{ "PasteAction.icon", Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Paste16.png") },
		{ "PasteAction.largeIcon", Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/Paste24.png") },
		{ "PasteAction.shortDescription", "Paste the contents of the clipboard" },
		{ "PasteAction.accelerator", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK) },
		{ "PasteAction.mnemonic", Integer.valueOf(KeyEvent.VK_P) },

		{ "RequestReviewAction.name", "Request Review" },
		{ "RequestReviewAction.shortDescription", "Ask a reviewer to review the selected values" },

		{ "SaveExcelFileAction.name", "Save Excel File" },
		{ "SaveExcelFileAction.shortDescription", "Save the Excel file" },

		{ "SetupDatabaseAction.name", "Database Setup" },
		{ "SetupDatabaseAction.shortDescription", "Set up the database connection" },

		{ "ShowRelationshipsViewAction.name", "Relationships" },
		{ "ShowRelationshipsViewAction.icon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/RelationshipView16.png") },
		{ "ShowRelationshipsViewAction.shortDescription", "Show the uses and users of the selected block" },

		{ "ShowPreferencesDialogAction.name", "Preferences..." },
		{ "ShowPreferencesDialogAction.shortDescription", "Show the preferences" },

		{ "StopSearchAction.name", "Stop" },
		{ "StopSearchAction.shortDescription", "Stop the search" },
	};

	/**
	 * ListResourceBundle calls getContents the first time a key is looked up and builds its
	 * key-to-value lookup from the rows, so this table is read once per bundle instance.
	 */
	@Override
	public Object[][] getContents()
	{
		// The field array itself is returned, with no copy. Changing its rows after the first
		// lookup has no effect on that lookup, since the bundle has already built its own map from
		// them.
		return contents;
	}
}
