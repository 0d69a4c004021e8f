/*
 * Workbench view that hosts one InformationPane on the right side. It adds the pane's zoom actions
 * and the navigation actions to the view, and keeps the pane's project in step with project
 * changes.
 */
package se.belbezo.ecolego.ui.workbench.views.info;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class InformationView extends AbstractView {
    
    public static String ID = "Information";
    public static String TITLE = Labels.INFORMATION;

    private InformationPane informationP;

    /**
     * informationP is read right after super returns, so createContent must already have run by
     * then. The field has no initializer, because an initializer would reset it after super.
     */
    public InformationView(){
        super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/InformationView16.png"));
        addAction(informationP.getActionMap().get("zoom-in"));
        addAction(informationP.getActionMap().get("zoom-out"));
        addAction(ActionRepository.get("navigate-back"));
        addAction(ActionRepository.get("navigate-forward"));
        // Passing the currently selected project makes the pane listen to that project's data
        // model from the start.
        notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
    }

    public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
        informationP.setProject(newProject);
        super.notifyProjectChanged(oldProject, newProject);
    }

    @Override
    public int getInitSide() {
        return SwingConstants.RIGHT;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(500, 500);
    }
    
    @Override
    public JComponent createContent() {
        informationP = createInformationPane();
        return informationP;
    }

    /**
     * Hook for subclasses to supply another pane; it is reached through createContent, before the
     * rest of this constructor runs.
     */
    protected InformationPane createInformationPane(){
        return new InformationPane();
    }

    @Override
    public InformationPane getViewComponent() {
        return informationP;
    }

}
