/*
 * Wraps a CommentTablePanel as a workbench view, puts the panel's edit and delete actions on the
 * view and passes project changes through to the panel. The constructor loads the currently
 * selected project at once.
 */
package se.belbezo.ecolego.ui.workbench.views.comments;

import java.awt.Dimension;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.resources.Resources;

public class CommentView extends AbstractView {

    public static String TITLE = EcolegoLabels.COMMENTS;
    public static String ID = "Comments";
    /**
     * The constructor reads this right after super, so it relies on createContent having assigned
     * it by then. Because the field has no initializer, a value set during super construction is
     * kept.
     */
    private CommentTablePanel commentP;

    public CommentView() {
        super(ID, TITLE, Resources.getImageIcon("se/belbezo/facilialib/resources/images/toolbar/small/Comment16.png"));
        addAction(commentP.getActionMap().get(CommentTablePanel.ACTION_EDIT));
        addAction(commentP.getActionMap().get(CommentTablePanel.ACTION_DELETE));
        // Passing null as the old project makes the panel register its listeners on the current
        // project and load its rows.
        notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
    }

    @Override
    public JComponent createContent() {
        commentP = new CommentTablePanel();
        return commentP.getView();
    }

    @Override
    public int getInitSide() {
        return 4;
    }

    @Override
    public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
        if (oldProject != newProject) {
            commentP.notifyProjectChanged(oldProject, newProject);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(500, 500);
    }
    
    @Override
    public JComponent getViewComponent(){
    	return commentP.getView();
    }
}
