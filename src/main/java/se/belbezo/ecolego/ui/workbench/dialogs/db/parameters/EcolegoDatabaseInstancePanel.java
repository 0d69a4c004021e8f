/*
 * Database instance panel whose list can be narrowed to a single object type. The inner search
 * panel puts a type combo box above the base search fields. Choosing an entry stores it in the
 * shared TypeFilter, and refreshFilters then reapplies that filter to the list. setType picks an
 * entry in the combo, and setFixedType also locks or unlocks it so callers can force one type. The
 * toolbar and the edit action are overridden to supply nothing.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.values.DatabaseInstancePanel;
import se.belbezo.newdb.util.DatabaseUtil;

public class EcolegoDatabaseInstancePanel extends DatabaseInstancePanel {
    /**
     * Shared by the search panel's combo listener and the list's row filter; assigned in
     * initializer.
     */
    private TypeFilter typeFilter;

    public EcolegoDatabaseInstancePanel(IDatabaseModel databaseModel) {
        super(databaseModel);
    }

    @Override
    protected JToolBar createToolBar() {
        return null;
    }

    /**
     * Reinstalls the filter so that its current type is applied to the list's rows.
     */
    public void refreshFilters() {
        getList().setRowFilter(createFilter());
    }

    /**
     * Both setters cast searchP, so they rely on it holding the EcolegoSearchPanel returned by
     * createSearchPanel.
     */
    public void setType(String type) {
        ((EcolegoSearchPanel) searchP).setType(type);
    }

    public void setFixedType(String type) {
        ((EcolegoSearchPanel) searchP).setFixedType(type);
    }

    @Override
    protected void initializer() {
        // The filter is created before the base setup runs, so anything that setup triggers can
        // already use it.
        typeFilter = new TypeFilter();
        super.initializer();
    }

    private RowFilter createFilter() {
        return typeFilter;
    }

    @Override
    protected void editInstance() {
    }

    @Override
    protected SearchPanel createSearchPanel() {
        return new EcolegoSearchPanel();
    }

    private class EcolegoSearchPanel extends SearchPanel {
        private JComboBox typeCB;

        private EcolegoSearchPanel() {
            super(EcolegoDatabaseInstancePanel.this);
        }

        @Override
        public JPanel createMorePanel() {
            JPanel panel = super.createMorePanel();
            FormLayout layout = (FormLayout) panel.getLayout();
            // A pref-height row for the type selector and a 3dlu gap are inserted at the top,
            // which pushes the base rows down.
            layout.insertRow(1, RowSpec.decode("pref"));
            layout.insertRow(2, RowSpec.decode("3dlu"));

            List<String> names = DataObjectFactory
                    .getEntryDataObjectTypeNames();
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            // ALL_TYPES is entry 0, so index 0 means no type restriction. The same string object
            // reaches the filter, which tests for it by identity.
            model.addElement(TypeFilter.ALL_TYPES);
            GUIUtil.copyInto(model, names);

            typeCB = ComponentFactory.createComboBox(model);
            // JComboBox fires both for the deselected and for the selected item, so this runs
            // twice per change. Both runs read the current selection, so the end state is the
            // same.
            typeCB.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    typeFilter.setType((String) typeCB.getSelectedItem());
                    refreshFilters();
                }
            });

            CellConstraints cc = new CellConstraints();
            panel.add(ComponentFactory.createLabel(EcolegoLabels.TYPE), cc
                    .xy(1, 1));
            // The combo spans columns 3 to 5, fills horizontally and is centred vertically.
            panel.add(typeCB, cc.xyw(3, 1, 3, "f,c"));
            return panel;
        }

        public void setFixedType(String type) {
            // A null type re-enables the combo and resets it to all types. Any other type disables
            // the combo with that type selected.
            if (type == null) {
                typeCB.setEnabled(true);
            } else {
                typeCB.setEnabled(false);
            }
            setType(type);
        }

        public void setType(String type) {
            if (type == null) {
                typeCB.setSelectedIndex(0);
            } else {
                typeCB.setSelectedItem(type);
            }
        }
    }

    /**
     * Row filter that keeps only database objects whose type property equals the chosen type. A
     * null type, or the ALL_TYPES entry, keeps every row.
     */
    public static class TypeFilter extends RowFilters.GeneralFilter {
        public static final String ALL_TYPES = EcolegoMessages.getString("TypeFilter.AllTypes");
        private String type;

        private final String typeProperty;


        public TypeFilter() {
            // Filters on model column 0, whose cells must hold AbstractDatabaseObject values for
            // the cast in include.
            super(0);
            typeProperty = DatabaseUtil.TYPE.getName();
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        protected boolean include(Entry<? extends Object, ? extends Object> arg0, int arg1) {
            // Example: with type "A", a row whose type property is "B" or null is dropped, because
            // "A".equals returns false for both.
            if (type == null || type == ALL_TYPES) {
                return true;
            } else {
                AbstractDatabaseObject object = (AbstractDatabaseObject) arg0.getValue(arg1);
                String objectType = (String) object.getPropertyValueObject(typeProperty);
                return type.equals(objectType);
            }
        }
    }
}
