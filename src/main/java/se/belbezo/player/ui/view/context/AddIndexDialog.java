/*
 * Shows a modal dialog that asks for the name of a new index in an EcolegoIndexList and returns a
 * DefaultIndex with that name, or null when cancelled. Each edit of the name field re-runs
 * checkActions. That enables OK only for a non-empty name the list does not already contain.
 * showDialog binds the list, shows the dialog and blocks, then release clears the list and the
 * result before returning.
 */
package se.belbezo.player.ui.view.context;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.ConfirmableWindowListener;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.player.resources.PlayerMessages;

public class AddIndexDialog implements IConfirmable {

    /**
     * Lazily created by getInstance and reused for every showing; it is not synchronized.
     */
    private static AddIndexDialog instance;

    /**
     * Gets the singleton instance.
     * 
     * @return The instance.
     */
    public static AddIndexDialog getInstance() {
        if (instance == null) {
            instance = new AddIndexDialog();
        }
        return instance;
    }
    JDialog dialog;
    JPanel view;
    JTextField nameTF;
    EcolegoIndexList list;
    ConfirmPanel confirmP;
    IIndex index;

    /**
     * Class constructor.
     * 
     */
    private AddIndexDialog() {
        // The title is first formatted with an empty list name, and pack sizes the dialog from
        // that. showDialog then fills in the real list name.
        this.dialog = new JDialog(EcolegoWorkbench.getFrame(), String.format(PlayerMessages.getString("AddIndexDialog.Title"), ""), true);
        this.dialog.addWindowListener(new ConfirmableWindowListener(this));
        this.createContent();
        this.view = this.buildPanel();
        this.dialog.setContentPane(this.view);
        this.dialog.pack();
        this.dialog.setLocationRelativeTo(EcolegoWorkbench.getFrame());
    }

    private JPanel buildPanel() {
        FormLayout layout = new FormLayout(
            "pref,3dlu,100dlu,pref:grow",
            "pref, 3dlu,pref");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 1));
        builder.add(this.nameTF, cc.xy(3, 1));
        builder.add(this.confirmP, cc.xyw(1, 3, 4));

        return builder.getPanel();
    }

    /**
     * Create the visual components in this dialog.
     * 
     */
    private void createContent() {
        this.nameTF = ComponentFactory.createTextField();
        this.nameTF.getDocument().addDocumentListener(new DocumentAdapter() {

            @Override
            public void handleChange(DocumentEvent e) {
                // Every insert or removal in the name field re-runs the duplicate and empty
                // checks.
                AddIndexDialog.this.checkActions();
            }
        });
        this.confirmP = new ConfirmPanel(this);
    }

    /**
     * Shows the dialog.
     * 
     * @param list The index list to use.
     */
    public IIndex showDialog(EcolegoIndexList list) {
        this.setModel(list);
        // The name text is kept between showings. Re-checking here judges the leftover text
        // against the newly bound list before the user types anything.
        this.checkActions();
        this.dialog.setTitle(String.format(PlayerMessages.getString("AddIndexDialog.Title"), list.getName()));
        // Modal, so this blocks until confirm or cancel hides the dialog.
        this.dialog.setVisible(true);
        IIndex index = this.getIndex();
        this.release();
        return index;
    }

    private void setModel(EcolegoIndexList list) {
        this.list = list;
    }

    private void checkActions() {
        boolean okEnabled = false;

        String name = this.nameTF.getText();
        // Name matching is done by list.getByName, so its rules decide what counts as a duplicate.
        // For example, if "A" already exists, typing "A" disables OK and "A2" enables it.
        okEnabled = !StringUtil.isEmpty(name) && this.list.getByName(name) == null;
        this.confirmP.setOkEnabled(okEnabled);
    }

    /**
     * Get the selected index.
     * 
     * @return An instance of <i>IIndex</i>.
     */
    public IIndex getIndex() {
        return this.index;
    }

    /**
     * Sets the selected index.
     * 
     * @param index
     */
    public void setIndex(IIndex index) {
        this.index = index;
    }

    public void cancel() {
        this.setIndex(null);
        this.dialog.setVisible(false);
    }

    public void confirm() {
        // The index is created only on confirm, from the field text at that moment.
        this.setIndex(new DefaultIndex(this.nameTF.getText()));
        this.dialog.setVisible(false);
    }

    private void release() {
        // Only the list and the result are cleared here. The name text stays, which is why
        // showDialog calls checkActions before showing.
        this.list = null;
        this.index = null;
    }

    /**
     * The main method.
     * 
     * @param args Arguments (ignored).
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        getInstance().showDialog(null);
    }
}
