/*
 * Combines the list and editor panels on one shared CommentModel in a single FormLayout column: a
 * comments separator, the list taking the spare height, an add separator and the editor.
 * readValues loads comments into the model and storeValues reads them back out.
 */
package se.belbezo.facilialib.gui.component.comments;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;

import java.util.List;

import javax.swing.JComponent;

import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class CommentPanel extends AbstractPanel {

    private CommentEditPanel editP;

    private CommentListPanel listP;

    public CommentPanel() {
        super(new CommentModel());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createView() {
        // One growing column; of the four rows only the list row grows.
        PanelBuilder builder = new BelbezoPanelBuilder("0dlu:grow", "pref,0dlu:grow,pref,pref");
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(Labels.COMMENTS, cc.xy(1, 1, "f,f"));
        builder.add(listP.getView(), cc.xy(1, 2, "f,f"));
        builder.addSeparator(Labels.ADD, cc.xy(1, 3, "f,f"));
        builder.add(editP.getView(), cc.xy(1, 4, "f,f"));

        return builder.getPanel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createComponents() {
        // Both panels get the same model, so a submit in the editor shows up in the list at once.
        this.editP = new CommentEditPanel(getModel());
        this.listP = new CommentListPanel(getModel());
    }

    /**
     * Passes the model on to both child panels so all three keep sharing it.
     */
    public void setModel(CommentModel commentModel) {
        super.setModel(commentModel);
        editP.setModel(commentModel);
        listP.setModel(commentModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CommentModel getModel() {
        return (CommentModel) super.getModel();
    }

    public void readValues(List<IComment> comments) {
        getModel().init(comments);
    }

    public List<IComment> storeValues() {
        return getModel().getComments();
    }

}
