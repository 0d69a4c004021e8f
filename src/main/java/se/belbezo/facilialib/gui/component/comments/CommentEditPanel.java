/*
 * Provides the editor below the comment list: a text area bound to the model's document, a toolbar
 * with one toggle button per comment type and per priority, and Cancel and Submit buttons. User
 * input reaches the model through actions for type, priority, submit and cancel. The model answers
 * with property change and document events, and the inner Handler turns these back into button
 * selection, title text, Cancel visibility and the Submit enabled state. The panel holds no
 * comment data of its own; everything it shows is read from the CommentModel it is given.
 */
package se.belbezo.facilialib.gui.component.comments;

import com.jidesoft.swing.AutoResizingTextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.belbezo.facilialib.domain.common.IComment.EPriority;
import se.belbezo.facilialib.domain.common.IComment.EType;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.AbstractStateAction;

public class CommentEditPanel extends AbstractPanel {

    private static final String ACTION_CANCEL = "cancel";

    private static final String ACTION_SUBMIT = "submit";

    /**
     * Grows with its text up to five rows; setModel swaps in each new model's document.
     */
    AutoResizingTextArea editTA;

    /**
     * Filled in createView with one button per EType; scanned to read the selected type and to
     * re-select after model changes.
     */
    Set<AbstractButton> typeButtons;

    /**
     * Filled in createView with one button per EPriority; used the same way as typeButtons.
     */
    Set<AbstractButton> priorityButtons;

    AbstractButton submitB;

    AbstractButton cancelB;

    /**
     * Shows the model's current type name, or nothing when the type is null.
     */
    private JLabel titleL;

    /**
     * One listener for both document and property events, kept so the same instance can be removed
     * from the old model when the model changes.
     */
    private Handler handler;

    public CommentEditPanel(CommentModel commentModel) {
        super(commentModel);
        // Called again after super so the listeners get attached; if super already stored this
        // model, setModel finds it as the old model and removes the handler before adding it back,
        // so it is never registered twice.
        setModel(commentModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CommentModel getModel() {
        return (CommentModel) super.getModel();
    }

    /**
     * Moves the listeners from the previous model to the new one, binds the text area to the new
     * document and syncs Submit state, Cancel visibility and selections; a null model only
     * detaches the old one. editTA must already exist because it is used here.
     */
    public void setModel(CommentModel commentModel) {
        CommentModel old = getModel();
        // The handler field has no initializer and this method runs from the constructor, so the
        // handler is created on first use.
        if (handler == null) {
            handler = new Handler();
        }
        if (old != null) {
            old.getDocument().removeDocumentListener(handler);
            old.removePropertyChangeListener(handler);
        }
        super.setModel(commentModel);
        if (commentModel != null) {
            editTA.setDocument(commentModel.getDocument());
            commentModel.getDocument().addDocumentListener(handler);
            commentModel.addPropertyChangeListener(handler);
            // Syncs now because no events arrive for state the model already holds; e.g. a model
            // whose document already has text gets an enabled Submit at once.
            handler.checkCanSubmit();
            handler.refresh(commentModel);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createActions() {
        // Actions must exist first; createComponents looks them up by these keys to build the
        // Submit and Cancel buttons.
        getActionMap().put(ACTION_SUBMIT, new SubmitAction());
        getActionMap().put(ACTION_CANCEL, new CancelAction());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createView() {
        // Uses titleL, editTA, cancelB and submitB, so createComponents must have run before this.
        JPanel panel = new JPanel(new BorderLayout());
        // components that needs to be controlled
        typeButtons = new HashSet<AbstractButton>();
        priorityButtons = new HashSet<AbstractButton>();

        JPanel editP = new JPanel(new BorderLayout());

        // Toolbar order is the type toggles, a 5-pixel gap, the priority toggles, then glue that
        // pushes Cancel and Submit to the right edge.
        Box toolbar = Box.createHorizontalBox();
        for (EType type : EType.values()) {
            toolbar.add(createTypeButton(type));
        }
        toolbar.add(Box.createHorizontalStrut(5));
        for (EPriority type : EPriority.values()) {
            toolbar.add(createPriorityButton(type));
        }
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(Box.createHorizontalStrut(5));
        toolbar.add(cancelB);
        toolbar.add(submitB);
        editP.add(new JScrollPane(editTA), BorderLayout.SOUTH);
        editP.add(toolbar, BorderLayout.NORTH);

        panel.add(titleL, BorderLayout.NORTH);
        panel.add(editP, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createComponents() {
        CommentModel model = getModel();

        this.titleL = ComponentFactory.createLabel();

        // Built on the model's document so typed text goes straight into the model; the model must
        // be non-null here.
        this.editTA = new AutoResizingTextArea(model.getDocument());
        editTA.setMaxRows(5);
        editTA.setLineWrap(true);
        editTA.setWrapStyleWord(true);
        
        this.submitB = ComponentFactory.createButton(getActionMap().get(
                ACTION_SUBMIT));
        this.cancelB = ComponentFactory.createButton(getActionMap().get(
                ACTION_CANCEL));
        // Cancel is shown only while an existing row is edited; the handler toggles it on
        // edited-row changes.
        this.cancelB.setVisible(false);
    }

    /**
     * The handler shows Cancel again on the next change of the edited row to a value other than
     * -1.
     */
    public void hideButtons() {
        submitB.setVisible(false);
        cancelB.setVisible(false);
    }

    /**
     * Registering the button in typeButtons lets the current type be read from and written to the
     * button selection.
     */
    private Component createTypeButton(EType type) {
        AbstractButton button = ComponentFactory
                .createTinyToolBarButton(new TypeAction(type));
        button.setFont(button.getFont().deriveFont(9f));
        typeButtons.add(button);
        return button;
    }

    private Component createPriorityButton(EPriority type) {
        AbstractButton button = ComponentFactory
                .createTinyToolBarButton(new PriorityAction(type));
        button.setFont(button.getFont().deriveFont(9f));
        priorityButtons.add(button);
        return button;
    }

    /**
     * Returns the type of the first selected button found, or null when none is selected; the
     * action command holds the enum name, so valueOf maps it back.
     */
    private EType getCurrentType() {
        for (AbstractButton button : typeButtons) {
            if (button.isSelected()) {
                return EType.valueOf(button.getActionCommand());
            }
        }
        return null;
    }

    /**
     * Same scan as getCurrentType, over the priority buttons.
     */
    private EPriority getCurrentPriority() {
        for (AbstractButton button : priorityButtons) {
            if (button.isSelected()) {
                return EPriority.valueOf(button.getActionCommand());
            }
        }
        return null;
    }

    /**
     * Action for one type button; its action command carries the enum constant's name, which
     * getCurrentType and the handler match against.
     */
    private class TypeAction extends AbstractStateAction {

        public TypeAction(EType type) {
            super(null, "type", type.name());
            setActionCommand(type.name());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Sends whatever getCurrentType finds, which is null when no type button is selected;
            // the model's event then makes the handler select only the matching button and update
            // the title.
            CommentEditPanel.this.getModel().setType(getCurrentType());
        }

    }

    private class PriorityAction extends AbstractStateAction {

        public PriorityAction(EPriority type) {
            super(null, "priority", type.name());
            setActionCommand(type.name());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Same as the type action, but no title is involved.
            CommentEditPanel.this.getModel().setPriority(getCurrentPriority());
        }

    }

    private class SubmitAction extends AbstractAction {

        public SubmitAction() {
            super(Labels.SUBMIT);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // This action is enabled only while the document has text; see checkCanSubmit.
            getModel().submit();
        }
    }

    private class CancelAction extends AbstractAction {

        public CancelAction() {
            super(Labels.CANCEL);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            getModel().cancel();
        }
    }

    /**
     * Mirrors model state into the widgets: property changes drive Cancel visibility, title and
     * selections, and document inserts and removals drive the Submit enabled state.
     */
    private class Handler implements PropertyChangeListener, DocumentListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Values are read from the model, not from the event, which lets refresh pass events
            // with null old and new values.
            CommentModel model = (CommentModel) evt.getSource();
            if (CommentModel.PROPERTY_EDITED_ROW.equals(evt.getPropertyName())) {
                // -1 means a new comment is being written; any other value is the row being
                // edited, which shows Cancel.
                if (model.getEditedRow() == -1) {
                    cancelB.setVisible(false);
                } else {
                    cancelB.setVisible(true);
                }
            } else if (CommentModel.PROPERTY_TYPE.equals(evt.getPropertyName())) {
                EType type = model.getType();
                titleL.setText(type != null ? type.name() : "");
                // Only the button whose action command equals the type name stays selected; a null
                // type gives an empty title and deselects every type button.
                for (AbstractButton button : typeButtons) {
                    boolean selected = (type != null && button.getActionCommand().equals(type.name()));
                    button.setSelected(selected);
                }
            } else if (CommentModel.PROPERTY_PRIORITY
                    .equals(evt.getPropertyName())) {
                EPriority type = model.getPriority();
                for (AbstractButton button : priorityButtons) {
                    boolean selected = (type != null && button.getActionCommand().equals(type.name()));
                    button.setSelected(selected);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void insertUpdate(DocumentEvent e) {
            // Each insert or removal re-checks the length; e.g. deleting the last character makes
            // it 0 and disables Submit.
            checkCanSubmit();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void removeUpdate(DocumentEvent e) {
            checkCanSubmit();
        }

        /**
         * Brings cancel visibility, title and button selection in line with the given model.
         */
        private void refresh(CommentModel model) {
            propertyChange(new PropertyChangeEvent(model, CommentModel.PROPERTY_EDITED_ROW, null, null));
            // The button sets exist only after createView, so type and priority are not synced
            // when this runs before the view is built.
            if (typeButtons != null && priorityButtons != null) {
                propertyChange(new PropertyChangeEvent(model, CommentModel.PROPERTY_TYPE, null, null));
                propertyChange(new PropertyChangeEvent(model, CommentModel.PROPERTY_PRIORITY, null, null));
            }
        }

        /**
         * Enables the submit action only when there is text to submit.
         */
        private void checkCanSubmit() {
            // Only the length is checked, so text of just spaces still enables Submit.
            boolean canSubmit = (getModel().getDocument().getLength() > 0);
            getActionMap().get(ACTION_SUBMIT).setEnabled(canSubmit);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
        }

    }

}
