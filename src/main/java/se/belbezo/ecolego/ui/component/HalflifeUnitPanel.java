/*
 * Edits a half-life together with its decay constant and a time unit. Typing in either text field
 * makes ConvertHandler write ln 2 divided by the typed value into the other field. Changing the
 * unit rescales the displayed half-life so that the duration stays the same. halfLifeUnit holds
 * the unit the half-life text is expressed in, and getHalfTime converts back to seconds.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.util.GridBagAdder;

public class HalflifeUnitPanel extends JPanel {
	private IUnit halfLifeUnit;
	private final JTextField halfLifeTextField;
	private final JTextField decayTextField;
	private final JComboBox unitComboBox;

	private class ConvertHandler implements DocumentListener{

		/**
		 * One formula serves both directions because half-life T and decay constant λ satisfy T =
		 * ln2/λ; for example 2 gives 0.3466. An input of 0 yields Infinity rather than an
		 * exception.
		 */
		public double convert(double value) {
			return Math.log(2)/value;
		}


		private void processConversion(DocumentEvent e) {
			Document doc =e.getDocument();

			// One listener is shared by both documents, so the event's document tells which field
			// was edited.
			JTextField textField = (halfLifeTextField.getDocument()==doc) ? halfLifeTextField : decayTextField;
			double value = 0;
			double converted = 0;
			// Empty or non-numeric text throws NumberFormatException, which is swallowed, leaving
			// the other field as it was.
			try {
				value =Double.parseDouble(textField.getText());
				if (textField==halfLifeTextField) {
					converted = convert(value);
					decayTextField.setText(""+converted);
					decayTextField.setCaretPosition(0);
				}
				else {
					converted = convert(value);
					halfLifeTextField.setText(""+converted);
					halfLifeTextField.setCaretPosition(0);
				}
			} catch (Exception ignored) {
			}
		}
		/**
		 * Attribute changes leave the text as it is, so there is nothing to convert.
		 */
		public void changedUpdate(DocumentEvent e) {

		}

		public void insertUpdate(DocumentEvent e) {
			processConversion (e);
		}

		public void removeUpdate(DocumentEvent e) {
			processConversion (e);	
		}

	}


	public class ComboBoxHandler implements ItemListener {
		/**
		 * A combo box change sends a deselect and a select event. At the first, halfLifeUnit moves
		 * to the new unit and the text is converted; at the second the old and new units match, so
		 * the value stays put.
		 */
		public void itemStateChanged(ItemEvent ie){
			IUnit oldUnit = halfLifeUnit;
			halfLifeUnit = (IUnit)unitComboBox.getSelectedItem();
			try {
				double value = Double.parseDouble(halfLifeTextField.getText());
				double newValue = UnitFactory.convert(value, oldUnit, halfLifeUnit);
				halfLifeTextField.setText(""+newValue);
				halfLifeTextField.setCaretPosition(0);
			} catch (Exception ignored){
        
			}
        
		}
	}

	public HalflifeUnitPanel() {

		setLayout(new GridBagLayout());

		JLabel halfLifeLabel = EcolegoComponentFactory.createLabel(EcolegoLabels.HALFLIFE);
		JLabel decayLabel =  EcolegoComponentFactory.createLabel(EcolegoLabels.DECAY_CONSTANT);
		JLabel unitLabel =  EcolegoComponentFactory.createLabel(EcolegoLabels.UNIT);


		halfLifeTextField = EcolegoComponentFactory.createTextField(10);
		decayTextField = EcolegoComponentFactory.createTextField(10);
		DocumentListener listener = new ConvertHandler();
		halfLifeTextField.getDocument().addDocumentListener(listener);
		decayTextField.getDocument().addDocumentListener(listener);


		// The choices are all time units known to UnitFactory.
		unitComboBox = EcolegoComponentFactory.createComboBox(UnitFactory.getInstance().getUnits(IUnit.UnitType.Time).toArray());
		unitComboBox.addItemListener(new ComboBoxHandler() );
		// The unit is assigned before selecting it so the item handler has a previous unit; with
		// the text still empty its conversion fails quietly.
		halfLifeUnit=UnitFactory.SECOND();
		unitComboBox.setSelectedItem(halfLifeUnit);


		Insets insets = new Insets(0,0,0,0);
		GridBagAdder.add(this,halfLifeLabel,0,0,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, insets);
		GridBagAdder.add(this,unitLabel,1,0,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, insets);
		GridBagAdder.add(this,halfLifeTextField,0,1,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, insets);
		GridBagAdder.add(this,unitComboBox,1,1,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, insets);

		GridBagAdder.add(this,decayLabel,0,2,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0, insets);
		GridBagAdder.add(this,decayTextField,0,3,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 1, insets);

	}

	public void setEditable(boolean editable) {
		if (editable) {
			decayTextField.setEditable(true);
			halfLifeTextField.setEditable(true);
		}
		else {
			decayTextField.setEditable(false);
			halfLifeTextField.setEditable(false);
		}
	}
    
	public void clear() {
		decayTextField.setText("");
		halfLifeTextField.setText("");
	}
	
	public double getHalfTime() {
		// Empty or non-numeric text raises NumberFormatException to the caller; the result is in
		// seconds whatever unit is shown.
		double halfLife = Double.parseDouble(halfLifeTextField.getText());
		return UnitFactory.convert(halfLife, halfLifeUnit, UnitFactory.SECOND());
		
		
	}


	public void setHalflife(double halfLife) {
		// The argument is in the standard unit and is shown in the selected unit; setting the text
		// also refreshes the decay field through ConvertHandler.
		IUnit currentUnit = (IUnit)unitComboBox.getSelectedItem();
		halfLifeTextField.setText(""+UnitFactory.convertFromStandard(halfLife, currentUnit));
		halfLifeTextField.setCaretPosition(0);

	}


	public void setUnit(IUnit unit) {
		// Null means seconds; selecting a different unit rescales any half-life already shown.
		if(unit == null) {
			unit = UnitFactory.SECOND();
		}
		unitComboBox.setSelectedItem(unit);
	}

	public IUnit getUnit() {
		return halfLifeUnit;
	}


}
