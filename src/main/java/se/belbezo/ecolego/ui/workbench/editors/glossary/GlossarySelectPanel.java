/*
 * Adapts a two-sided selection panel for glossary use: the buttons between the two sides are
 * stacked vertically, move-right is relabelled Apply, and the rules for enabling the move actions
 * are tightened.
 */
package se.belbezo.ecolego.ui.workbench.editors.glossary;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;

public class GlossarySelectPanel extends SelectPanel {
    public GlossarySelectPanel() {
    }

    public GlossarySelectPanel(JComponent leftComponent, ISelectionController leftController, JComponent rightComponent, ISelectionController rightController) {
        super(leftComponent, leftController, rightComponent, rightController);
    }

    protected JPanel createButtonPanel() {
        // The growing rows above and below centre the three buttons vertically, placing them in
        // rows 2, 4 and 6 with 1dlu gaps between them.
        PanelBuilder builder = new PanelBuilder(new FormLayout("pref", "0dlu:grow,pref,1dlu,pref,1dlu,pref,0dlu:grow"));
        CellConstraints cc = new CellConstraints();
        // This relabels the action object itself, so every control bound to move-right shows
        // Apply, not just the button built here.
        getActionMap().get("move-right").putValue(AbstractAction.NAME, EcolegoLabels.APPLY);
        builder.add(ComponentFactory.createButton(getActionMap().get("move-right")), cc.xy(1, 2));
        builder.add(ComponentFactory.createButton(getActionMap().get("move-left")), cc.xy(1, 4));
        builder.add(ComponentFactory.createButton(getActionMap().get("move-all-left")), cc.xy(1, 6));
        return builder.getPanel();
    }

    @Override
    public void validateSelectionActions() {
        // Apply needs exactly one selected object on the left and at least one on the right;
        // move-all-left is not touched here.
        getActionMap().get("move-right").setEnabled(getLeftController().getSelectedObjects().length == 1 && hasRightSelectedObjects());
        getActionMap().get("move-left").setEnabled(hasRightSelectedObjects());
    }
}
