/*
 * Builds a form of check boxes and option boxes for Excel export settings, each tied to the export
 * model's property model. createParts makes the components and binds each check box to a property
 * key. Each option box reads its starting enum value from that model and writes the user's choice
 * back. createView lays them out in one column of rows: the export options, the three option
 * boxes, a properties separator and the property check boxes.
 */
package se.belbezo.newdb.gui.view.exports;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.excel.IExcelDatabaseConstants;

/**
 * The options of an export to Excel, kept in the export model's property model.
 */
public class ExportSettingsPanel extends AbstractPanel {

	/**
	 * Each pair is a property key followed by the check box label.
	 */
	private static final String[][] OPTIONS = { { "export-empty-values", "Export empty rows" },
			{ "export-default-for-empty", "Export default for empty values" }, { "export-default-indices", "Export default indices" },
			{ "pack-columns", "Adjust column widths" }, { "open-after", "Open file after export" },
			{ "definitions-on-first-page", "Definitions on first sheet" } };

	private ExportModel exportModel;

	private JCheckBox[] optionCBs;

	/**
	 * Keys of the data object properties to include; their order must match the labels in
	 * createParts.
	 */
	private static final String[] properties = { IDataObject.FULL_NAME.getKey(), IDataObject.DESCRIPTION.getKey(), IDataObject.CATEGORY.getKey(),
			IDataObject.AUTHOR.getKey(), IDataObject.SYMBOL.getKey(), IDataObject.URL.getKey() };

	private JCheckBox[] propertyCBs;

	private JComboBox<IExcelDatabaseConstants.Include> includeCB;

	private JComboBox<IExcelDatabaseConstants.AlternateBackground> backgroundCB;

	private JComboBox<IExcelDatabaseConstants.HeaderFilter> filterCB;

	public ExportSettingsPanel(ExportModel exportModel) {
		super(exportModel);
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		exportModel = (ExportModel) getModel();
		optionCBs = new JCheckBox[OPTIONS.length];
		propertyCBs = new JCheckBox[properties.length];
		IPropertyModel model = exportModel.getPropertyModel();
		for (int i = 0; i < OPTIONS.length; i++) {
			optionCBs[i] = new JCheckBox(OPTIONS[i][1]);
			// Binds the check box to the value under the option's key in the property model.
			GUIUtil.bind(optionCBs[i], model, OPTIONS[i][0]);
		}
		// Labels in the same order as the keys in properties, index for index.
		String[] names = { Labels.FULL_NAME, Labels.DESCRIPTION, Labels.CATEGORY, Labels.AUTHOR, "Symbol", Labels.URL };
		for (int i = 0; i < properties.length; i++) {
			propertyCBs[i] = new JCheckBox(names[i]);
			GUIUtil.bind(propertyCBs[i], model, properties[i]);
		}
		includeCB = createOptionBox(IExcelDatabaseConstants.Include.class);
		backgroundCB = createOptionBox(IExcelDatabaseConstants.AlternateBackground.class);
		filterCB = createOptionBox(IExcelDatabaseConstants.HeaderFilter.class);
	}

	private <T extends Enum<T>> JComboBox<T> createOptionBox(Class<T> optionClass) {
		final IPropertyModel model = exportModel.getPropertyModel();
		// Offers every constant of the enum, in declaration order.
		final JComboBox<T> box = new JComboBox<T>(optionClass.getEnumConstants());
		T option = model.getOption(optionClass);
		// With no stored option the box keeps its first constant selected without writing it to
		// the model.
		if (option != null)
			box.setSelectedItem(option);
		box.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a non-null selection is stored; the model is updated on each choice.
				if (box.getSelectedItem() != null)
					model.setOption((Enum<?>) box.getSelectedItem());
			}
		});
		return box;
	}

	@Override
	protected JComponent createView() {
		createParts();
		StringBuilder rows = new StringBuilder();
		// One row per component line: 6 options, 6 properties and 4 more for the three option
		// boxes and the separator give 16 rows, joined by 2dlu gaps into 31 row specs.
		int n = OPTIONS.length + properties.length + 4;
		for (int i = 0; i < n; i++)
			rows.append(i == 0 ? "pref" : ",2dlu,pref");
		PanelBuilder builder = new PanelBuilder(new FormLayout("pref,3dlu,pref:grow", rows.toString()));
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		// Rows step by 2 to skip the gaps: options at 1 to 11, option boxes at 13, 15 and 17, the
		// separator at 19 and property boxes at 21 to 31.
		int row = 1;
		for (JCheckBox box : optionCBs) {
			builder.add(box, cc.xyw(1, row, 3));
			row += 2;
		}
		builder.addLabel("Include", cc.xy(1, row));
		builder.add(includeCB, cc.xy(3, row));
		row += 2;
		builder.addLabel("Shading", cc.xy(1, row));
		builder.add(backgroundCB, cc.xy(3, row));
		row += 2;
		builder.addLabel(Labels.FILTER, cc.xy(1, row));
		builder.add(filterCB, cc.xy(3, row));
		row += 2;
		builder.addSeparator(Labels.PROPERTIES, cc.xyw(1, row, 3));
		row += 2;
		for (JCheckBox box : propertyCBs) {
			builder.add(box, cc.xyw(1, row, 3));
			row += 2;
		}
		return builder.getPanel();
	}
}
