/*
 * Builds the Excel export settings form and ties each control to the export model's property
 * model, so the chosen options live in the model. Components are made in createComponents, laid
 * out in createView and bound in init, and the bindings need the components to exist first. The
 * browse panel's file and the model's file are kept in step in both directions. Object property
 * checkboxes are made once for every known property. The properties section shows only those the
 * model currently returns and is rebuilt when the model reports a fixed-type change.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.BrowsePanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.newdb.domain.excel.IExcelDatabaseConstants;

public class ExcelExportSettingPanel extends AbstractExportSettingPanel {

	private BrowsePanel browseP;
	private JCheckBox exportEmptyCB;
	private JCheckBox exportDefaultForEmptyCB;
	private JCheckBox exportDefaultIndicesCB;
	private JCheckBox adjustColumnWidthsCB;
	private JCheckBox openAfterCB;
	private JComboBox alternateBackgroundCB;
	private JComboBox headerFilterCB;
	private JComboBox includeCB;
	private JCheckBox alwaysExportCB;
	private JCheckBox definitionsOnFirstPageCB;

	/**
	 * One checkbox per object property, keyed by PropertyInfo; filled once in createComponents and
	 * reused each time the properties section is rebuilt, so a box keeps its binding and state
	 * across rebuilds.
	 */
	Map<PropertyInfo<?>, JCheckBox> boxes;
	/**
	 * Section that holds the object property checkboxes; updateObjectPropertyView swaps its
	 * content.
	 */
	SettingPanel propertiesP;
	private ExcelExportModel exportModel;

	public ExcelExportSettingPanel(ExcelExportModel exportModel) {
		super();
		this.init(exportModel);
	}

	/**
	 * exportModel is only assigned after super.init returns, so anything built during super.init
	 * sees it as null. Each GUIUtil.bind pairs a control with a property key, or with an enum
	 * class for the combo boxes.
	 */
	protected void init(final ExcelExportModel exportModel) {
		super.init(exportModel.getPropertyModel());
		this.exportModel = exportModel;
		GUIUtil.bind(this.exportEmptyCB, exportModel.getPropertyModel(), "export-empty-values");
		GUIUtil.bind(this.exportDefaultForEmptyCB, exportModel.getPropertyModel(), "export-default-for-empty");
		GUIUtil.bind(this.exportDefaultIndicesCB, exportModel.getPropertyModel(), "export-default-indices");
		GUIUtil.bind(this.adjustColumnWidthsCB, exportModel.getPropertyModel(), "pack-columns");
		GUIUtil.bind(this.openAfterCB, exportModel.getPropertyModel(), "open-after");
		
		GUIUtil.bind(this.definitionsOnFirstPageCB, exportModel.getPropertyModel(), "definitions-on-first-page");
		
		GUIUtil.bind(this.alternateBackgroundCB, exportModel.getPropertyModel(), IExcelDatabaseConstants.AlternateBackground.class);
		GUIUtil.bind(this.headerFilterCB, exportModel.getPropertyModel(), IExcelDatabaseConstants.HeaderFilter.class);
		GUIUtil.bind(this.includeCB, exportModel.getPropertyModel(), IExcelDatabaseConstants.Include.class);
		GUIUtil.bind(this.alwaysExportCB, exportModel.getPropertyModel(), "always-create-property");
		// Keep the browse panel and the model in sync without feedback loops
		this.browseP.addPropertyChangeListener("file", new PropertyChangeListener() {

			// Per-listener guard: setting the model's file fires the model listener below, which
			// sets the browse panel; if the browse panel fires again, this flag drops that call
			// and ends the chain.
			boolean loop;

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!this.loop) {
					this.loop = true;
					exportModel.setFile((File) evt.getNewValue());
					this.loop = false;
				}
			}

		});
		exportModel.addPropertyChangeListener("file", new PropertyChangeListener() {

			// Same guard for the other direction, from the model to the browse panel.
			boolean loop;

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (!this.loop) {
					this.loop = true;
					ExcelExportSettingPanel.this.browseP.setFile((File) evt.getNewValue());
					this.loop = false;
				}
			}

		});
		// Rebuild now that exportModel is set, since a view built before that holds only the
		// always-export box.
		updateObjectPropertyView();
		// The section is rebuilt on every fixed-type change so it matches what getObjectProperties
		// then returns.
		exportModel.addPropertyChangeListener("fixed-type", evt -> updateObjectPropertyView());
		// Binds the boxes for all known properties, not only the shown ones, so hidden boxes keep
		// tracking the model too.
		Map<String, List<PropertyInfo<?>>> properties = ExcelExportModel.getAllObjectProperties();
		for (String label : properties.keySet()) {
			List<PropertyInfo<?>> infos = properties.get(label);
			for (PropertyInfo<?> info : infos) {
				// Every property the model returns must be a key of boxes, that is, also returned
				// by getAllObjectProperties(). All of those boxes are bound here.
				JCheckBox box = this.boxes.get(info);
				GUIUtil.bind(box, exportModel.getPropertyModel(), info.getKey());
			}
		}
	}

	private void updateObjectPropertyView() {
		// Replaces the section content with a fresh panel; the reused checkboxes move into it,
		// since a Swing component can have only one parent.
		this.propertiesP.setContentPane(createObjectPropertyView());
	}

	@Override
	protected JComponent createView() {
		// Inner form stacks three sections on rows 1, 3 and 5, each spanning all three columns and
		// filling its cell.
		FormLayout builderLayout = new FormLayout("pref,3dlu,max( 100dlu;pref):grow", "pref,3dlu,pref,3dlu,pref");
		PanelBuilder optionsBuilder = new BelbezoPanelBuilder(builderLayout);
		CellConstraints cc = new CellConstraints();
		SettingPanel selectP = new SettingPanel(EcolegoMessages.getString("ExcelExportSettingPanel.SelectOptionsSeparator"), false);
		selectP.setContentPane(createSelectPanel());
		optionsBuilder.add(selectP.getView(), cc.xyw(1, 1, 3, "f,f"));
		SettingPanel optionsP = new SettingPanel(EcolegoMessages.getString("ExcelExportSettingPanel.ExportOptionsSeparator"));
		optionsP.setContentPane(createOptionsPanel());
		optionsBuilder.add(optionsP.getView(), cc.xyw(1, 3, 3, "f,f"));
		this.propertiesP = new SettingPanel(EcolegoLabels.PROPERTIES);
		this.propertiesP.setContentPane(createObjectPropertyView());
		optionsBuilder.add(this.propertiesP.getView(), cc.xyw(1, 5, 3, "f,f"));
		// The three sections scroll together; the empty border keeps the scroll pane from drawing
		// a frame inside the dialog border.
		JScrollPane pane = ComponentFactory.createScrollPane(optionsBuilder.getPanel());
		pane.setBorder(BorderFactory.createEmptyBorder());
		// Outer form: file label and browse panel on row 1, and the scroll pane on row 3, whose
		// 0dlu:grow row takes all remaining height.
		PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout(
				"pref,3dlu,max( 100dlu;pref):grow", "pref,3dlu,0dlu:grow"));
		builder.addLabel(EcolegoMessages.getString("ExcelExportSettingPanel.SelectFileLabel"), cc.xy(1, 1));
		builder.add(this.browseP, cc.xy(3, 1, "f,f"));
		builder.add(pane, cc.xyw(1, 3, 3, "f,f"));
		builder.setDefaultDialogBorder();
		return builder.getPanel();
	}

	private JPanel createOptionsPanel() {
		// Nine rows with 3dlu gaps: six checkboxes at rows 1 to 11 spanning both columns, then
		// three label and combo box pairs at rows 13, 15 and 17.
		FormLayout layout = new FormLayout("pref, 3dlu, pref:grow",
				"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.add(this.exportEmptyCB, cc.xyw(1, 1, 3, "f,f"));
		builder.add(this.exportDefaultForEmptyCB, cc.xyw(1, 3, 3, "f,f"));
		builder.add(this.exportDefaultIndicesCB, cc.xyw(1, 5, 3, "f,f"));
		builder.add(this.definitionsOnFirstPageCB, cc.xyw(1, 7, 3, "f,f"));
		builder.add(this.openAfterCB, cc.xyw(1, 9, 3, "f,f"));
		builder.add(this.adjustColumnWidthsCB, cc.xyw(1, 11, 3, "f,f"));

		builder.addLabel("Header filter", cc.xy(1, 13, "l,f"));
		builder.addLabel("Alternate background", cc.xy(1, 15, "l,f"));
		builder.addLabel("Include", cc.xy(1, 17, "l,f"));

		builder.add(this.headerFilterCB, cc.xy(3, 13, "l,f"));
		builder.add(this.alternateBackgroundCB, cc.xy(3, 15, "l,f"));
		builder.add(this.includeCB, cc.xy(3, 17, "l,f"));

		return builder.getPanel();
	}

	private JPanel createSelectPanel() {
		FormLayout layout = new FormLayout(
				"pref:grow",
				"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// These six checkboxes are inherited from the superclass; one per row at rows 1 to 11.
		builder.add(this.exportGuidCB, cc.xy(1, 1, "f,f"));
		builder.add(this.exportIdCB, cc.xy(1, 3, "f,f"));
		builder.add(this.exportTypeCB, cc.xy(1, 5, "f,f"));
		builder.add(this.exportTagsCB, cc.xy(1, 7, "f,f"));
		builder.add(this.createTagsForSubSystemCB, cc.xy(1, 9, "f,f"));
		builder.add(this.createTagForScenarioCB, cc.xy(1, 11, "f,f"));
		return builder.getPanel();
	}

	protected JComponent createObjectPropertyView() {
		// Single growing column; append fills the row and nextLine moves on, so each box gets its
		// own row under its group's separator.
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref:grow"));
		builder.append(this.alwaysExportCB);
		// exportModel is null until init assigns it; a view built earlier shows only the
		// always-export box.
		if (this.exportModel != null) {
			Map<String, List<PropertyInfo<?>>> properties = this.exportModel.getObjectProperties();
			for (String label : properties.keySet()) {
				builder.appendSeparator(label);
				List<PropertyInfo<?>> infos = properties.get(label);
				for (PropertyInfo<?> info : infos) {
					// HashMap lookup, so this depends on PropertyInfo equality with the instances
					// that getAllObjectProperties returned when the boxes were made.
					JCheckBox box = this.boxes.get(info);
					builder.append(box);
					builder.nextLine();
				}
			}
		}
		return builder.getPanel();
	}

	@Override
	protected void createComponents() {
		// Runs first so the inherited controls exist before this panel's own.
		super.createComponents();
		// Browse panel in save mode, offering only the extended Excel filter.
		this.browseP = ComponentFactory.createBrowsePanel(new FileFilter[] { FileChooserUtil.EXCEL_FILTER_EXTENDED });
		this.browseP.setMode(BrowsePanel.Mode.SAVE);
		this.exportEmptyCB = ComponentFactory
				.createCheckBox(EcolegoMessages.getString("ExcelExportSettingPanel.ExportEmptyRowsLabel"), true);
		this.exportDefaultForEmptyCB = ComponentFactory.createCheckBox(
				EcolegoMessages.getString("ExcelExportSettingPanel.ExportDefaultForEmptyRowsLabel"), true);
		this.exportDefaultIndicesCB = ComponentFactory.createCheckBox(
				EcolegoMessages.getString("ExcelExportSettingPanel.ExportDefaultIndicesRowsLabel"), true);
		this.definitionsOnFirstPageCB = ComponentFactory.createCheckBox("All definitions on first page", false);
		this.adjustColumnWidthsCB = ComponentFactory.createCheckBox(
				EcolegoMessages.getString("ExcelExportSettingPanel.OptimizeWidthLabel"), true);
		this.openAfterCB = ComponentFactory
				.createCheckBox(EcolegoMessages.getString("ExcelExportSettingPanel.OpenAfterLabel"), true);

		// Each combo box lists every constant of its enum; init binds them by enum class.
		this.headerFilterCB = ComponentFactory.createComboBox(IExcelDatabaseConstants.HeaderFilter.values());
		this.alternateBackgroundCB = ComponentFactory.createComboBox(IExcelDatabaseConstants.AlternateBackground.values());
		this.includeCB = ComponentFactory.createComboBox(IExcelDatabaseConstants.Include.values());
		this.alwaysExportCB = ComponentFactory.createCheckBox(
				EcolegoMessages.getString("ExcelExportSettingPanel.AlwaysExportProperty"), true);
		// One box per PropertyInfo across all labels; if the same info appears under two labels,
		// the later put replaces the first box.
		this.boxes = new HashMap<>();
		Map<String, List<PropertyInfo<?>>> properties = ExcelExportModel.getAllObjectProperties();
		for (String label : properties.keySet()) {
			List<PropertyInfo<?>> infos = properties.get(label);
			for (PropertyInfo<?> info : infos) {
				JCheckBox box = ComponentFactory.createCheckBox(info.getName());
				this.boxes.put(info, box);
			}
		}
	}
}
