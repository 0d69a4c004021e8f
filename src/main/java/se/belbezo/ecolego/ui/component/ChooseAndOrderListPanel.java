/*
 * Extends the two-list chooser with Up and Down actions that shift the selected items within the
 * chosen list by one row. Sorting is switched off in the constructor, since a sorted view would
 * hide any manual order. checkActions enables each move only when the selection can move that way,
 * and the move buttons are appended below the base panel's buttons.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.belbezo.facilialib.gui.component.ComponentFactory;

public class ChooseAndOrderListPanel extends ChooseFromListPanel {

    public final static String ACTION_MOVE_UP = "up";
    public final static String ACTION_MOVE_DOWN = "down";

    public ChooseAndOrderListPanel() {
        this(EcolegoLabels.AVAILABLE, EcolegoLabels.SELECTED);
    }

    public ChooseAndOrderListPanel(String availableHeader, String chosenHeader) {
        this(availableHeader, chosenHeader, false);
    }

    public ChooseAndOrderListPanel(String availableHeader, String chosenHeader, boolean showNumbers) {
        super(availableHeader, chosenHeader, showNumbers);
        chosenL.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                if (!lse.getValueIsAdjusting()) {
                    checkActions();
                }
            }
        });
        // The base constructor turns sorting on, so it must be turned off here after super
        // returns.
        setSorted(false);
    }

    @Override
    public void checkActions() {
        super.checkActions();
        int[] indices = chosenL.getSelectedIndices();
        // getSelectedIndices returns ascending indices, so the first entry is the topmost selected
        // row and the last is the bottom one; Up is disabled when row 0 is selected, Down when the
        // last row is.
        boolean upEnabled = indices.length != 0 && indices[0] != 0;
        boolean downEnabled = indices.length != 0 && indices[indices.length - 1] != chosenL.getModel().getSize() - 1;
        getActionMap().get(ACTION_MOVE_UP).setEnabled(isEnabled() && upEnabled);
        getActionMap().get(ACTION_MOVE_DOWN).setEnabled(isEnabled() && downEnabled);
    }

    @Override
    protected void createActions() {
        getActionMap().put(ACTION_MOVE_UP, new UpAction());
        getActionMap().put(ACTION_MOVE_DOWN, new DownAction());
        super.createActions();
    }

    @Override
    protected JPanel createButtonPanel() {
        JPanel panel = super.createButtonPanel();
        AbstractButton addB = ComponentFactory.createButton(getActionMap().get(ACTION_MOVE_UP));
        AbstractButton removeB = ComponentFactory.createButton(getActionMap().get(ACTION_MOVE_DOWN));
        panel.add(addB);
        panel.add(removeB);
        return panel;
    }

    private class UpAction extends AbstractAction {

        public UpAction() {
            super(EcolegoLabels.UP);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
            move(-1);
        }
    }

    private class DownAction extends AbstractAction {

        public DownAction() {
            super(EcolegoLabels.DOWN);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
            move(1);
        }
    }

    /**
     * Items are removed from the highest index down so the lower indices stay valid, each index is
     * shifted by steps, then values are reinserted in ascending order. With five items and rows 1
     * and 3 selected, moving up removes 3 then 1, shifts to 0 and 2, and inserts there.
     * checkActions keeps the shifted indices in range by disabling the action otherwise.
     */
    private void move(int steps) {
        int[] indices = chosenL.getSelectedIndices();
        Object[] values = chosenL.getSelectedValues();

        // The selection listeners skip adjusting events, so the intermediate removals do not
        // recompute action states.
        chosenL.setValueIsAdjusting(true);

        for (int i = indices.length - 1; i >= 0; i--) {
            chosenModel.remove(indices[i]);
            indices[i] += steps;
        }
        for (int i = 0; i < indices.length; i++) {
            chosenModel.add(indices[i], values[i]);
        }

        chosenL.setValueIsAdjusting(false);
        // Restores the selection on the moved rows so repeated clicks keep moving the same items.
        chosenL.setSelectedIndices(indices);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkActions();
    }

}
