package se.belbezo.facilialib.gui.component;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;

/**
 * A combo box of units, by default those the installed unit factory knows. When editable, a
 * typed name is turned into a unit by the factory.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UnitComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	public UnitComboBox() {
		// A typed name, which the editor hands to the model as text, is selected as its unit.
		super(new DefaultComboBoxModel() {
			@Override
			public void setSelectedItem(Object item) {
				super.setSelectedItem(item instanceof String ? UnitFactory.getUnit((String) item) : item);
			}
		});
		setDefaultUnits();
	}

	@Override
	public DefaultComboBoxModel getModel() {
		return (DefaultComboBoxModel) super.getModel();
	}

	/** Offers all units of the unit factory. */
	public void setDefaultUnits() {
		List<IUnit> units = UnitFactory.getInstance().getUnits(null);
		setUnits(units.toArray(new IUnit[units.size()]));
	}

	public void setUnits(IUnit[] units) {
		Object selected = getSelectedItem();
		DefaultComboBoxModel model = getModel();
		model.removeAllElements();
		for (IUnit unit : units) {
			model.addElement(unit);
		}
		if (selected != null && model.getIndexOf(selected) >= 0) {
			model.setSelectedItem(selected);
		}
	}

	/** The selected unit; a typed name is looked up (or made) by the unit factory. */
	public IUnit getUnit() {
		Object item = getSelectedItem();
		if (item instanceof IUnit) {
			return (IUnit) item;
		}
		return item != null ? UnitFactory.getUnit(item.toString()) : null;
	}

	/** Selects the unit, adding it when it is not offered. */
	public void setUnit(IUnit unit) {
		if (unit != null && getModel().getIndexOf(unit) < 0) {
			getModel().addElement(unit);
		}
		setSelectedItem(unit);
	}
}
