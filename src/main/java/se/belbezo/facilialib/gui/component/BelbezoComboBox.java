package se.belbezo.facilialib.gui.component;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * The base of the programs' combo boxes.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BelbezoComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	public BelbezoComboBox() {
		super();
	}

	public BelbezoComboBox(ComboBoxModel model) {
		super(model);
	}

	public BelbezoComboBox(Object[] items) {
		super(items);
	}

	public BelbezoComboBox(Vector<?> items) {
		super(items);
	}
}
