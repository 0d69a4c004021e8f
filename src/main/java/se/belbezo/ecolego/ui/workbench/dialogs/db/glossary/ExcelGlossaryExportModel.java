/*
 * Holds the Excel export settings for the glossary: the target file, a property model of accepted
 * properties and options, and a derived ok-to-export flag. setFile fires a file change and then
 * recomputes the flag, which fires its own event only when its value really changes.
 * getExportOptions turns the settings into a key-to-value map that the dialog's worker reads and
 * passes to the Excel writer.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.util.PersistentPropertyModel;
import se.belbezo.math.common.PropertyInfo;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.excel.IExcelDatabaseConstants;
import se.belbezo.newdb.gui.view.exports.IPropertyModel;

public class ExcelGlossaryExportModel {

    private static final Object[] GLOSSARY_ITEM_PROPERTIES = new Object[]{
        IDataObject.DESCRIPTION,
        IDataObject.FULL_NAME,
        IDataObject.SYMBOL,
        IDataObject.DESCRIPTION,
        IDataObject.UNIT,
        IDataObject.CATEGORY,
        GlossaryItem.ALIASES
    };

    public static final String PROPERTY_OK_TO_EXPORT = "ok-to-export";

    public static final String PROPERTY_FILE = "file";

    private File file;

    /**
     * Answers every accept and option query below, keyed by property strings or option enum
     * classes.
     */
    private final IPropertyModel propertyModel;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private boolean okToExport;

    public ExcelGlossaryExportModel() {
        propertyModel = new PersistentPropertyModel();
        clear();
    }

    public IPropertyModel getPropertyModel() {
        return propertyModel;
    }

    public void clear() {
    }

    public void setFile(File file) {
        File old = this.file;
        this.file = file;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same file again sends no file event.
        support.firePropertyChange(PROPERTY_FILE, old, file);
        checkOkToExport();
    }

    protected void checkOkToExport() {
        // Export is allowed exactly when a file is set.
        setOkToExport(file != null);
    }

    protected void setOkToExport(boolean ok) {
        // Listeners hear only real changes; for example, changing from file A to file B keeps the
        // flag true and fires no second flag event.
        if (ok != okToExport) {
            boolean old = okToExport;
            okToExport = ok;
            support.firePropertyChange(PROPERTY_OK_TO_EXPORT, old, okToExport);
        }
    }

    public File getFile() {
        return file;
    }

    public boolean isExportEmptyRows() {
        return propertyModel.acceptProperty("export-empty-values");
    }

    public boolean isExportDefaultForEmptyRows() {
        return propertyModel.acceptProperty("export-default-for-empty");
    }

    public boolean isExportDefaultIndices() {
        return propertyModel.acceptProperty("export-default-indices");
    }

    public boolean isAdjustColumnWidths() {
        return propertyModel.acceptProperty("pack-columns");
    }

    public boolean isOpenAfter() {
        return propertyModel.acceptProperty("open-after");
    }

    public IExcelDatabaseConstants.Include getInclude() {
        return propertyModel.getOption(IExcelDatabaseConstants.Include.class);
    }

    public IExcelDatabaseConstants.AlternateBackground getAlternateBackground() {
        return propertyModel.getOption(IExcelDatabaseConstants.AlternateBackground.class);
    }

    /**
     * The settings panel offers the filter as a check box under "header-filter"; the glossary
     * holds definitions only, so a checked box filters the definition header.
     */
    public IExcelDatabaseConstants.HeaderFilter getHeaderFilter() {
        return propertyModel.acceptProperty("header-filter") ? IExcelDatabaseConstants.HeaderFilter.DEFINITION
                : IExcelDatabaseConstants.HeaderFilter.NONE;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    public boolean isOkToExport() {
        return okToExport;
    }

    public static Object[] getAllObjectProperties() {
        // Callers get the same array instance as the field, not a copy.
        return GLOSSARY_ITEM_PROPERTIES;
    }

    public Map<Object, Object> getExportOptions() {
        Map<Object, Object> exportOptions = new HashMap<Object, Object>();
        // Include is always set to definitions only, whatever getInclude would report.
        exportOptions.put("include", IExcelDatabaseConstants.Include.DEFINITIONS_ONLY);
        exportOptions.put("pack-columns", isAdjustColumnWidths());
        exportOptions.put("open-after", isOpenAfter());
        exportOptions.put("alternate-background", getAlternateBackground());
        exportOptions.put("header-filter", getHeaderFilter());
        // The name column is always exported, whatever the settings say.
        exportOptions.put(DatabaseDefinition.NAME.getKey(), true);
        // Each definition key is switched on or off by the matching object property key in the
        // property model.
        exportOptions.put(DatabaseDefinition.FULL_NAME.getKey(), propertyModel.acceptProperty(IDataObject.FULL_NAME.getKey()));
        exportOptions.put(DatabaseDefinition.DESCRIPTION.getKey(), propertyModel.acceptProperty(IDataObject.DESCRIPTION.getKey()));
        exportOptions.put(DatabaseDefinition.SYMBOL.getKey(), propertyModel.acceptProperty(IDataObject.SYMBOL.getKey()));
        exportOptions.put(DatabaseDefinition.UNIT.getKey(), propertyModel.acceptProperty(IDataObject.UNIT.getKey()));
        exportOptions.put(DatabaseDefinition.CATEGORY.getKey(), propertyModel.acceptProperty(IDataObject.CATEGORY.getKey()));

        // Aliases are checked by the property's key but stored under its name.
        exportOptions.put(GlossaryItem.ALIASES.getName(), propertyModel.acceptProperty(GlossaryItem.ALIASES.getKey()));

        // Other object properties are never exported for glossary items
        for (PropertyInfo<?> info : EcolegoDatabaseUtil.getAllPropertyInfos()) {
            // Map put replaces any earlier entry, so a name equal to a key set above would end up
            // false because this loop runs last.
            exportOptions.put(info.getName(), false);
        }
        // A new map is built on each call, so callers can change it without affecting the model.
        return exportOptions;
    }

}
