/*
 * Modal dialog that collects a name, source and target for a new connection. showDialog clears the
 * ok flag, loads the combo boxes from the block model via readValues and blocks while the dialog
 * is visible. Confirm or cancel hides it, after which the caller reads isOk and the getters. Each
 * combo box change or name validity change reruns validateContent, whose validity event the
 * confirm panel listens to.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.NameTextField;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

/**
 * Dialog to specify a connection between two {@code IComponent}
 * instances.
 */
public class CreateConnectionDialog extends JDialog implements IConfirmable {

    /**
     * Type names derived from the domain classes; they serve as the type combo box items and as
     * the values callers pass as type, compared with equals.
     */
    public static final String TYPE_TRANSFER =
            DataObjectFactory.getTypeName(Transfer.class);
    public static final String TYPE_INFLUENCE =
            DataObjectFactory.getTypeName(Influence.class);

    /**
     * Result fields. They are set only by confirm and otherwise keep the values from the last
     * confirm, except ok, which showDialog clears.
     */
    IComponent source;
    IComponent target;
    String name;
    boolean ok;

    NameTextField nameTF;
    JComboBox sourceCB;
    JComboBox targetCB;
    JComboBox typeCB;
    String type;

    public CreateConnectionDialog(Frame frame) {
        super(frame, true);
        setTitle(EcolegoMessages.getString("CreateConnectionDialog.Title")); //$NON-NLS-1$
        createContent();
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Create all content of the panel. The GUI contains a text field,
     * and two combo boxes.
     */
    public void createContent() {
        JPanel panel = (JPanel) getContentPane();

        nameTF = EcolegoComponentFactory.createNameTextField();
        nameTF.addPropertyChangeListener("validity", new TextFieldHandler()); //$NON-NLS-1$

        sourceCB = EcolegoComponentFactory.createComboBox(new Object[0]);
        targetCB = EcolegoComponentFactory.createComboBox(new Object[0]);
        // The type combo box gets its items and a listener but no cell in the layout below, so its
        // selection comes only from the type passed to readValues.
        typeCB = EcolegoComponentFactory.createComboBox(new Object[]{TYPE_TRANSFER, TYPE_INFLUENCE});

        ItemListener comboHandler = new ComboHandler();

        sourceCB.addItemListener(comboHandler);
        targetCB.addItemListener(comboHandler);
        typeCB.addItemListener(comboHandler);

        ConfirmPanel confirmP = new ConfirmPanel(this);
        // The confirm panel receives every validity event this dialog fires.
        addPropertyChangeListener("validity", confirmP); //$NON-NLS-1$

        // Seven columns (label, gap, field, gap, label, gap, field) and three rows with gaps
        // between them: the name, then source beside target, then the confirm panel spanning all
        // seven columns.
        FormLayout layout = new FormLayout(
                "right:max(40dlu;pref), 3dlu, 100dlu:grow, 3dlu, right:max(40dlu;pref), 3dlu, 100dlu:grow",
                "pref, 3dlu, pref, 3dlu, pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout, panel);

        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 1));
        builder.add(nameTF, cc.xy(3, 1));

        builder.addLabel(EcolegoLabels.SOURCE, cc.xy(1, 3));
        builder.add(sourceCB, cc.xy(3, 3));

        builder.addLabel(EcolegoLabels.TARGET, cc.xy(5, 3));
        builder.add(targetCB, cc.xy(7, 3));

        builder.add(confirmP, cc.xyw(1, 5, 7, "fill,fill")); //$NON-NLS-1$
    }

    /**
     * Initialize the dialog based on given data model, source and
     * target, and then show the dialog.
     *
     * @param type <code>String</code> representing type of connection
     */
    public void showDialog(DataModel dataModel, IComponent source, IComponent target, String type) {
        // Cleared first so that a dialog closed without confirm reports not ok, even after an
        // earlier confirm.
        ok = false;
        readValues(dataModel, source, target, type);
        setVisible(true);
    }

    /**
     * Initialize the state of all values in the dialog. If there are
     * any source or target values to start with they are set before
     * showing the dialog. The components available as source and target
     * vary with the type of connection.
     */
    private void readValues(DataModel model, IComponent source, IComponent target, String type) {
        BlockModel bModel = model.getBlockModel();
        List<IComponent> sources = null;
        List<IComponent> targets = null;

        // Transfers may only join compartments and source/sink blocks; any other type string,
        // influence included, lists every component of the block model.
        boolean transfer = TYPE_TRANSFER.equals(type);

        if (transfer) {
            sources = new ArrayList<IComponent>();
            targets = new ArrayList<IComponent>();
            for (IComponent comp : bModel.getComponents()) {
                if (comp instanceof Compartment || comp instanceof SourceSink) {
                    sources.add(comp);
                    targets.add(comp);
                }
            }
        } else {
            // Both names refer to the same list, which is only read through toArray below.
            sources = targets = bModel.getComponents();
        }

        // A DefaultComboBoxModel built from a non-empty array selects its first item. Without
        // preset values, source and target therefore both start on the same component and the
        // dialog begins invalid.
        sourceCB.setModel(new DefaultComboBoxModel(sources.toArray()));
        targetCB.setModel(new DefaultComboBoxModel(targets.toArray()));

        if (source != null) {
            sourceCB.setSelectedItem(source);
        }
        if (target != null) {
            targetCB.setSelectedItem(target);
        }

        // A default name is set only when both ends are given; for example, source Lake and target
        // River give Lake_to_River.
        if (source != null && target != null) {
            String name = source.getName() + "_to_" + target.getName();
            nameTF.setText(name);
        }

        typeCB.setSelectedItem(type);

        validateContent();
    }

    /**
     * Snapshot taken on confirm: later edits to the widgets do not reach the getters until the
     * next confirm.
     */
    public void confirm() {
        ok = true;
        name = nameTF.getObjectName();
        source = (IComponent) sourceCB.getSelectedItem();
        target = (IComponent) targetCB.getSelectedItem();
        type = (String) typeCB.getSelectedItem();
        setVisible(false);
    }

    public void cancel() {
        ok = false;
        setVisible(false);
    }

    /**
     * Clears only source and target; name, type and ok keep their values.
     */
    public void release() {
        source = null;
        target = null;
    }

    /**
     * Overrides Component.getName, so it returns the connection name from the last confirm rather
     * than the dialog's component name; setName likewise writes that field.
     */
    @Override
    public String getName() {
        return name;
    }

    public String getConnectionType() {
        return type;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public IComponent getSource() {
        return source;
    }

    public void setSource(IComponent source) {
        this.source = source;
    }

    public IComponent getTarget() {
        return target;
    }

    public void setTarget(IComponent target) {
        this.target = target;
    }

    private class ComboHandler implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent e) {
            validateContent();
        }
    }

    private class TextFieldHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            validateContent();
        }
    }

    private void validateContent() {
        Object s = sourceCB.getSelectedItem();
        Object t = targetCB.getSelectedItem();
        // Valid only with two differing selections and a valid name. A model with one component
        // puts it in both boxes, so the dialog stays invalid. The local ok leaves the field
        // untouched.
        boolean ok = s != null && t != null && !s.equals(t) && nameTF.isContentValid();
        // The old value is always the negation of the new one, so the two never match and the
        // event is always delivered, even when validity did not change.
        firePropertyChange("validity", !ok, ok); //$NON-NLS-1$
    }

    //For testing layout
    public static void main(String[] args) {
        // Standalone layout check: the dialog is shown without showDialog, so its source and
        // target boxes are empty.
        EcolegoDefaults.install();

        CreateConnectionDialog dialog = new CreateConnectionDialog(null);
        dialog.setVisible(true);
    }
}
