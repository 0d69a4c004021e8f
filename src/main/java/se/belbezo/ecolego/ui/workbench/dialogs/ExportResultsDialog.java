/*
 * Opens a shared dialog for picking result outputs, built on AbstractDialog around a
 * ResultSelectPanel. showDialog preloads the panel's right-hand list with the outputs currently
 * selected in the workbench, or with an empty array. getSelectedOutputs reads that right-hand list
 * back.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.component.AbstractDialog;

public class ExportResultsDialog extends AbstractDialog {
    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static ExportResultsDialog instance;

    private ResultSelectPanel xOutputsP;

    public Dimension getDefaultSize() {
        return new Dimension(600, 600);
    }

    @Override
    public JPanel createView() {
        final JPanel p = new JPanel(new BorderLayout());
        p.add(xOutputsP);
        return p;
    }

    @Override
    protected void createComponents() {
        xOutputsP = new ResultSelectPanel();
    }

    @Override
    public void showDialog() {
        validateActions();
        final List<OutputReference> selectedOutputs = EcolegoWorkbench.getSelectionManager()
                .getSelectedOutputReference();
        // A null selection from the selection manager becomes an empty array, so the panel always
        // receives an array.
        if (selectedOutputs != null) {
            xOutputsP.setRightObjects(selectedOutputs.toArray(new OutputReference[selectedOutputs.size()]));
        } else {
            xOutputsP.setRightObjects(new OutputReference[0]);
        }
        super.showDialog();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void confirm() {
        super.confirm();
    }

    public void validateActions() {
    }

    public static ExportResultsDialog getInstance() {
        if (instance == null) {
            instance = new ExportResultsDialog();
        }
        return instance;
    }

    public OutputReference[] getSelectedOutputs() {
        return xOutputsP.getRightObjects();
    }
}
