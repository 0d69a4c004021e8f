/*
 * Swing form for a nuclide's mass number, atomic number, half-life with its time unit, and decay
 * constant. A document listener keeps the half-life and the decay constant in step, since each
 * equals ln 2 divided by the other. Changing the unit rescales the half-life text from the
 * previous unit to the new one, and timeUnit tracks which unit the text is in. readValues fills
 * the fields and follows the nuclide's "editable" property to enable or disable them, storeValues
 * writes them back with the half-life in seconds, and release removes the editable listener.
 */
package se.belbezo.ecolego.ui.workbench.editors.material;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class RadionuclidePanel {

	/**
	 * Unit the half-life text is currently expressed in. It starts as seconds and changes on every
	 * combo box item event.
	 */
	private IUnit timeUnit;

	private JTextField halfLifeTF;

	private JTextField desConstantTF;

	private JComboBox halflifeUnitCB;

	private BoundedIntegerTextField atomicNumberTF;

	private BoundedIntegerTextField massNumberTF;

	/**
	 * Nuclide whose "editable" listener is registered, kept so release can remove it.
	 */
	private INuclide editedObject;

	/**
	 * A single handler instance, so release removes the same listener that readValues added.
	 */
	private EditableHandler editableHandler;

	public RadionuclidePanel() {
		createContent();
	}

	private void createContent() {

		halfLifeTF = EcolegoComponentFactory.createBoundedDoubleTextField(0, Double.POSITIVE_INFINITY);
		desConstantTF = EcolegoComponentFactory.createBoundedDoubleTextField(0, Double.POSITIVE_INFINITY);

		atomicNumberTF = EcolegoComponentFactory.createBoundedIntegerTextField(0, Integer.MAX_VALUE);

		massNumberTF = EcolegoComponentFactory.createBoundedIntegerTextField(0, Integer.MAX_VALUE);

		// ---- Make sure that the decay constant is updated if the half-life is
		// updated and the other way
		DocumentListener listener = new ConvertHandler();
		halfLifeTF.getDocument().addDocumentListener(listener);
		desConstantTF.getDocument().addDocumentListener(listener);

		// ---- The unit candidates
		halflifeUnitCB = EcolegoComponentFactory.createComboBox(UnitFactory.getInstance().getUnits(IUnit.UnitType.Time)
				.toArray());
		halflifeUnitCB.addItemListener(new ComboBoxHandler());

		timeUnit = UnitFactory.SECOND();
		halflifeUnitCB.setSelectedItem(timeUnit);
	}

	public JPanel buildPanel() {

		// Eight columns: label, gap, field, gap, second label, gap, second field, and a growing
		// filler. No rows are given, because DefaultFormBuilder appends rows as fields are added;
		// half-life and unit share one row.
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(30dlu;pref), 3dlu, right:max(40dlu;pref), 3dlu, pref, min:grow",
				"");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		builder.append(EcolegoLabels.MASS_NUMBER, massNumberTF);
		builder.nextLine();
		builder.append(EcolegoLabels.ATOMIC_NUMBER, atomicNumberTF);
		builder.nextLine();

		builder.appendSeparator(EcolegoMessages.getString("RadionuclidePanel.DecayPropertiesSeparator"));

		builder.append(EcolegoLabels.HALFLIFE, halfLifeTF);
		builder.append(EcolegoLabels.TIME_UNIT, halflifeUnitCB);
		builder.nextLine();
		builder.append(EcolegoLabels.DECAY_CONSTANT, desConstantTF);
		builder.nextLine();
		return builder.getPanel();
	}

	/**
	 * Parses the field text, so an empty or non-numeric field throws NumberFormatException up to
	 * the caller. The value is then converted from timeUnit to seconds.
	 */
	public double getHalfTime() {

		double halfLife = Double.parseDouble(halfLifeTF.getText());

		return UnitFactory.convert(halfLife, timeUnit, UnitFactory.SECOND());
	}

	/**
	 * Expects the value in the standard unit and shows it in the unit now selected in the combo
	 * box.
	 */
	public void setHalflife(double halfLife) {

		IUnit currentUnit = (IUnit) halflifeUnitCB.getSelectedItem();

		// Concatenation uses Double.toString, so very small or large values show in exponent form.
		halfLifeTF.setText("" + UnitFactory.convertFromStandard(halfLife, currentUnit));
		halfLifeTF.setCaretPosition(0);
	}

	public int getAtomicNumber() {
		// An empty field gives null, which is stored as 0.
		Integer i = atomicNumberTF.getValue();
		if (i != null)
			return i;
		else
			return 0;
	}

	public void setAtomicNumber(int i) {
		atomicNumberTF.setValue(i);
	}

	public int getMassNumber() {
		Integer i = massNumberTF.getValue();
		if (i != null)
			return i;
		else
			return 0;
	}

	public void setMassNumber(int i) {
		massNumberTF.setValue(i);
	}

	public void setHalflifeUnit(IUnit unit) {

		// if the unit was unknown, the unit is set to seconds
		if (unit == null)
			unit = UnitFactory.SECOND();

		halflifeUnitCB.setSelectedItem(unit);
	}

	public IUnit getUnit() {
		return timeUnit;
	}

	protected void readValues(DataModel dataModel, INuclide nuclide) {

		editedObject = nuclide;
		editedObject.addPropertyChangeListener("editable",
				createEditableHandler());
		// The current state is applied here because the listener only reacts to later changes.
		setEditable(editedObject.isEditable());

		// The half-life is shown in the currently selected unit first; if setHalflifeUnit then
		// changes the selection, ComboBoxHandler rescales the text into the nuclide's unit.
		setHalflife(nuclide.getHalfLife());
		setHalflifeUnit(nuclide.getHalflifeUnit());

		setMassNumber(nuclide.getMassNumber());
		setAtomicNumber(nuclide.getAtomicNumber());
	}

	private void setEditable(boolean b) {

		atomicNumberTF.setEnabled(b);
		desConstantTF.setEnabled(b);
		halfLifeTF.setEnabled(b);
		halflifeUnitCB.setEnabled(b);
		massNumberTF.setEnabled(b);

	}

	private PropertyChangeListener createEditableHandler() {

		if (editableHandler == null) {
			editableHandler = new EditableHandler();
		}
		return editableHandler;
	}

	private class EditableHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			// Reads the nuclide's current flag instead of the event value.
			boolean editable = editedObject.isEditable();
			setEditable(editable);
		}
	}

	public void release() {

		// Release before any readValues has nothing to remove.
		if (editedObject != null)
			editedObject.removePropertyChangeListener("editable",
					createEditableHandler());

		editedObject = null;

	}

	protected void storeValues(DataModel dataModel, INuclide nuclide) {

		// getHalfTime runs first, so a parse failure throws before any field of the nuclide is
		// set.
		nuclide.setHalfLife(getHalfTime());
		nuclide.setHalflifeUnit(getUnit());

		nuclide.setMassNumber(getMassNumber());
		nuclide.setAtomicNumber(getAtomicNumber());

	}

	private class ConvertHandler implements DocumentListener {

		public double convert(double value) {

			// The same formula works both ways, because lambda = ln 2 / T and T = ln 2 / lambda.
			// Example: half-life 10 gives about 0.0693; zero gives Infinity rather than an
			// exception.
			return Math.log(2) / value;

		}

		private void processConversion(DocumentEvent e) {

			double value = 0;
			double converted = 0;
			Document doc = e.getDocument();

			JTextField textField = halfLifeTF.getDocument() == doc ? halfLifeTF : desConstantTF;

			try {
				value = Double.parseDouble(textField.getText());

				if (textField == halfLifeTF) {
					converted = convert(value);

					desConstantTF.setText("" + converted);
					desConstantTF.setCaretPosition(0);

				} else {
					converted = convert(value);
					halfLifeTF.setText("" + converted);
					halfLifeTF.setCaretPosition(0);

				}

			} catch (Exception exception) {
				/* Ignored */
			}
		}

		/**
		 * Attribute changes do not alter the text, so nothing is converted.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		public void insertUpdate(DocumentEvent e) {
			processConversion(e);

		}

		public void removeUpdate(DocumentEvent e) {
			processConversion(e);
		}
	}

	public class ComboBoxHandler implements ItemListener {

		public void itemStateChanged(ItemEvent ie) {

			double value;

			// The old unit is saved before timeUnit is updated so the text can be rescaled. Both
			// the deselect and select events arrive here; after the first, timeUnit already
			// matches the selection, so the second converts a unit to itself.
			IUnit oldUnit = timeUnit;
			timeUnit = (IUnit) halflifeUnitCB.getSelectedItem();

			try {

				value = Double.parseDouble(halfLifeTF.getText());
				double newValue = UnitFactory.convert(value, oldUnit, timeUnit);

				halfLifeTF.setText("" + newValue);
				halfLifeTF.setCaretPosition(0);

			} catch (Exception e) {
				/* Ignored */
			}
		}
	}

	public static void main(String[] args) {
		// Defaults are installed so the panel can be shown on its own outside the application.
		EcolegoDefaults.install();
		GUIUtil.showPanel(new RadionuclidePanel().buildPanel());
	}

}
