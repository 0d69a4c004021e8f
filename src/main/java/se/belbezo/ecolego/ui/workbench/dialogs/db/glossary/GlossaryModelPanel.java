/*
 * A table of GlossaryItem beans whose rows can be shown or hidden without being removed. The
 * visible set holds the items to show, and VisibleFilter lets a row through only when its bean is
 * in that set. Every add, remove, show and hide method updates the visible set and then installs a
 * new filter so the table redraws. Two ISelectionController implementations expose the panel to a
 * selection UI. SelectionController changes the table contents, while
 * VisibilitySelectionController only shows and hides rows that are already there.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.ui.workbench.editors.glossary.GlossaryBeanModel;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class GlossaryModelPanel extends AbstractPanel {

    /**
     * This HashSet decides which rows pass the filter. Membership depends on GlossaryItem's equals
     * and hashCode, and adding an item twice keeps a single entry.
     */
    Set<GlossaryItem> visible = new HashSet<GlossaryItem>();
    JXTable table;
    protected BeanTableModelAdapter<GlossaryItem> tableModel;

    @Override
    protected JComponent createView() {
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(ComponentFactory.createScrollPane(table));
        return panel;
    }

    @Override
    protected void createComponents() {
        table = ComponentFactory.createTable();
        table.setVisibleRowCount(20);

        this.tableModel = new BeanTableModelAdapter<GlossaryItem>(new GlossaryBeanModel());
        this.table.setModel(tableModel);

        // The superclass hook runs only after the table and its bean model exist.
        super.createComponents();
    }

    public void readValues(Glossary glossary) {
        visible.clear();
        if (glossary != null) {
            // A null glossary leaves nothing marked visible. Otherwise every item of the glossary
            // is marked visible before it becomes the table's bean list.
            visible.addAll(glossary);
        }
        this.tableModel.setBeans(glossary);
    }

    @Override
    public void release() {
        visible.clear();
        this.tableModel.setBeans(null);
    }

    public GlossaryItem[] getSelectedParameters() {
        int[] rows = GUIUtil.getSelectedRows(table);
        if (rows != null) {
            // Collecting into a set drops duplicate beans, and the returned array does not keep
            // the selection order.
            Set<GlossaryItem> objects = new HashSet<GlossaryItem>(rows.length);
            for (int i = 0; i < rows.length; i++) {
                objects.add(tableModel.getBeanAt(rows[i]));
            }
            return objects.toArray(new GlossaryItem[objects.size()]);
        }
        return new GlossaryItem[0];
    }

    public void showItems(List<GlossaryItem> asList) {
        // Only visibility changes here. An item that has no row in the table model has nothing to
        // show.
        this.visible.addAll(asList);
        refreshFilters();
    }

    public void setVisibleItems(List<GlossaryItem> asList) {
        visible.clear();
        this.visible.addAll(asList);
        refreshFilters();
    }

    public void hideItems(List<GlossaryItem> asList) {
        this.visible.removeAll(asList);
        refreshFilters();
    }

    public void addItems(List<GlossaryItem> asList) {

        for (GlossaryItem item : asList) {
            this.tableModel.add(item);
        }
        this.visible.addAll(asList);
        refreshFilters();
    }

    public void setItems(List<GlossaryItem> asList) {
        // The table model is emptied and refilled, and then visible is reset to exactly the new
        // items, so every new row is shown.
        tableModel.clear();
        for (GlossaryItem item : asList) {
            this.tableModel.add(item);
        }
        this.visible.clear();
        this.visible.addAll(asList);
        refreshFilters();
    }

    public void removeItems(List<GlossaryItem> asList) {
        for (GlossaryItem item : asList) {
            // Each item's row is looked up with indexOf before it is removed, so each removal uses
            // the index as it stands after the previous one.
            this.tableModel.remove(tableModel.indexOf(item));
        }
        visible.removeAll(asList);
        refreshFilters();
    }

    private void refreshFilters() {
        // A new filter object makes the row sorter filter every row again against the current
        // visible set.
        table.setRowFilter(new VisibleFilter());
    }

    public boolean hasSelectedParameters() {
        return !table.getSelectionModel().isSelectionEmpty();
    }

    public boolean hasParameters() {
        return table.getRowCount() > 0;
    }

    public GlossaryItem[] getParameters() {
        Set<GlossaryItem> objects = new HashSet<GlossaryItem>();
        // The loop runs over view rows, so hidden rows are left out, and each view index is
        // converted to a model index before the bean is read. For example, with model rows A, B
        // and C where B is hidden, the view has two rows and the result holds A and C.
        for (int i = 0; i < table.getRowCount(); i++) {
            objects.add(tableModel.getBeanAt(table.convertRowIndexToModel(i)));
        }
        return objects.toArray(new GlossaryItem[objects.size()]);
    }

    public void addListSelectionListener(ListSelectionListener treeSelectionListener) {
        table.getSelectionModel().addListSelectionListener(treeSelectionListener);
    }

    private class VisibleFilter extends RowFilter {

        @Override
        public boolean include(Entry entry) {
            // For a table row sorter the entry identifier is the row's model index, so it can be
            // passed straight to getBeanAt.
            int row = (Integer) entry.getIdentifier();
            GlossaryItem r = tableModel.getBeanAt(row);
            return visible.contains(r);
        }
    }

    public ISelectionController createSelectionController(boolean onlyHide) {
        // If onlyHide is true, the returned controller moves items by hiding and showing them.
        // Otherwise it adds items to the table model and removes them from it.
        if (onlyHide) {
            return new VisibilitySelectionController();
        }
        return new SelectionController();

    }

    public ISelectionController createVisibliSelectionController() {
        // This returns the same kind of controller as createSelectionController(false).
        return new SelectionController();
    }

    /**
     * This controller maps add, remove and set onto addItems, removeItems and setItems, which
     * change the table model itself.
     */
    private class SelectionController implements ISelectionController<GlossaryItem> {

        public boolean hasSelectedObjects() {
            return GlossaryModelPanel.this.hasSelectedParameters();
        }

        @Override
        public void addObjects(GlossaryItem... objects) {
            GlossaryModelPanel.this.addItems(Arrays.asList(objects));
        }

        @Override
        public GlossaryItem[] getSelectedObjects() {
            return GlossaryModelPanel.this.getSelectedParameters();
        }

        @Override
        public void removeObjects(GlossaryItem... objects) {
            GlossaryModelPanel.this.removeItems(Arrays.asList(objects));
        }

        @Override
        public void setObjects(GlossaryItem... objects) {
            GlossaryModelPanel.this.setItems(Arrays.asList(objects));
        }

        @Override
        public GlossaryItem[] getObjects() {
            return GlossaryModelPanel.this.getParameters();
        }

        public boolean hasObjects() {
            return GlossaryModelPanel.this.hasParameters();
        }
    }

    /**
     * This controller maps add, remove and set onto showItems, hideItems and setVisibleItems, so
     * the table model keeps every row and only the filter changes. getObjects still returns only
     * the rows that are currently visible.
     */
    private class VisibilitySelectionController implements ISelectionController<GlossaryItem> {

        public boolean hasSelectedObjects() {
            return GlossaryModelPanel.this.hasSelectedParameters();
        }

        @Override
        public void addObjects(GlossaryItem... objects) {
            GlossaryModelPanel.this.showItems(Arrays.asList(objects));
        }

        @Override
        public GlossaryItem[] getSelectedObjects() {
            return GlossaryModelPanel.this.getSelectedParameters();
        }

        @Override
        public void removeObjects(GlossaryItem... objects) {
            GlossaryModelPanel.this.hideItems(Arrays.asList(objects));
        }

        @Override
        public void setObjects(GlossaryItem... objects) {
            GlossaryModelPanel.this.setVisibleItems(Arrays.asList(objects));
        }

        @Override
        public GlossaryItem[] getObjects() {
            return GlossaryModelPanel.this.getParameters();
        }

        public boolean hasObjects() {
            return GlossaryModelPanel.this.hasParameters();
        }
    }
}
