/*
 * Lets the user edit the data model's categories on working copies, and writes the changes to the
 * annotation model only when the dialog is confirmed. Each opening copies every category into a
 * table whose extra trailing row takes a new name. Renaming a row to empty, or using the delete
 * action, removes that row, and duplicate names are refused. Selecting rows lists, on the right,
 * the data objects that use the matching model categories. On confirm the copies are matched to
 * the model's categories by GUID: categories that are gone are removed after their users lose
 * them, matching ones are updated in place, and new ones are added.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.IconValue;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.model.AnnotationModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IGUIDIdentifiable;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.PropertyObjectBeanModel;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.PropertyInfo;

public class ManageCategoriesDialog extends AbstractDialog {

    /**
     * Key under which createActions stores the delete action and from which getToolBar reads it
     * back.
     */
    private static final String ACTION_DELETE_CATEGORY = "delete-category";
    private JXTable categoryT;
    private JXList usesL;
    private ViewTableModel<ICategory> categoryTableModel;
    private DefaultListModel<IDataObject> usesListModel;
    /**
     * Created by getInstance on first use and kept, so later openings reuse the same dialog
     * object.
     */
    static ManageCategoriesDialog instance;

    public static ManageCategoriesDialog getInstance() {
        if (instance == null) {
            instance = new ManageCategoriesDialog();
        }
        return instance;
    }

    public Dimension getDefaultSize() {
        return new Dimension(500, 500);
    }

    @Override
    public void showDialog() {
        // readValues runs first so the table holds fresh copies of the model's categories each
        // time the dialog appears.
        readValues();
        super.showDialog();
    }

    @Override
    protected void createActions() {
        super.createActions();
        getActionMap().put(ACTION_DELETE_CATEGORY, new DeleteCategoryAction());
    }

    protected JToolBar getToolBar() {
        JToolBar toolBar = ComponentFactory.createToolBar();
        // The action is fetched from the action map, so createActions must have run before the
        // toolbar is built.
        toolBar.add(getActionMap().get(ACTION_DELETE_CATEGORY));
        return toolBar;
    }


    @Override
    public void createComponents() {
        categoryTableModel = new CategoryTableModel();
        categoryT = ComponentFactory.createTable(categoryTableModel);
        // Every selection change rebuilds the used-by list from scratch.
        categoryT.getSelectionModel().addListSelectionListener(evt -> updateUsesList());
        usesListModel = new DefaultListModel<>();
        usesL = ComponentFactory.createList(usesListModel);
        StringValue stringValue = value -> RendererUtil.getText(value, false, false, 300);
        // Chooses the icon by the object's class; a class with no icon path, or an icon that fails
        // to load, gives an entry drawn with text only instead of a rendering failure.
        IconValue iconValue = value -> {
            if (value != null) {
                Class<?> clazz = value.getClass();
                String text = DataObjectFactory.getExpandedTreeIcon(clazz);
                if (text != null) {
                    try {
                        return Resources.getImageIcon(text);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return null;
        };
        usesL.setCellRenderer(new DefaultListRenderer(stringValue, iconValue));
    }

    public JPanel createView() {
        // Categories column of 200dlu, a 10dlu gap, and a used-by column of 100dlu, both able to
        // grow; rows are labels, a 3dlu gap, then a content row that takes the remaining height.
        FormLayout layout = new FormLayout("200dlu:grow, 10dlu, 100dlu:grow",    // columns
                "pref, 3dlu, 0dlu:grow"); // rows
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addLabel("Categories", cc.xy(1, 1, "f,f"));
        builder.addLabel("Used by", cc.xy(3, 1, "f,f"));
        builder.add(ComponentFactory.createScrollPane(categoryT), cc.xy(1, 3, "f,f"));
        builder.add(ComponentFactory.createScrollPane(usesL), cc.xy(3, 3, "f,f"));
        return builder.getPanel();
    }

    public void readValues() {
        DataModel dataModel = Util.getDataModel();
        DataObjectModel<ICategory> categories = new DataObjectModel<>();
        // Each category is rebuilt with the DefaultCategory copy constructor, so table edits
        // change only the copies until confirm; the cast requires every category to be a
        // DefaultCategory.
        for (ICategory category : dataModel.getAnnotationModel().getAllCategories()) {
            categories.add(new DefaultCategory((DefaultCategory) category));
        }
        getDialog().setTitle("Manage categories");
        // An edit left open by an earlier opening is dropped, not written into these beans.
        categoryT.removeEditor();
        categoryTableModel.setBeans(categories);
    }

    @Override
    public void release() {
        // Drops the working copies so the table holds nothing after the dialog is released.
        categoryTableModel.setBeans(null);
        super.release();
    }

    private void updateUsesList() {
        List<ICategory> selected = new ArrayList<>();
        int[] rows = GUIUtil.getSelectedRows(categoryT);
        for (int row : rows) {
            // The last row is the blank entry row, which has no bean, so it is skipped.
            if (row < categoryTableModel.getRowCount() - 1) {
                selected.add(categoryTableModel.getBeanAt(row));
            }
        }
        List<IDataObject> uses = new ArrayList<>();
        DataObjectFinder finder = Util.getFinder();
        AnnotationModel annotations = Util.getDataModel().getAnnotationModel();
        for (ICategory c : selected) {
            // The table holds copies, so the model's own category is looked up by GUID; a category
            // added in this session has no original and adds no uses.
            ICategory original = DomainUtil.getByGUID(c.getGUID(), annotations.getAllCategories());
            if (original != null) {
                uses.addAll(finder.getByCategory(original));
            }
        }
        // The sort order follows whether the renderer shows full names or short names.
        if (RendererUtil.isUseFullName()) {
            uses.sort(DomainUtil.DATA_OBJECT_FULL_NAME_COMPARATOR);
        } else {
            uses.sort(DomainUtil.DATA_OBJECT_COMPARATOR);
        }
        // A new list model replaces the previous contents wholesale.
        DefaultListModel model = new DefaultListModel();
        GUIUtil.copyInto(model, uses);
        usesL.setModel(model);
    }

    /**
     * Name and description columns over the beans, plus one blank row at the end for typing a new
     * category; with two categories, rows 0 and 1 are beans and row 2 is blank.
     */
    private class CategoryTableModel extends ViewTableModel<ICategory> {
        public CategoryTableModel() {
            super(new PropertyObjectBeanModel(new PropertyInfo[]{ICategory.NAME, ICategory.DESCRIPTION}));
        }

        @Override
        public int getRowCount() {
            return super.getRowCount() + 1;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {

            if (col == 0) {
                String newName = (String) value;
                // An unchanged name returns early, so the check below does not find the row's own
                // bean and report its name as in use.
                if (Util.safeEquals(getValueAt(row, col), value)) {
                    return;
                }
                // Any other bean already using the name blocks the edit; with rows A and B,
                // renaming row 0 to B shows the dialog and leaves A unchanged.
                if (DomainUtil.getByName(newName, getBeans()) != null) {
                    EcolegoDialogs.showNameInUseDialog(getDialog());
                    return;
                }
            }

            if (col == 0) {
                // On the blank row a non-empty name appends a new category and empty input is
                // ignored; both cases return because there is no bean to write into.
                if (row == getRowCount() - 1) {
                    if (!StringUtil.isEmpty(value)) {
                        add(new DefaultCategory((String) value));
                    }
                    return;
                } else {
                    // Clearing the name of an existing row removes that category, and confirm
                    // later removes it from the model.
                    if (StringUtil.isEmpty(value)) {
                        remove(row);
                        return;
                    }
                }
            }

            super.setValueAt(value, row, col);
        }

        @Override
        public Object getValueAt(int row, int col) {
            // The blank row shows null in every column because it has no bean behind it.
            return row == getRowCount() - 1 ? null :
                    super.getValueAt(row, col);
        }


        @Override
        public void add(int i, ICategory bean) {
            // A bean whose name is already taken is not added, so adding cannot create a duplicate
            // name.
            if (DomainUtil.getByName(bean.getName(), beans) == null) {
                super.add(i, bean);
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Existing rows are editable in all columns; the blank row is editable only in the
            // name column.
            return row < getRowCount() - 1 ? true : col == 0;
        }
    }

    public class DeleteCategoryAction extends AbstractAction {

        public DeleteCategoryAction() {
            ActionRepository.decorate(this, "DeleteAction");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            int[] selected = GUIUtil.getSelectedRows(categoryT);
            if (selected != null) {
                List<ICategory> toRemove = new ArrayList<>();
                for (int i : selected) {
                    if (i < categoryTableModel.getRowCount() - 1) {
                        toRemove.add(categoryTableModel.getBeanAt(i));
                    }
                }
                if (EcolegoDialogs.showConfirmRemove(getDialog(), toRemove)) {
                    // Clearing the selection first fires the listener, which empties the used-by
                    // list; removal is then by bean, so rows shifting up do not matter.
                    categoryT.clearSelection();
                    for (ICategory c : toRemove) {
                        categoryTableModel.remove(c);
                    }
                }
            }
        }
    }

    @Override
    public void confirm() {
        DataModel dataModel = Util.getDataModel();
        AnnotationModel annotations = dataModel.getAnnotationModel();
        Collection<ICategory> currentCategories = annotations.getAllCategories();
        List<ICategory> newCategories = categoryTableModel.getBeans();
        // Both sides are grouped by GUID, and only the first category in each group is used below.
        Map<GUID, List<ICategory>> currentByGUID = currentCategories.stream()
                .collect(Collectors.groupingBy(IGUIDIdentifiable::getGUID));
        Map<GUID, List<ICategory>> newByGUID = newCategories.stream()
                .collect(Collectors.groupingBy(IGUIDIdentifiable::getGUID));
        try {
            // Validation stays off for the whole batch and is switched back on in the finally
            // block even if a step throws.
            dataModel.setValidationEnabled(false);
            List<ICategory> toRemove = new ArrayList<>();
            for (GUID g : currentByGUID.keySet()) {
                if (!newByGUID.containsKey(g)) {
                    ICategory c = currentByGUID.get(g).get(0);
                    // The loop runs over a copy of the finder's result, so changes made by
                    // setCategory cannot disturb it.
                    List<IDataObject> objectsUsing = new ArrayList<>(
                            dataModel.getFinder().getByCategory(c));
                    for (IDataObject d : objectsUsing) {
                        d.setCategory(null);
                    }
                    toRemove.add(c);
                }
            }
            // Removal from the annotation model happens only after the scan over the current
            // categories has finished.
            for (ICategory c : toRemove) {
                annotations.remove(c);
            }

            for (GUID g : newByGUID.keySet()) {
                ICategory newCategory = newByGUID.get(g).get(0);
                if (currentByGUID.containsKey(g)) {
                    ICategory current = currentByGUID.get(g).get(0);
                    try {
                        // The model's existing object is updated in place, so data objects that
                        // point to it keep the same instance and see the new values; a vetoed
                        // update is printed and the loop goes on.
                        current.update(newCategory);
                    } catch (PropertyVetoException propertyVetoException) {
                        propertyVetoException.printStackTrace();
                    }
                } else {
                    // A category new in this session is added as the table's own bean.
                    annotations.add(newCategory);
                }
            }
        } finally {
            dataModel.setValidationEnabled(true);
        }
        // The base confirm runs only after the annotation model has been brought in line with the
        // table.
        super.confirm();
    }


}
