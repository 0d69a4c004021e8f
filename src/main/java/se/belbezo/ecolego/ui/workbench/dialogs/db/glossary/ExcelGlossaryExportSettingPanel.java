/*
 * Builds the settings panel for exporting the glossary to an Excel file. It holds a file selector,
 * controls for general options, and one check box for each object property that
 * ExcelGlossaryExportModel lists. createComponents makes every control and the property-to-box
 * map. init binds them to the export model's property model. So those controls must exist before
 * init runs, or browseP and boxes would be null there. createView places the options and property
 * sections in a scroll pane under the file row. Two listeners keep the chosen file the same in the
 * browse panel and in the model.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.AbstractExportSettingPanel;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.ExcelExportModel;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.SettingPanel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.BrowsePanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.newdb.domain.excel.IExcelDatabaseConstants;

public class ExcelGlossaryExportSettingPanel extends AbstractExportSettingPanel {

	private BrowsePanel browseP;
	private JCheckBox adjustColumnWidthsCB;
	private JCheckBox openAfterCB;
	private JComboBox alternateBackgroundCB;
	private JCheckBox headerFilterCB;

	/**
	 * One check box per PropertyInfo, filled in createComponents. createObjectPropertyView and
	 * init look boxes up using the entries of the same getAllObjectProperties list, so each lookup
	 * finds the box made for that entry.
	 */
	Map<PropertyInfo<?>, JCheckBox> boxes;
	private SettingPanel propertiesP;

	public ExcelGlossaryExportSettingPanel(ExcelGlossaryExportModel model) {
		init(model);
	}

	/**
	 * Binds each control to a key of the export model's property model: the two option boxes to
	 * fixed string keys, the combo box to the AlternateBackground enum type, and each property box
	 * to its property's key. Afterwards it links the file in both directions.
	 */
	protected void init(final ExcelGlossaryExportModel exportModel) {
		super.init(exportModel.getPropertyModel());
		GUIUtil.bind(adjustColumnWidthsCB, exportModel.getPropertyModel(), "pack-columns");
		GUIUtil.bind(openAfterCB, exportModel.getPropertyModel(), "open-after");
		GUIUtil.bind(alternateBackgroundCB, exportModel.getPropertyModel(), IExcelDatabaseConstants.AlternateBackground.class);
		GUIUtil.bind(headerFilterCB, exportModel.getPropertyModel(), "header-filter");

		// The loop flag breaks the cycle between the two file listeners. Choosing a file here
		// calls exportModel.setFile. The model then fires "file", and the second listener calls
		// browseP.setFile. If the browse panel fires again, this listener's flag is still true, so
		// the event is ignored.
		browseP.addPropertyChangeListener("file", new PropertyChangeListener () {
			boolean loop;
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!loop) {
					loop = true;
					exportModel.setFile((File)evt.getNewValue());
					loop = false;
				}
			}
		});

		// Mirror of the listener above, so a file set on the model shows in the browse panel
		// without being written back into the model.
		exportModel.addPropertyChangeListener("file", new PropertyChangeListener () {
			boolean loop;
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!loop) {
					loop = true;
					browseP.setFile((File)evt.getNewValue());
					loop = false;
				}
			}
		});

		// The list mixes separators with properties. The instanceof test skips separators, so only
		// entries that got a box in createComponents are bound.
		for (Object p : ExcelGlossaryExportModel.getAllObjectProperties()) {
			if (p instanceof PropertyInfo) {
				PropertyInfo property = (PropertyInfo)p;
				JCheckBox box = boxes.get(property);
				GUIUtil.bind(box, exportModel.getPropertyModel(), property.getKey());
			}
		}
	}

	@Override
	protected JComponent createView() {
		// Two rows, each spanning all three columns: the general options section, a 3dlu gap, then
		// the property section.
		PanelBuilder optionsBuilder = new BelbezoPanelBuilder(new FormLayout("pref,3dlu,max( 100dlu;pref):grow",
		"pref,3dlu,pref"));
		CellConstraints cc = new CellConstraints();

		SettingPanel optionsP = new SettingPanel(EcolegoMessages.getString("ExcelExportSettingPanel.ExportOptionsSeparator")
				, false);
		optionsP.setContentPane(createOptionsPanel());
		optionsBuilder.add(optionsP.getView(), cc.xyw(1, 1, 3, "f,f"));

		propertiesP = new SettingPanel(EcolegoMessages.getString("ExcelGlossaryExportSettingPanel.PropertiesSeparator")
				, false);
		propertiesP.setContentPane(createObjectPropertyView());
		optionsBuilder.add(propertiesP.getView(), cc.xyw(1, 3, 3, "f,f"));

		// The whole options area scrolls, so a long property list does not push the dialog past
		// the screen.
		JScrollPane pane = ComponentFactory.createScrollPane(optionsBuilder.getPanel());
		pane.setBorder(BorderFactory.createEmptyBorder());

		// The file row keeps its preferred height. The second row starts at zero and grows, so the
		// scroll pane takes all the height that remains.
		PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("pref,3dlu,max( 100dlu;pref):grow",
		"pref,3dlu,0dlu:grow"));
		builder.addLabel(EcolegoMessages.getString("ExcelExportSettingPanel.SelectFileLabel"), cc.xy(1, 1));
		builder.add(browseP, cc.xy(3, 1, "f,f"));
		builder.add(pane, cc.xyw(1, 3, 3, "f,f"));

		builder.setDefaultDialogBorder();

		return builder.getPanel();
	}

	private JPanel createOptionsPanel() {

		PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("pref, 3dlu, pref:grow",
		"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref"));
		CellConstraints cc = new CellConstraints();
		builder.add(openAfterCB, cc.xyw(1, 1, 3, "f,f"));
		builder.add(adjustColumnWidthsCB, cc.xyw(1, 3, 3, "f,f"));
		// Labels in column 1 and their controls in column 3 share rows 5 and 7, which puts each
		// label beside its control.
		builder.addLabel("Header filter", cc.xy(1,5,"l,f"));
		builder.addLabel("Alternate background", cc.xy(1,7,"l,f"));
		builder.add(headerFilterCB, cc.xy(3,5,"l,f"));
		builder.add(alternateBackgroundCB, cc.xy(3,7,"l,f"));

		return builder.getPanel();
	}

	/**
	 * Walks getAllObjectProperties in order. A ListSeparator becomes a titled separator. Every
	 * other entry is cast to PropertyInfo, and its box goes on its own line. So the on-screen
	 * grouping follows the order of that list, and every entry that is not a separator must be a
	 * PropertyInfo.
	 */
	protected JComponent createObjectPropertyView() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow"));

		for (Object o : ExcelGlossaryExportModel.getAllObjectProperties()) {
			if (o instanceof ExcelExportModel.ListSeparator) {
				ExcelExportModel.ListSeparator sep = (ExcelExportModel.ListSeparator) o;
				builder.appendSeparator(sep.getLabel());
			} else {
				PropertyInfo property = (PropertyInfo) o;
				JCheckBox box = boxes.get(property);
				builder.append(box);
				builder.nextLine();
			}
		}
		return builder.getPanel();
	}

	/**
	 * Runs the superclass setup first, then builds the controls that createView and init use. The
	 * three option boxes start checked.
	 */
	@Override
	protected void createComponents() {
		super.createComponents();

		browseP = ComponentFactory.createBrowsePanel(new FileFilter[]{FileChooserUtil.EXCEL_FILTER_EXTENDED});
		browseP.setMode(BrowsePanel.Mode.OPEN);

		adjustColumnWidthsCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("ExcelExportSettingPanel.OptimizeWidthLabel"), true);
		openAfterCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("ExcelExportSettingPanel.OpenAfterLabel"), true);
		headerFilterCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("ExcelGlossaryExportSettingPanel.AddFilterLabel"), true);
		alternateBackgroundCB = ComponentFactory.createComboBox(IExcelDatabaseConstants.AlternateBackground.values());

		// A fresh map is built each time this runs. It gets one box per PropertyInfo, labelled
		// with the property's name.
		boxes = new HashMap<PropertyInfo<?>, JCheckBox>();

		for (Object o : ExcelGlossaryExportModel.getAllObjectProperties()) {
			if (o instanceof PropertyInfo) {
				PropertyInfo<?> property = (PropertyInfo) o;
				JCheckBox box = ComponentFactory.createCheckBox(property.getName());
				boxes.put(property, box);
			}
		}
	}
}
