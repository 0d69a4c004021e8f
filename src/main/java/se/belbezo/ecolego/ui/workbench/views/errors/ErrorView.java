/*
 * Dockable view that hosts an ErrorTablePanel, exposes the panel's goto action as a view action,
 * and forwards project changes to the panel. On construction it loads the currently selected
 * project by treating the previous project as null.
 */
package se.belbezo.ecolego.ui.workbench.views.errors;

import java.awt.Dimension;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.resources.Resources;

public class ErrorView extends AbstractView {

    private static final Object ACTION_GOTO_ERROR = "goto-error";
    public static String TITLE = EcolegoLabels.ERRORS;
    public static String ID = "Errors";
    private ErrorTablePanel errorP;

    public ErrorView() {
        super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ErrorView16.png"));
        // errorP must already be set by createContent here. With a null old project, a selected
        // project differs and is loaded; if none is selected both are null, so the table stays
        // empty and the action disabled.
        notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
        // Uses the same "goto-error" key string as the panel, so this is the panel's
        // GotoErrorAction.
        addAction(errorP.getActionMap().get(ACTION_GOTO_ERROR));

    }

    @Override
    public JComponent createContent() {
        errorP = new ErrorTablePanel();
        return errorP;
    }

    @Override
    public int getInitSide() {
        return 4;
    }

    @Override
    public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
        if (oldProject != newProject) {
            errorP.notifyProjectChanged(oldProject, newProject);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(500, 500);
    }

    @Override
    public JComponent getViewComponent() {
        return null;
    }
}
