/*
 * Shows a dialog for changing an entry's values and distribution, and writes the result to a
 * database model on confirm. editValue builds one text field per value type, skipping distribution
 * arguments, and adds a second field for the y values of map collections, then rebuilds the form
 * and shows the dialog. confirm parses each field by the type's class, keeps existing value ids
 * and GUIDs, and parses the distribution text before calling updateEntry. A bad number or bad
 * distribution text shows an error instead.
 */
package se.belbezo.newdb.gui.editors.entries;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseCollectionType;
import se.belbezo.newdb.domain.DatabaseDistributionArgument;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseInterpolationType;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Edits the values of an entry, one field per value type (lookup data as comma separated x and
 * y values), and its distribution as parser text, e.g. "N(1,0.2)".
 */
public class DatabaseEntryEditor extends AbstractDialog implements IEditor<IDatabaseModel, DatabaseEntry> {

	private IDatabaseModel databaseModel;

	private DatabaseEntry editedObject;

	/**
	 * types, fields and yFields run in parallel: index i of each list belongs to the same value
	 * type, and yFields holds null where a type has only one field.
	 */
	private final List<DatabaseValueType> types = new ArrayList<DatabaseValueType>();

	private final List<JTextField> fields = new ArrayList<JTextField>();

	private final List<JTextField> yFields = new ArrayList<JTextField>();

	private JTextField pdfTF;

	private JPanel container;

	public DatabaseEntryEditor() {
		getDialog().setSize(450, 350);
	}

	@Override
	protected JComponent createView() {
		// The container stays empty until editValue fills it with a form for the entry.
		container = new JPanel(new BorderLayout());
		return container;
	}

	private JComponent createForm() {
		CellConstraints cc = new CellConstraints();
		// One row for the distribution field, then a gap and a row per type. With 2 types the spec
		// is "pref,3dlu,pref,3dlu,pref", and type i lands on row 3 + 2i, that is rows 3 and 5.
		StringBuilder rows = new StringBuilder("pref");
		for (int i = 0; i < types.size(); i++)
			rows.append(",3dlu,pref");
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref,3dlu,0dlu:grow,3dlu,0dlu:grow", rows.toString()));
		builder.setDefaultDialogBorder();
		builder.addLabel(Labels.PDF, cc.xy(1, 1));
		builder.add(pdfTF, cc.xyw(3, 1, 3));
		for (int i = 0; i < types.size(); i++) {
			builder.addLabel(types.get(i).getName(), cc.xy(1, 3 + 2 * i));
			// Map types split the field columns into x at column 3 and y at column 5; other types
			// span columns 3 to 5.
			if (yFields.get(i) != null) {
				builder.add(fields.get(i), cc.xy(3, 3 + 2 * i));
				builder.add(yFields.get(i), cc.xy(5, 3 + 2 * i));
			} else {
				builder.add(fields.get(i), cc.xyw(3, 3 + 2 * i, 3));
			}
		}
		return builder.getPanel();
	}

	@Override
	public void editValue(IDatabaseModel model, DatabaseEntry value) {
		// Without a model, the shared default database model is used.
		databaseModel = model != null ? model : DefaultDatabaseModel.getModel();
		editedObject = value;
		types.clear();
		fields.clear();
		yFields.clear();
		for (DatabaseValueType type : databaseModel.getValueTypes()) {
			if (type instanceof DatabaseDistributionArgument)
				continue;
			types.add(type);
			Object object = value.getObject(type);
			// A collection type gets x and y fields when it is empty or a map; a stored collection
			// of any other kind gets one field of x values.
			if (type.getType() == DatabaseCollection.class && (object == null || ((DatabaseCollection) object).getType() == DatabaseCollectionType.MAP)) {
				DatabaseCollection c = (DatabaseCollection) object;
				fields.add(new JTextField(c != null ? join(c.getXValues()) : ""));
				yFields.add(new JTextField(c != null ? join(c.getYValues()) : ""));
			} else {
				// Collections show their x values, double arrays their numbers (for example {1.0,
				// 2.5} as "1.0, 2.5"), and anything else its toString.
				fields.add(new JTextField(object instanceof DatabaseCollection ? join(((DatabaseCollection) object).getXValues())
						: object instanceof double[] ? join(toList((double[]) object)) : object != null ? object.toString() : ""));
				yFields.add(null);
			}
		}
		pdfTF = new JTextField(DatabaseUtil.createDistributionString(value));
		container.removeAll();
		container.add(createForm(), BorderLayout.CENTER);
		container.revalidate();
		// Keeps the width but fits the height to the new form.
		getDialog().setSize(getDialog().getWidth(), getDialog().getPreferredSize().height);
		getDialog().setTitle(String.valueOf(value));
		showDialog();
	}

	@Override
	public void createValue(IDatabaseModel model, DatabaseEntry value) {
		editValue(model, value);
	}

	private static List<Double> toList(double[] values) {
		List<Double> list = new ArrayList<Double>();
		for (double v : values)
			list.add(v);
		return list;
	}

	private static String join(List<Double> values) {
		StringBuilder b = new StringBuilder();
		for (Double v : values) {
			if (b.length() > 0)
				b.append(", ");
			b.append(v);
		}
		return b.toString();
	}

	private static List<Double> parseList(String text) {
		List<Double> values = new ArrayList<Double>();
		// Commas, semicolons and whitespace in any mix separate numbers, so "1, 2;3 4" gives [1.0,
		// 2.0, 3.0, 4.0]. A leading separator yields an empty first piece, which is skipped. A
		// non-number throws NumberFormatException.
		for (String s : text.split("[,;\\s]+")) {
			if (s.length() > 0)
				values.add(Double.valueOf(s));
		}
		return values;
	}

	/**
	 * The text as a value of the type's class; null for an empty text.
	 */
	private static Object parse(DatabaseValueType type, String text, String yText) {
		text = text.trim();
		Class<?> c = type.getType();
		if (c == DatabaseCollection.class) {
			// A y field means a map is built; when both fields are empty there is no value.
			if (yText != null) {
				if (text.length() == 0 && yText.trim().length() == 0)
					return null;
				return new DatabaseCollection(-1, parseList(text), parseList(yText), DatabaseCollectionType.MAP,
						DatabaseInterpolationType.INTERPOLATION_USE_END_VALUES, false);
			}
			return text.length() == 0 ? null : new DatabaseCollection(parseList(text));
		}
		if (text.length() == 0)
			return null;
		if (c == Double.class)
			return Double.valueOf(text);
		if (c == Integer.class)
			return Integer.valueOf(text);
		// Boolean.valueOf gives true only for "true" in any letter case, so any other text becomes
		// false rather than an error.
		if (c == Boolean.class)
			return Boolean.valueOf(text);
		if (c == double[].class) {
			List<Double> list = parseList(text);
			double[] array = new double[list.size()];
			for (int i = 0; i < array.length; i++)
				array[i] = list.get(i);
			return array;
		}
		// Any other class keeps the trimmed text as a string.
		return text;
	}

	@Override
	public void confirm() {
		Map<DatabaseValueType, DatabaseValue> values = new LinkedHashMap<DatabaseValueType, DatabaseValue>();
		try {
			for (int i = 0; i < types.size(); i++) {
				DatabaseValueType type = types.get(i);
				Object value = parse(type, fields.get(i).getText(), yFields.get(i) != null ? yFields.get(i).getText() : null);
				// An empty field leaves its type out of the map passed to updateEntry.
				if (value != null) {
					DatabaseValue old = editedObject.getValue(type);
					// An existing value keeps its id and GUID; a new one gets id -1 and a fresh
					// GUID.
					values.put(type, new DatabaseValue(old != null ? old.getId() : -1, type, value, old != null ? old.getGuid() : GUID.create()));
				}
			}
			String pdf = pdfTF.getText().trim();
			if (pdf.length() > 0) {
				IDistribution distribution = DistributionParser.getInstance().parse(pdf);
				databaseModel.updateEntry(editedObject, distribution, values);
			} else {
				// The cast selects the updateEntry overload taking a DatabaseDistribution for the
				// null.
				databaseModel.updateEntry(editedObject, (se.belbezo.newdb.domain.DatabaseDistribution) null, values);
			}
		} catch (NumberFormatException e) {
			Dialogs.error(getDialog(), "Not a number: " + e.getMessage());
			// Every parse error is thrown before updateEntry is called, so nothing is written and
			// super.confirm is skipped.
			return;
		} catch (ParseException e) {
			Dialogs.error(getDialog(), e.getMessage());
			return;
		}
		super.confirm();
	}
}
