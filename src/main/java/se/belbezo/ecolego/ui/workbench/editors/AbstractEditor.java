package se.belbezo.ecolego.ui.workbench.editors;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JDialog;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.IValidationListener;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.validation.EValidationMode;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * 
 * The AbstractEditor is the base class of all editors. The AbstractEditor extends the
 * JDialog component.
 * 
 * @param <P>
 *           The parent type or ego object of the created or edited object. Representing the
 *           object P.map(V) = O. For example, a block could be the parent of a tank. Note
 *           that they don't need to be a DataObject, it can also be a interface.
 * 
 * @param <V>
 *           The edited object type. It is this object the edit action will work with.
 */
public abstract class AbstractEditor<P, V> extends JDialog implements IConfirmable, IEditor<P, V> {

    public enum Mode {
        CREATE, EDIT
    }

    /**
     * Creates a new editor.
     */
    public AbstractEditor() {
        // The dialog is modal, so setVisible(true) in editValue and createValue blocks until the
        // dialog is hidden by confirm or cancel.
        super(Workbench.getFrame(), true);

        // We handle this in the windowListener below.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // The actions must exist before the next/previous buttons below look them up.
        createActions();
        validator = new Validator();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                cancel();
            }
        });
        // createContent and showNextButton are called from this constructor, so they run before
        // any subclass field initializers. Overrides must not rely on subclass fields.
        JPanel panel = createContent();

        ConfirmPanel confirmP = new ConfirmPanel(this);
        addPropertyChangeListener(confirmP);

        if (showNextButton()) {
            confirmP.addRightButton(ComponentFactory.createButton(actionMap.get(ACTION_EDIT_PREVIOUS)));
            confirmP.addRightButton(ComponentFactory.createButton(actionMap.get(ACTION_EDIT_NEXT)));
        }

        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(confirmP, BorderLayout.SOUTH);

        Dimension initialSize = getInitialSize();
        setSize(initialSize.width, initialSize.height);
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * @return Returns the objects the user clicked on when the editor was shown
     */
    protected V getOriginal() {
        return original;
    }

    protected void setOriginal(V original) {
        this.original = original;
    }

    /**
     * @return Returns the object edited by the user, note that this is a copy of the
     *         original input object.
     */
    protected V getWorkingCopy() {
        return workingCopy;
    }

    /**
     * @param editedObject
     *           Sets the object edited by the user.
     */
    protected void setWorkingCopy(V editedObject) {
        workingCopy = editedObject;
        // Changes made to the working copy are not tracked as modifications.
        if (workingCopy instanceof DefaultDataObject) {
            ((DefaultDataObject) workingCopy).setTrackModifications(false);
        }
    }

    /**
     * Sets the object acting as a "map" to the object edited by the user, must not be
     * edited by the user.
     * 
     * @param model
     */
    protected void setModel(P model) {
        this.model = model;
    }

    /**
     * @return Returns a object used to create the edited object from, or holding the
     *         edited object.
     */
    protected P getModel() {
        return model;
    }

    static private final Object ACTION_EDIT_NEXT = "edit-next";
    static private final Object ACTION_EDIT_PREVIOUS = "edit-previous";

    /**
     * Creates the actions used in the editor.
     */
    private void createActions() {
        actionMap = new ActionMap();
        actionMap.put(ACTION_EDIT_PREVIOUS, new PreviousObjectAction());
        actionMap.put(ACTION_EDIT_NEXT, new NextObjectAction());
    }

    /**
     * Returns the size of this dialog. the default is (500,400)
     * 
     * @return
     */
    public Dimension getInitialSize() {
        return new Dimension(500, 400);
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    public final void confirm() {
        // If storing fails, the dialog stays open and keeps its state.
        if (storeValues()) {
            disconnect();
            setVisible(false);
        }
    }

    /**
     * Creates the content of the editor.
     * 
     * @return
     */
    abstract public JPanel createContent();

    /****
     * Reads the values from the original to the working copy User interface
     */
    public abstract void readValues(P model, V value);

    /**
     * Store the values from the working copy to the original object if the user pressed
     * "Ok".
     * 
     * @return true if storing values was successful.
     */
    abstract public boolean storeValues();

    /**
     * The format-based titles apply only to IDataObject values. Any other value gets just the
     * plain edit or create label. The mode decides which title is used, so it must be set before
     * this is called.
     */
    protected void setTitle(V value) {
        if (value instanceof IDataObject) {
            IDataObject block = (IDataObject) value;

            String typeName = DataObjectFactory.getTypeName(block);
            if (getMode().equals(Mode.EDIT)) {
                this.setTitle(String.format(EcolegoMessages.getString("AbstractEditor.EditTypeNameTitle"),
                      EcolegoLabels.EDIT, typeName, block.getName()));
            }
            else {
                this.setTitle(String.format(EcolegoMessages.getString("AbstractEditor.CreateTypeTitle"), EcolegoLabels.CREATE,
                      typeName));
            }
        }
        else {

            if (getMode().equals(Mode.EDIT)) {
                setTitle(EcolegoLabels.EDIT);
            }
            else {
                setTitle(EcolegoLabels.CREATE);
            }
        }
    }

    @Override
    public void editValue(P model, V value) {
        // The mode is set first because setTitle reads it.
        setMode(Mode.EDIT);
        readValues(model, value);
        setTitle(value);

        // Both states depend on the original field. readValues is therefore expected to have set
        // it through setOriginal; otherwise the original left by an earlier editing session is
        // used.
        actionMap.get(ACTION_EDIT_NEXT).setEnabled(hasNextObject());
        actionMap.get(ACTION_EDIT_PREVIOUS).setEnabled(hasPreviousObject());
        setVisible(true);
    }

    protected boolean hasNextObject() {
        return Util.getNextObject(original) != null;
    }

    protected boolean hasPreviousObject() {
        return Util.getPreviousObject(original) != null;
    }

    protected boolean showNextButton() {
        return true;
    }

    @Override
    public void createValue(P model, V value) {
        setMode(Mode.CREATE);
        readValues(model, value);
        setTitle(value);

        actionMap.get(ACTION_EDIT_NEXT).setEnabled(false);

        setVisible(true);
    }

    public void cancel() {
        disconnect();
        setVisible(false);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Connects the validator, will validate the models keys. Call from subclasses when creating a new
     * editor.
     * 
     * @param target
     *           The model to validate
     * @param context
     *           The context of the validation
     */
    public void connectValidator(IDataObject target, Object context) {
        // The current mode is saved so that disconnect() can restore it after the editor has
        // forced ALL.
        oldValidationMode = ValidationManager.getInstance().getValidationMode();
        ValidationManager.getInstance().setValidationMode(EValidationMode.ALL);

        validator.connect(target, context);
    }

    /**
     * Must be called when the editor dialog is closed.
     */
    public void disconnect() {
        if (validator != null) {
            // The previous mode is restored before the validator invalidates its target.
            ValidationManager.getInstance().setValidationMode(oldValidationMode);
            validator.disconnect();
        }
        // Clearing these ends the editing session. Any later getter returns null until readValues
        // sets them again.
        workingCopy = null;
        original = null;
        model = null;
    }

    /**
     * Will switch to another editor
     * 
     * @param next
     */
    public void jumpToObject(Object next) {
        if (next != null) {
            Object editorForNext = EcolegoWorkbench.getEditorManager().getEditor(next);
            // The model is captured before disconnect() clears it, because both branches still
            // need it.
            P model = getModel();
            // If the same editor handles the next object, it is reloaded in place: store,
            // disconnect, then edit again. Otherwise this dialog is stored and closed, and the
            // editor manager opens the other editor. In both cases, if storing fails, the editor
            // stays on the current object.
            if (editorForNext == this) {
                if (storeValues()) {
                    disconnect();
                    editValue(model, (V) next);
                }
            }
            else if (storeValues()) {
                disconnect();
                setVisible(false);
                EcolegoWorkbench.getEditorManager().editValue(model, next);
            }
        }
    }

    protected EValidationMode oldValidationMode;

    /**
     * Validates the connected model whenever it is invalidated. To connect a model to be
     * validated you call the connect method.
     */
    public class Validator implements IValidationListener {
        public void connect(IDataObject target, Object context) {
            this.target = target;
            this.context = context;
            ValidationManager.getInstance().addValidationListener(target, this);
            // A target that is already unvalidated is validated at once instead of waiting for the
            // next invalidation event.
            if (!target.isValidated()) {
                invalidated(target);
            }
        }

        public void disconnect() {
            if (target != null) {
                ValidationManager.getInstance().removeValidationListener(target, this);
                // The target is left invalidated once this listener no longer watches it.
                target.invalidate();
            }
            target = null;
            context = null;
        }

        public void invalidated(IValidateable source) {
            // The source is ignored. Any notification validates the connected target with the
            // context that was stored.
            ValidationManager.getInstance().validate(target, context);
        }

        @Override
        public void validated(IValidateable source) {

        }

        public IDataObject target;
        public Object context;
    }

    /**
     * Previous object action for the editor
     */
    private class PreviousObjectAction extends AbstractAction {

        public PreviousObjectAction() {
            super(EcolegoLabels.PREVIOUS);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            Object previous = Util.getPreviousObject(getOriginal());
            jumpToObject(previous);
        }
    }

    /**
     * Next object action for the editor
     */
    private class NextObjectAction extends AbstractAction {

        public NextObjectAction() {
            super(EcolegoLabels.NEXT);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            Object next = Util.getNextObject(getOriginal());
            jumpToObject(next);
        }
    }

    /**
     * New editors start in EDIT mode until editValue or createValue sets the mode.
     */
    private Mode mode = Mode.EDIT;
    final private Validator validator;
    private ActionMap actionMap;

    /** Objects set by the user */
    private V original;
    private V workingCopy;
    private P model;

}
