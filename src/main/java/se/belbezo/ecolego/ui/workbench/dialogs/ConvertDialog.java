package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.table.RadioButtonTableCellEditor;
import se.belbezo.ecolego.ui.component.table.RadioButtonTableCellRenderer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Handle converting between expressions, parameters and lookup tables.
 * 
 */
public class ConvertDialog extends JDialog implements IConfirmable {

    /**
     * Only these four types are convertible. Table columns do not follow this order, because
     * getAvailableTypeNames sorts the names.
     */
    private static List<String> allConvertableTypeNames;

    static {
        allConvertableTypeNames = Arrays.asList(DataObjectFactory
                .getTypeName(Transfer.class), DataObjectFactory
                .getTypeName(Expression.class), DataObjectFactory
                .getTypeName(EcolegoParameter.class), DataObjectFactory
                .getTypeName(LookupTable.class));
    }

    private static ConvertDialog instance;

    JTable convertTable;

    ConvertTableModel convertTableModel;

    /**
     * Constructor
     */
    public ConvertDialog() {
        super(Workbench.getFrame(), true);
        setTitle(EcolegoMessages.getString("ConvertDialog.Title"));

        createComponents();
        setContentPane(buildPanel());
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Create the main view
     * 
     * @return Main view
     */
    private Container buildPanel() {
        FormLayout layout = new FormLayout("max(200dlu;pref)",
                "pref, 3dlu, 200dlu:grow, 3dlu, pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.setDefaultDialogBorder();

        builder
                .addSeparator(
                        EcolegoMessages
                                .getString("ConvertDialog.SelectedObjectsSeparator"),
                        cc.xy(1, 1));

        builder.add(ComponentFactory.createScrollPane(convertTable), cc.xy(1,
                3, "f,f"));

        builder.add(new ConfirmPanel(this), cc.xy(1, 5));

        return builder.getPanel();
    }

    /**
     * Creates all components.
     */
    private void createComponents() {
        convertTableModel = new ConvertTableModel();
        convertTable = ComponentFactory.createTable(convertTableModel);
        convertTable.setDefaultRenderer(Boolean.class,
                new RadioButtonTableCellRenderer());
        convertTable.setDefaultEditor(Boolean.class,
                new RadioButtonTableCellEditor());
    }

    /**
     * Check that all beans in a list can be converted.
     * 
     * @param beans
     *            List with beans.
     * @return True if all beans can be converted.
     */
    public static boolean canConvert(List<?> beans) {
        // A null or empty list gives false. One non-editable or unsupported bean rejects the whole
        // list. Every element must be an IDataObject or the cast fails.
        if (beans != null && beans.size() > 0) {
            for (Object bean : beans) {
                if (!((IDataObject) bean).isEditable()) {
                    return false;
                }
                if (!allConvertableTypeNames.contains(DataObjectFactory
                        .getTypeName(bean.getClass()))) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Check if object can be converted to the given type.
     * 
     * @param o
     *            Object to convert
     * @param toType
     *            String with type to convert to.
     * @return True if object can be converted, otherwise false.
     */
    public static boolean canConvert(Object o, String toType) {
        // Parameters, expressions and lookup tables can become any of those three types. A
        // transfer can only stay a transfer, whatever its source is. Any other object matches only
        // its own type name.
        if (o instanceof EcolegoParameter || o instanceof Expression
                || o instanceof LookupTable) {
            return toType.equals(DataObjectFactory
                    .getTypeName(EcolegoParameter.class))
                    || toType.equals(DataObjectFactory
                            .getTypeName(LookupTable.class))
                    || toType.equals(DataObjectFactory
                            .getTypeName(Expression.class));

        } else if (o instanceof Transfer) {
            if (((Transfer) o).getSource() instanceof Compartment) {
                return toType.equals(DataObjectFactory
                        .getTypeName(Transfer.class));
            } else {
                // Also source rate!
                return toType.equals(DataObjectFactory
                        .getTypeName(Transfer.class));
            }
        } else {
            // Same type, no conversion
            return toType.equals(DataObjectFactory.getTypeName(o.getClass()));
        }
    }

    /**
     * Get a list with the possible types for all beans given.
     * 
     * @param beans
     *            List with beans.
     * @return List with the possible types for all beans.
     */
    private static List<String> getAvailableTypeNames(Collection<?> beans) {
        // The TreeSet drops duplicates and sorts the names, giving the union of targets for all
        // beans in alphabetical order. That order fixes the table columns.
        Set<String> names = new TreeSet<String>();
        for (Object o : beans) {
            for (String type : allConvertableTypeNames) {
                if (canConvert(o, type)) {
                    names.add(type);
                }
            }
        }

        return new ArrayList<String>(names);
    }

    /**
     * Show the dialog for all given objects.
     * 
     * @param objects
     *            Objects to handle.
     */
    public static void showDialog(List<?> objects) {
        // The shared instance is created before the size check, so an empty list creates the
        // dialog but never shows it. The list must not be null.
        if (instance == null) {
            instance = new ConvertDialog();
        }

        if (objects.size() == 0) {
            return;
        }

        instance.convertTableModel.init(objects);
        // The viewport is sized to the table so that pack fits the table to its current rows and
        // columns.
        instance.convertTable.setPreferredScrollableViewportSize(instance.convertTable.getPreferredSize());

        instance.pack();
        instance.setVisible(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see se.belbezo.facilialib.gui.component.IConfirmable#cancel()
     */
    public void cancel() {
        setVisible(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see se.belbezo.facilialib.gui.component.IConfirmable#confirm()
     */
    public void confirm() {
        // Do the convert!

        for (int i = 0; i < convertTableModel.getRowCount(); i++) {
            // Every row is passed to convert, including rows still set to the bean's own type.
            ConvertTableModel.Entry e = convertTableModel.getEntryAt(i);

            EntryDataObject o = (EntryDataObject) e.bean;
            String type = e.type;
            // The chosen type name is mapped back to its class for DataObjectFactory.convert.
            Class c = DataObjectFactory.getClass(type);

            DataObjectFactory.convert(o, c);
        }
        setVisible(false);
    }

    /**
     * Table model for objects that can be converted to different types.
     */
    private static class ConvertTableModel extends AbstractTableModel {

        List<Entry> entries;

        List<String> types;

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            // Column 0 shows the object and each further column is one target type. The table has
            // no columns before init.
            return types != null ? 1 + types.size() : 0;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            return entries != null ? entries.size() : 0;
        }

        /**
         * Return the bean at row.
         * 
         * @param row
         *            Row in table.
         * @return Bean at row.
         */
        public Object getBean(int row) {
            return entries.get(row).bean;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        @Override
        public Class<?> getColumnClass(int c) {

            // Reporting Boolean for type columns routes them to the radio button renderer and
            // editor set up in createComponents.
            return c == 0 ? Object.class : Boolean.class;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        @Override
        public boolean isCellEditable(int r, int c) {
            Entry e = entries.get(r);
            // Column c maps to types.get(c - 1). A radio cell is editable only if the row's bean
            // can become that type.
            return c > 0 && canConvert(e.bean, types.get(c - 1));
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int column) {
            return column == 0 ? EcolegoLabels.OBJECT : types.get(column - 1);
        }

        /**
         * Initialize the table model with objects.
         * 
         * @param objects
         *            List with objects.
         */
        void init(List<?> objects) {
            types = getAvailableTypeNames(objects);
            entries = new ArrayList<Entry>();

            for (Object o : objects) {
                // Each row starts on the bean's own type, so its current type is preselected.
                entries.add(new Entry(o, DataObjectFactory.getTypeName(o
                        .getClass())));
            }

            // The column count depends on the new type set, so a full structure change is fired
            // rather than a data change.
            fireTableStructureChanged();
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int,
         *      int)
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            if (col > 0) {
                Entry e = entries.get(row);
                // Only selecting a radio changes the target. A false value leaves the type as it
                // was, so a row always keeps exactly one choice.
                if (((Boolean) value)) {
                    e.type = types.get(col - 1);
                }
                // Repainting the whole row clears the radio that was selected before.
                fireTableRowsUpdated(row, row);
            }

        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry e = entries.get(rowIndex);
            if (columnIndex == 0) {
                return e.bean;
            } else {
                // For types [Expression, LookupTable, Parameter] and e.type LookupTable, indexOf
                // gives 1, so only column 2 returns true.
                int indexOfType = types.indexOf(e.type);
                return ((columnIndex - 1) == indexOfType);
            }
        }

        /**
         * Get entry at row.
         * 
         * @param row
         *            Table row
         * @return Entry at row
         */
        public Entry getEntryAt(int row) {
            return entries.get(row);
        }

        /**
         * Class that keep track of an object to convert and it target type
         */
        public static class Entry {
            /*
             * Object to convert
             */
            Object bean;

            /*
             * Target type
             */
            String type;

            /**
             * Constructor.
             * 
             * @param bean
             *            Object to convert
             * @param type
             *            Target type
             */
            public Entry(Object bean, String type) {
                this.bean = bean;
                this.type = type;
            }
        }

    }

    /**
     * 
     * Used for test only!
     * 
     * @param args
     */
    public static void main(String[] args) {
        DataModel dataModel = new DataModel();
        TestUtil.createCompartment(dataModel, null, "Comp1");
        TestUtil.createCompartment(dataModel, null, "Comp2");
        TestUtil.createSource(dataModel, null, EcolegoLabels.SOURCE);

        List<IDataObject> objects = new ArrayList<IDataObject>();
        objects.add(TestUtil.createParameter(dataModel));
        objects.add(TestUtil.createLookupTable(dataModel));
        objects.add(TestUtil.createExpression(dataModel));
        objects.add(TestUtil.createTransfer(dataModel, "Comp1", "Comp2"));
        objects.add(TestUtil.createTransfer(dataModel, EcolegoLabels.SOURCE,
                "Comp2"));

        ConvertDialog.showDialog(objects);

    }

}
