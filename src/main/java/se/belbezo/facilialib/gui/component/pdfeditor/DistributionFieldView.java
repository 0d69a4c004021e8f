/*
 * Builds a combo box of distributions, two truncation fields and one field per parameter of the
 * current distribution, and keeps them in step with the model. refresh writes the model into the
 * widgets under a silent flag and rebuilds the parameter row only when the distribution's key
 * changes. The store methods go the other way: they parse a field on Enter or on focus loss and
 * call the model only when the parsed value differs. The silent flag keeps the writes made by
 * refresh from coming back as edits.
 */
package se.belbezo.facilialib.gui.component.pdfeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;
import se.belbezo.math.stat.samp.IDistribution;

/**
 * Fields to choose the distribution and enter its parameters and truncation bounds. A field is
 * taken over on Enter or when it loses the focus; unreadable text is marked and not taken over.
 * Numbers lists (e.g. of a histogram) are entered separated by spaces or commas, and an automatic
 * parameter may be left empty.
 */
public class DistributionFieldView extends AbstractDistributionView {

	private JComboBox<FunctionDistributionMetadata> distributionCB;
	private JPanel parameterPanel;
	private final List<JTextField> parameterFields = new ArrayList<JTextField>();
	private JTextField trMinTF;
	private JTextField trMaxTF;
	/**
	 * Key of the distribution whose parameter fields are currently built, or null when there is
	 * none.
	 */
	private String shownKey;
	/**
	 * True while refresh writes into the widgets; the item listener and the store methods do
	 * nothing while it is set.
	 */
	private boolean silent;

	public DistributionFieldView(DistributionModel model) {
		super(model);
	}

	@Override
	protected JComponent createView() {
		distributionCB = new JComboBox<FunctionDistributionMetadata>();
		// Shows each distribution's display name instead of the metadata's toString.
		distributionCB.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof FunctionDistributionMetadata) {
					setText(((FunctionDistributionMetadata) value).getDisplayName());
				}
				return this;
			}
		});
		distributionCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Swapping the combo box model in refresh fires selection events, which silent
				// blocks. Deselect events are ignored, so one user choice calls the model once.
				if (!silent && e.getStateChange() == ItemEvent.SELECTED) {
					model.selectDistribution((FunctionDistributionMetadata) e.getItem());
				}
			}
		});
		// Both bounds share one store method, so min and max are checked and set together.
		trMinTF = createField(new Runnable() {
			@Override
			public void run() {
				storeTruncation();
			}
		});
		trMinTF.setToolTipText(AbstractDistribution.TR_MIN_METADATA.getDescription());
		trMaxTF = createField(new Runnable() {
			@Override
			public void run() {
				storeTruncation();
			}
		});
		trMaxTF.setToolTipText(AbstractDistribution.TR_MAX_METADATA.getDescription());
		parameterPanel = new JPanel();

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"right:pref, 3dlu, fill:60dlu:grow, 7dlu, right:pref, 3dlu, fill:40dlu:grow, 3dlu, fill:40dlu:grow"));
		builder.setDefaultDialogBorder();
		builder.append(Labels.DISTRIBUTION + ":", distributionCB);
		builder.append("Truncation:", trMinTF);
		builder.append(trMaxTF);
		builder.nextLine();
		// The parameter panel spans all nine columns on its own row.
		builder.append(parameterPanel, 9);
		return builder.getPanel();
	}

	/**
	 * Enter and focus loss both store the field. After Enter, the later focus loss stores again,
	 * but the equality checks keep it from calling the model a second time.
	 */
	private JTextField createField(final Runnable store) {
		final JTextField field = new JTextField();
		field.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				store.run();
			}
		});
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				store.run();
			}
		});
		return field;
	}

	@Override
	protected void refresh() {
		silent = true;
		try {
			List<FunctionDistributionMetadata> available = model.getAvailableDistributions();
			// A fresh combo model is built on each refresh, so the list follows the model's
			// available distributions.
			DefaultComboBoxModel<FunctionDistributionMetadata> cbModel = new DefaultComboBoxModel<FunctionDistributionMetadata>(
					available.toArray(new FunctionDistributionMetadata[available.size()]));
			IDistribution d = model.getDistribution();
			FunctionDistributionMetadata metadata = d == null ? null : d.getMetadata();
			if (metadata != null) {
				FunctionDistributionMetadata item = null;
				// Entries are matched by key, not by object, so the listed entry gets selected; if
				// keys repeat, the last match wins.
				for (FunctionDistributionMetadata m : available) {
					if (m.getKey().equals(metadata.getKey())) {
						item = m;
					}
				}
				// A distribution missing from the list is added so that it can still be shown as
				// selected.
				if (item == null) {
					cbModel.addElement(metadata);
					item = metadata;
				}
				cbModel.setSelectedItem(item);
			} else {
				cbModel.setSelectedItem(null);
			}
			distributionCB.setModel(cbModel);

			String key = metadata == null ? null : metadata.getKey();
			// The comparison handles null keys: fields are rebuilt when the key changes, including
			// to or from null, and kept otherwise, so focus and typed text survive refreshes.
			if (key == null ? shownKey != null : !key.equals(shownKey)) {
				buildParameterFields(metadata);
				shownKey = key;
			}
			for (int i = 0; i < parameterFields.size(); i++) {
				setText(parameterFields.get(i), toText(d.getPar(i)));
			}
			trMinTF.setEnabled(d != null);
			trMaxTF.setEnabled(d != null);
			// Infinite bounds show as empty text, which parseBound reads back as an infinite
			// bound.
			setText(trMinTF, d == null || Double.isInfinite(d.getTrMin()) ? "" : AbstractDistributionView.format(d.getTrMin()));
			setText(trMaxTF, d == null || Double.isInfinite(d.getTrMax()) ? "" : AbstractDistributionView.format(d.getTrMax()));
		} finally {
			silent = false;
		}
	}

	private void buildParameterFields(FunctionDistributionMetadata metadata) {
		parameterPanel.removeAll();
		parameterFields.clear();
		if (metadata != null) {
			StringBuilder columns = new StringBuilder();
			for (int i = 0; i < metadata.getNumberOfParameters(); i++) {
				// Two parameters give "right:pref, 3dlu, fill:30dlu:grow, 7dlu, right:pref, 3dlu,
				// fill:30dlu:grow": a label, a gap and a field for each parameter, with 7dlu
				// between parameters.
				columns.append(i > 0 ? ", 7dlu, " : "").append("right:pref, 3dlu, fill:30dlu:grow");
			}
			DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(columns.toString()), parameterPanel);
			for (int i = 0; i < metadata.getNumberOfParameters(); i++) {
				final int index = i;
				FunctionParameterMetadata<?> parameter = metadata.getParameterMetadata(i);
				JTextField field = createField(new Runnable() {
					@Override
					public void run() {
						storeParameter(index);
					}
				});
				field.setToolTipText(parameter.getDescription());
				builder.append(parameter.getName() + ":", field);
				parameterFields.add(field);
			}
		}
		// Swapping the children of a panel that is already shown needs this, so that layout and
		// painting pick up the new fields.
		parameterPanel.revalidate();
		parameterPanel.repaint();
	}

	private void storeParameter(int index) {
		IDistribution d = model.getDistribution();
		// The index check skips a field number beyond the current list of fields.
		if (silent || d == null || index >= parameterFields.size()) {
			return;
		}
		JTextField field = parameterFields.get(index);
		FunctionParameterMetadata<?> parameter = d.getMetadata().getParameterMetadata(index);
		try {
			Object value = parse(field.getText(), parameter);
			markValid(field, true);
			// Only a real change reaches the model, so tabbing through untouched fields sends
			// nothing; arrays are compared by their contents.
			if (!equal(value, d.getPar(index))) {
				model.setParameter(index, value);
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so unreadable numbers land
			// here as well.
			markValid(field, false);
		}
	}

	private void storeTruncation() {
		IDistribution d = model.getDistribution();
		if (silent || d == null) {
			return;
		}
		try {
			// Empty text means no bound: minus infinity for the lower one and plus infinity for
			// the upper one.
			double min = parseBound(trMinTF.getText(), Double.NEGATIVE_INFINITY);
			markValid(trMinTF, true);
			double max = parseBound(trMaxTF.getText(), Double.POSITIVE_INFINITY);
			markValid(trMaxTF, true);
			if (min != d.getTrMin() || max != d.getTrMax()) {
				model.setTruncation(min, max);
			}
		} catch (NumberFormatException e) {
			// Only the unreadable field is marked, and the model keeps its old bounds.
			markValid(trMinTF, isNumberOrEmpty(trMinTF.getText()));
			markValid(trMaxTF, isNumberOrEmpty(trMaxTF.getText()));
		}
	}

	private static boolean isNumberOrEmpty(String text) {
		try {
			// The empty-text value passed here does not matter; only whether parsing throws does.
			parseBound(text, 0);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static double parseBound(String text, double empty) {
		String t = text.trim();
		// A comma is accepted as the decimal separator, so "1,5" reads as 1.5.
		return t.isEmpty() ? empty : Double.parseDouble(t.replace(',', '.'));
	}

	/**
	 * @return the value of the text for the parameter: a number, or an array of numbers for an
	 *         array parameter; null for empty text of an automatic parameter.
	 * @throws IllegalArgumentException if the text cannot be read.
	 */
	static Object parse(String text, FunctionParameterMetadata<?> parameter) {
		String t = text.trim();
		if (t.isEmpty()) {
			if (parameter.isAutoAllowed()) {
				return null;
			}
			throw new IllegalArgumentException("A value is required");
		}
		if (double[].class.equals(parameter.getParameterType())) {
			// Brackets become spaces, and runs of spaces, semicolons and commas all split, so "[1,
			// 2; 3]" gives {1, 2, 3]; here a comma never acts as a decimal separator.
			String[] parts = t.replaceAll("[\\[\\]]", " ").trim().split("[\\s;,]+");
			double[] values = new double[parts.length];
			for (int i = 0; i < parts.length; i++) {
				values[i] = Double.parseDouble(parts[i]);
			}
			return values;
		}
		if (Integer.class.equals(parameter.getParameterType())) {
			// Integers are read exactly as typed, without the comma replacement, so "3.0" is
			// rejected.
			return Integer.valueOf(t);
		}
		// Any other parameter type is read as a double.
		return Double.valueOf(t.replace(',', '.'));
	}

	static String toText(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof double[]) {
			StringBuilder s = new StringBuilder();
			for (double v : (double[]) value) {
				// Values are joined by single spaces, which parse splits on when reading them
				// back.
				s.append(s.length() > 0 ? " " : "").append(AbstractDistributionView.format(v));
			}
			return s.toString();
		}
		if (value instanceof Double) {
			return AbstractDistributionView.format((Double) value);
		}
		return value.toString();
	}

	private static boolean equal(Object a, Object b) {
		if (a instanceof double[] && b instanceof double[]) {
			return java.util.Arrays.equals((double[]) a, (double[]) b);
		}
		return a == null ? b == null : a.equals(b);
	}

	private static void setText(JTextField field, String text) {
		// The text is set only when it differs, so an unchanged field keeps its caret.
		if (!text.equals(field.getText())) {
			field.setText(text);
		}
		// Values from the model count as valid, which clears any earlier error mark.
		markValid(field, true);
	}

	private static void markValid(JTextField field, boolean valid) {
		// Invalid fields turn light red, and valid ones go back to the look-and-feel default
		// background.
		field.setBackground(valid ? UIManager.getColor("TextField.background") : new Color(255, 200, 200));
	}
}
