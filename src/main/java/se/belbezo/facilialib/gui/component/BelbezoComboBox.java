package se.belbezo.facilialib.gui.component;

import java.util.Vector;

import javax.swing.ComboBoxModel;

import org.jdesktop.swingx.JXComboBox;

/**
 * The base of the programs' combo boxes: a SwingX combo box, so renderers and highlighters apply.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BelbezoComboBox extends JXComboBox {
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
