/*
 * Edits a table's name and comment. readValues binds the name field to the table and loads its
 * description into the comment area, and storeValues writes both back. Property changes from the
 * name field are re-fired through an internal change support. addPropertyChangeListener registers
 * a listener both there and directly on the comment area. release unbinds the name field from its
 * table.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.NameTextField;
import se.belbezo.facilialib.gui.component.CommentTextArea;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

public class TablePropertiesPanel implements PropertyChangeListener {
    private NameTextField nameTF;
    /**
     * Change support that re-fires name-field events with this panel as the source holder.
     */
    private final BelbezoPropertyChangeSupport propertySupport = new BelbezoPropertyChangeSupport(this);
    private CommentTextArea commentTA;

    public TablePropertiesPanel() {
        createContent();
    }

    private void createContent() {
        nameTF = EcolegoComponentFactory.createNameTextField();
        // The panel listens to the name field itself so that each change can be re-fired through
        // propertySupport.
        nameTF.addPropertyChangeListener(this);
        commentTA = EcolegoComponentFactory.createCommentTextArea();
    }

    public JPanel buildPanel() {
        // The row spec is empty because DefaultFormBuilder appends rows as fields are added.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, 100dlu, 3dlu, min:grow", "");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(EcolegoLabels.TITLE, nameTF);
        builder.nextLine();
        CellConstraints cc = new CellConstraints();
        builder.append(EcolegoLabels.COMMENT);
        // A growing row under the comment label gives the comment area the panel's spare height.
        builder.appendRow(new RowSpec("0:grow")); //$NON-NLS-1$

        // The scrolled comment area starts at the builder's current cell and spans three columns
        // and two rows, so it fills the width and the growing row.
        builder.add(EcolegoComponentFactory.createScrollPane(commentTA), cc.xywh(builder
                .getColumn(), builder.getRow(), 3, 2, "fill, fill"));
        return builder.getPanel();
    }

    public void readValues(PresentationModel dataModel, Table table) {
        nameTF.setDataObject(table);
        commentTA.setComment(table.getDescription());
    }

    public void storeValues(PresentationModel dataModel, Table table) {
        // Both setters share one try block, so a veto on setName skips setDescription and the new
        // comment is not stored.
        try {
            table.setName(nameTF.getName());
            table.setDescription(commentTA.getText());
        } catch (PropertyVetoException e) {
            Resources.log("Table properties change vetoed", e); //$NON-NLS-1$
            e.printStackTrace();
        }
    }

    /**
     * Every event from the name field is passed on, whatever its property name.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        propertySupport.firePropertyChange(evt);
    }

    /**
     * The listener is added in two places: propertySupport for name-field events and the comment
     * area for its own events.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(propertyName, listener);
        commentTA.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Standalone preview that installs the application defaults and shows an unbound panel.
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        GUIUtil.showPanel(new TablePropertiesPanel().buildPanel());
    }

    /**
     * Only the name field is unbound; the comment area keeps its last text.
     */
    public void release() {
        nameTF.setDataObject(null);
    }
}
