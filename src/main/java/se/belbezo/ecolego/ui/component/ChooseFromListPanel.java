/*
 * Two-list chooser: items start in the available list and move to the chosen list through four
 * actions (add, add all, remove, remove all), shown as buttons in a middle column and bound to the
 * right and left arrow keys. The constructor creates the actions first, then the lists that look
 * them up, then lays out the panel, so overriding hooks must keep that order. checkActions
 * recomputes every action's enabled state from the selections and the canChoose and canRemove
 * hooks. A silent flag suspends it during bulk model edits, and leaving silent mode runs it once.
 * Selecting in one list clears the selection in the other.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXList;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.NumberedCellRenderer;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class ChooseFromListPanel extends JPanel {

    public static final String ACTION_ADD = "add";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_REMOVE_ALL = "remove-all";
    public static final String ACTION_ADD_ALL = "add-all";

    /**
     * The lists are views over the two models below; item moves go through the models, while
     * selection is read from the lists.
     */
    protected EcolegoList availableL;
    protected EcolegoList chosenL;
    protected DefaultListModel availableModel;
    protected DefaultListModel chosenModel;

    protected String availableHeader;
    protected String chosenHeader;
    private final boolean showNumbers;
    /**
     * While true, checkActions does nothing. It changes only through setSilent, which returns the
     * previous value so nested callers can restore it.
     */
    private boolean silent;

    public ChooseFromListPanel() {
        this(EcolegoLabels.AVAILABLE, EcolegoLabels.SELECTED);
    }

    public ChooseFromListPanel(String availableHeader, String chosenHeader) {
        this(availableHeader, chosenHeader, false);
    }

    public ChooseFromListPanel(String availableHeader, String chosenHeader, boolean showNumbers) {
        this.availableHeader = availableHeader;
        this.chosenHeader = chosenHeader;
        this.showNumbers = showNumbers;

        // createContent reads the actions from the action map, so createActions must run first.
        createActions();
        createContent();
        buildPanel();
        setSorted(true);
    }

    public void setSorted(boolean sorted) {
        availableL.setSorted(sorted);
        chosenL.setSorted(sorted);
    }

    protected void createContent() {
        availableModel = new DefaultListModel();
        availableL = (EcolegoList) EcolegoComponentFactory.createList(availableModel);
        // The key binding reuses the panel's add action, so the arrow key and the button share one
        // enabled state.
        availableL.getActionMap().put(ACTION_ADD, getActionMap().get(ACTION_ADD));
        availableL.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), ACTION_ADD);
        availableL.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                if (!lse.getValueIsAdjusting()) {
                    checkActions();
                    // Clearing the other list means at most one list holds a selection, so add and
                    // remove are not both enabled from a stale selection.
                    if (!((ListSelectionModel) lse.getSource()).isSelectionEmpty()) {
                        chosenL.getSelectionModel().clearSelection();
                    }
                }
            }
        });

        chosenModel = new DefaultListModel();
        chosenL = (EcolegoList) EcolegoComponentFactory.createList(chosenModel);
        chosenL.getActionMap().put(ACTION_REMOVE, getActionMap().get(ACTION_REMOVE));
        chosenL.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), ACTION_REMOVE);
        chosenL.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                if (!lse.getValueIsAdjusting()) {
                    checkActions();
                    if (!((ListSelectionModel) lse.getSource()).isSelectionEmpty()) {
                        availableL.getSelectionModel().clearSelection();
                    }
                }
            }
        });
        if (showNumbers) {
            // One renderer instance is shared by both lists.
            NumberedCellRenderer renderer = new NumberedCellRenderer();
            setCellRenderer(renderer);
        }
    }

    public void setCellRenderer(ListCellRenderer renderer) {
        chosenL.setCellRenderer(renderer);
        availableL.setCellRenderer(renderer);
    }

    protected void buildPanel() {
        // Set formlayout
        FormLayout layout = new FormLayout(
                "60dlu:grow, 3dlu, pref, 3dlu, 60dlu:grow", // col
                "pref, pref:grow"); // rows

        // Get builder
        PanelBuilder builder = new BelbezoPanelBuilder(layout, this);
        CellConstraints cc = new CellConstraints();

        // Add headers
        if (availableHeader != null) {
            builder.addLabel(availableHeader, cc.xy(1, 1));
        }
        if (chosenHeader != null) {
            builder.addLabel(chosenHeader, cc.xy(5, 1));
        }

        //Add components

        JScrollPane availablePane = ComponentFactory.createScrollPane(availableL);
        // The small preferred size lets the growing columns, not the list contents, decide the
        // width.
        availablePane.setPreferredSize(new Dimension(80, 10));

        JScrollPane chosenPane = ComponentFactory.createScrollPane(chosenL);
        chosenPane.setPreferredSize(new Dimension(80, 10));

        builder.add(availablePane, cc.xy(1, 2, "f,f"));
        builder.add(chosenPane, cc.xy(5, 2, "f,f"));
        // createButtonPanel is a hook; the ordering subclass appends its buttons to this panel.
        builder.add(createButtonPanel(), cc.xy(3, 2, "c,c"));
    }


    protected JPanel createButtonPanel() {
        // A single column with as many rows as buttons, all the same size.
        JPanel panel = ComponentFactory.createPanel(new GridLayout(0, 1));
        panel.add(ComponentFactory.createButton(getActionMap().get(ACTION_ADD_ALL)));
        panel.add(ComponentFactory.createButton(getActionMap().get(ACTION_ADD)));
        panel.add(ComponentFactory.createButton(getActionMap().get(ACTION_REMOVE)));
        panel.add(ComponentFactory.createButton(getActionMap().get(ACTION_REMOVE_ALL)));
        return panel;
    }

    protected void createActions() {
        getActionMap().put(ACTION_ADD, new AddAction());
        getActionMap().put(ACTION_ADD_ALL, new AddAllAction());
        getActionMap().put(ACTION_REMOVE, new RemoveAction());
        getActionMap().put(ACTION_REMOVE_ALL, new RemoveAllAction());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkActions();
    }

    /**
     * Each action is enabled only if the panel is enabled, there is at least one target, and the
     * hook accepts every target; the loops stop at the first rejection. With three items selected
     * and canChoose false for the second, add is disabled while add all also depends on the
     * unselected items.
     */
    public void checkActions() {
        if (!isSilent()) {
            int[] indices = availableL.getSelectedIndices();
            boolean canAdd = isEnabled() && (indices != null && indices.length > 0);
            for (int i = 0; canAdd && i < indices.length; i++) {
                canAdd &= canChoose(availableL.getElementAt(indices[i]));
            }
            getActionMap().get(ACTION_ADD).setEnabled(canAdd);
            int n = availableL.getElementCount();
            canAdd = isEnabled() && (n > 0);
            for (int i = 0; canAdd && i < n; i++) {
                canAdd &= canChoose(availableL.getElementAt(i));
            }
            getActionMap().get(ACTION_ADD_ALL).setEnabled(canAdd);

            indices = chosenL.getSelectedIndices();
            boolean canRemove = (isEnabled() && indices != null) && (indices.length > 0);
            for (int i = 0; canRemove && i < indices.length; i++) {
                canRemove &= canRemove(chosenL.getElementAt(indices[i]));
            }
            getActionMap().get(ACTION_REMOVE).setEnabled(canRemove);
            n = chosenL.getElementCount();
            canRemove = isEnabled() && (n > 0);
            for (int i = 0; canRemove && i < n; i++) {
                canRemove &= canRemove(chosenL.getElementAt(i));
            }
            getActionMap().get(ACTION_REMOVE_ALL).setEnabled(canRemove);
        }
    }

    protected boolean isSilent() {
        return silent;
    }

    /**
     * @param silent set silent mode
     * @return previous mode
     */
    public boolean setSilent(boolean silent) {
        // Returns the previous mode so callers wrap bulk edits as set true, edit, restore.
        boolean wasSilent = this.silent;
        this.silent = silent;
        // Leaving silent mode recomputes the actions once to catch up with the edits made
        // meanwhile; entering it does not.
        if (!silent) {
            checkActions();
        }
        return wasSilent;
    }

    public void addItem(Object item) {
        // Be silent
        boolean wasSilent = setSilent(true);
        try {
            // Appends to the available list only; the chosen list is not checked for the same
            // item.
            availableModel.addElement(item);
        } finally {
            setSilent(wasSilent);
        }
    }

    public void removeItem(Object item) {
        // Remove from available if possible, else remove from chosen
        if (!availableModel.removeElement(item)) {
            boolean wasSilent = setSilent(true);
            try {
                chosenModel.removeElement(item);
            } finally {
                setSilent(wasSilent);
            }
        } else {
            checkActions();
        }
    }

    public void chooseItem(Object item) {
        // Only move the item if it was in the available list
        if (availableModel.removeElement(item)) {
            // Be silent
            boolean wasSilent = setSilent(true);
            try {
                chosenModel.addElement(item);
            } finally {
                setSilent(wasSilent);
            }
        }
    }

    public void unchooseAllItems() {
        //Be silent
        boolean wasSilent = setSilent(true);

        try {
            //Add all elements in chosen list to available list. 
            for (int i = 0; i < chosenModel.size(); i++) {
                availableModel.addElement(chosenModel.elementAt(i));
            }

            //Remove all items from chosen list
            chosenModel.clear();
        } finally {
            setSilent(wasSilent);
        }

    }

    public void setItems(Collection<?> available) {
        boolean wasSilent = setSilent(true);
        try {
            // Previously chosen items are discarded, not returned to the available list.
            clearItems();
            // A temporary empty model is attached while filling so the list view does not process
            // one event per added item; the filled model is reattached afterwards.
            availableL.setModel(new DefaultListModel());
            for (Iterator i = available.iterator(); i.hasNext();) {
                Object item = i.next();
                availableModel.addElement(item);
            }
            availableL.setModel(availableModel);
        } finally {
            setSilent(wasSilent);
        }
    }

    public void clearItems() {
        boolean wasSilent = setSilent(true);
        try {
            chosenModel.clear();
            availableModel.clear();
        } finally {
            setSilent(wasSilent);
        }
    }

    public void setChosenItems(List<?> chosen) {
        // Only items present in the available list and accepted by canChoose move; others are
        // ignored and items already chosen stay.
        choose(chosen.toArray());
    }

    public boolean itemsChosen() {
        return chosenModel.size() > 0;
    }

    public List<?> getChosenItems() {
        int n = chosenModel.size();
        // Elements are copied in model order, which can differ from the sorted order shown in the
        // list.
        List<Object> chosen = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            chosen.add(chosenModel.getElementAt(i));
        }
        return chosen;
    }

    public List<?> getAvailableItems() {
        int n = availableModel.size();
        List<Object> available = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            available.add(availableModel.getElementAt(i));
        }
        return available;
    }

    public boolean isChosen(Object item) {
        int n = chosenModel.size();
        for (int i = 0; i < n; i++) {
            Object o = chosenModel.getElementAt(i);
            // A null item is never reported as chosen, since null elements are skipped and equals
            // on non-null elements is used.
            if (o != null && o.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public JXList getChosenList() {
        return chosenL;
    }

    public JXList getAvailableList() {
        return availableL;
    }

    private void choose(Object[] selected) {
        // The local variable holds the previous silent mode, shadowing the field, so it is
        // restored after the loop and checkActions runs once.
        boolean silent = setSilent(true);
        try {
            if (selected != null && selected.length > 0) {
                for (int i = 0; i < selected.length; i++) {
                    if (canChoose(selected[i])) {
                        chooseItem(selected[i]);
                    }
                }
            }
        } finally {
            setSilent(silent);
        }
    }

    protected boolean canChoose(Object object) {
        return true;
    }

    private class AddAction extends AbstractAction {

        public AddAction() {
            super(">");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            Object[] selected = availableL.getSelectedValues();
            choose(selected);
        }
    }

    /**
     * Each accepted item is appended to the available list and then removed from the chosen list;
     * items rejected by canRemove stay chosen.
     */
    private void remove(Object[] selected) {
        if (selected != null && selected.length > 0) {
            boolean silent = setSilent(true);
            try {
                for (int i = 0; i < selected.length; i++) {
                    if (canRemove(selected[i])) {
                        availableModel.addElement(selected[i]);
                        chosenModel.removeElement(selected[i]);
                    }
                }
            } finally {
                setSilent(silent);
            }
        }
    }

    protected boolean canRemove(Object o) {
        return true;
    }

    private class RemoveAction extends AbstractAction {

        public RemoveAction() {
            super("<");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
            Object[] selected = chosenL.getSelectedValues();
            remove(selected);
        }
    }

    private class AddAllAction extends AbstractAction {

        public AddAllAction() {
            super(">>");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
            chooseAll();
        }

        private void chooseAll() {
            // The items are copied into an array first because choose removes them from the
            // available model while iterating.
            Object[] all = new Object[availableL.getElementCount()];
            for (int i = 0; i < all.length; i++) {
                all[i] = availableL.getElementAt(i);
            }
            choose(all);
        }
    }

    private class RemoveAllAction extends AbstractAction {

        public RemoveAllAction() {
            super("<<");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {

            // Snapshot taken before remove edits the chosen model, for the same reason as in
            // chooseAll.
            Object[] all = new Object[chosenL.getElementCount()];
            for (int i = 0; i < all.length; i++) {
                all[i] = chosenL.getElementAt(i);
            }
            remove(all);
        }
    }
}
