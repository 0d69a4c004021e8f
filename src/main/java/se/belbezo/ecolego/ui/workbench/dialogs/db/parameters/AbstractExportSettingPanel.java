/*
 * Swing panel of export-setting checkboxes: which fields (GUID, id, type, tags) to export, whether
 * to export only enabled indices, and whether to create scenario and sub-system tags.
 * createComponents builds the boxes. init then binds each box to one key of a property model.
 * Because init passes these fields to GUIUtil.bind, it must run after createComponents has filled
 * them.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import javax.swing.JCheckBox;

import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.newdb.gui.view.exports.IPropertyModel;

public class AbstractExportSettingPanel extends AbstractPanel {

    protected JCheckBox createTagsForSubSystemCB;
    protected JCheckBox createTagForScenarioCB;
    protected JCheckBox exportGuidCB;
    protected JCheckBox exportIdCB;
    protected JCheckBox exportTypeCB;
    protected JCheckBox exportTagsCB;
    protected JCheckBox exportEnabledIndicesOnlyCB;

    /**
     * Binds each checkbox to a model property, taking keys from EcolegoDatabaseUtil, from
     * IDataObject.TAGS, or from string literals. The last two keys are the same strings that
     * AbstractBlockExportModel reads and writes for its tag switches, so with that model these two
     * boxes drive those switches.
     */
    protected void init(IPropertyModel exportModel) {
        GUIUtil.bind(exportGuidCB, exportModel, EcolegoDatabaseUtil.PROPERTY_EXPORT_GUID);
        GUIUtil.bind(exportIdCB, exportModel, EcolegoDatabaseUtil.PROPERTY_EXPORT_ID);
        GUIUtil.bind(exportTypeCB, exportModel, EcolegoDatabaseUtil.PROPERTY_EXPORT_TYPE);
        GUIUtil.bind(exportEnabledIndicesOnlyCB, exportModel, "export-enabled-only");
        GUIUtil.bind(exportTagsCB, exportModel, IDataObject.TAGS.getKey());
        GUIUtil.bind(createTagForScenarioCB, exportModel, "create-scenario-tag");
        GUIUtil.bind(createTagsForSubSystemCB, exportModel, "create-sub-system-tags");
    }

    @Override
    protected void createComponents() {
        createTagsForSubSystemCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("DatabaseExportSettingPanel.AddSubSystemTagsLabel"), true);
        createTagForScenarioCB = ComponentFactory.createCheckBox(EcolegoMessages.getString("DatabaseExportSettingPanel.AddScenarioTagsLabel"), true);
        exportTagsCB = ComponentFactory.createCheckBox(EcolegoLabels.TAGS, true);
        exportGuidCB = ComponentFactory.createCheckBox(EcolegoLabels.GUID, true);
        exportIdCB = ComponentFactory.createCheckBox(EcolegoLabels.ID, true);
        exportTypeCB = ComponentFactory.createCheckBox(EcolegoLabels.TYPE, true);
        // Unlike the other boxes, this label is a string literal rather than a value from
        // EcolegoMessages or EcolegoLabels.
        exportEnabledIndicesOnlyCB = ComponentFactory.createCheckBox("Enabled indices only", true);
    }
}
