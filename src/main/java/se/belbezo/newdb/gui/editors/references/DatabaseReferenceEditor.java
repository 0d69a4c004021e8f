/*
 * Dialog for creating a database reference or changing an existing one. createValue or editValue
 * sets the mode, keeps the target reference and its model, fills the panel from that reference and
 * shows the dialog. Every document change in the panel runs ValidHandler, which shows any name
 * error below the panel and enables OK only for a non-empty name that no other reference uses. On
 * confirm the panel's name and description go to the model, which either updates the edited
 * reference or creates a new one.
 */
package se.belbezo.newdb.gui.editors.references;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.message.SimpleValidationMessage;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.facilialib.resources.Errors;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.components.CreateReferencePanel;

public class DatabaseReferenceEditor extends AbstractDialog implements IEditor<DefaultDatabaseModel, DatabaseReference> {
	public enum Mode {
		CREATE,
		EDIT;
	}
	/**
	 * Decides the branch in confirm and the duplicate rule in ValidHandler; each editValue or
	 * createValue call sets it again.
	 */
	Mode mode = Mode.EDIT;
	DatabaseReference editedObject;
	JLabel nameWarningL;
	CreateReferencePanel panel;
	private DefaultDatabaseModel databaseModel;

	public DatabaseReferenceEditor() {
		getDialog().setSize(600, 400);
	}
	@Override
	protected void createActions() {
	}

	/**
	 * Uses panel and nameWarningL, so createComponents must have run first. The layout has one
	 * growing column and three rows: the panel, a 3dlu gap, and the warning label at its preferred
	 * height.
	 */
	@Override
	protected JComponent createView() {
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("0dlu:grow", "0dlu:grow,3dlu,pref");
		PanelBuilder builder = new PanelBuilder(layout);
		builder.add(panel.getView(), cc.xy(1,1,"fill, top"));
		builder.add(nameWarningL, cc.xy(1,3,"fill, bottom"));
		return builder.getPanel();
	}

	@Override
	protected void createComponents() {
		panel = new CreateReferencePanel();
		nameWarningL = ComponentFactory.createLabel();
		panel.addDocumentListener(new ValidHandler());
	}

	@Override
	public void confirm() {
		// Name and description are read from the panel only after storeValues, and the model is
		// changed before super.confirm runs.
		panel.storeValues();
		String name = panel.getName();
		String description = panel.getDescription();
		if (mode == Mode.EDIT) {
			databaseModel.updateReference(editedObject, name, description);
		} else {
			databaseModel.createReference(name, description);
		}
		super.confirm();
	}
	@Override
	public void cancel() {
		super.cancel();
	}
	@Override
	public void editValue(DefaultDatabaseModel parent, DatabaseReference value) {
		mode = Mode.EDIT;
		editedObject = value;
		databaseModel = parent;
		getDialog().setTitle(BelbezoLibMessages.getString("DatabaseReferenceEditor.EditReferenceDialogTitle") + value.getName()); //$NON-NLS-1$
		readValues();
		showDialog();
	}

	@Override
	public void createValue(DefaultDatabaseModel parent, DatabaseReference value) {
		mode = Mode.CREATE;
		editedObject = value;
		databaseModel = parent;
		getDialog().setTitle(BelbezoLibMessages.getString("DatabaseReferenceEditor.CreateReferenceDialogTitle")); //$NON-NLS-1$
		readValues();
		// A new reference starts with OK disabled; OK is enabled only after ValidHandler accepts a
		// name.
		setOkEnabled(false);
		showDialog();
	}

	private void readValues() {
		panel.readValues(editedObject.getName(), editedObject.getDescription());
	}
	private class ValidHandler implements ChangeHandler {
		@Override
		public void changeOccured() {
			boolean ok = true;
			String errorMessage = "";
			Icon errorIcon = null;
			String name = panel.getName();
			ValidationResult result = new ValidationResult();
			if (StringUtil.isEmpty(name)) {
				result.add(new SimpleValidationMessage(Errors.NAME_EMPTY, Severity.ERROR));
			} else {
				// In CREATE mode any match counts as a duplicate. In EDIT mode a match counts only
				// when it is a different object from editedObject, so keeping the current name
				// passes. Example: editing reference "A" with the name still "A" finds
				// editedObject itself and passes, while typing "B" when "B" exists adds an
				// ID_X_EXISTS error.
				DatabaseReference ref = databaseModel.getReference(name);
				boolean exists = false;
				if (mode == Mode.CREATE) {
					if (ref != null) {
						exists = true;
					}
				} else {
					if (ref != null && ref != editedObject) {
						exists = true;
					}
				}
				if (exists) {
					result.add(new SimpleValidationMessage(String.format(Errors.ID_X_EXISTS, name), Severity.ERROR));
				}
			}
			// With no messages the label text is cleared; the icon follows the overall severity of
			// the result.
			errorMessage = result.isEmpty() ? "" : result.getMessagesText();
			errorIcon = ValidationResultViewFactory.getIcon(result.getSeverity());
			nameWarningL.setText(errorMessage);
			nameWarningL.setIcon(errorIcon);
			ok = !result.hasErrors();
			setOkEnabled(ok);
		}

	}
}
