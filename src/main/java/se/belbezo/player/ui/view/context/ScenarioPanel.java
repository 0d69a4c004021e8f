/*
 * Wraps a scenario view in a panel. createComponents makes the ScenarioView, and createView places
 * the view's component in a scroll pane above a row of three buttons driven by the view's own
 * actions. notifyProjectChanged passes project switches on to the view. createView reads
 * scenarioView, so createComponents must have run before it.
 */
package se.belbezo.player.ui.view.context;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.scenario.ScenarioView;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class ScenarioPanel extends AbstractPanel
{
    /**
     * Set in createComponents and then used by both createView and notifyProjectChanged; it stays
     * null until createComponents runs.
     */
    ScenarioView scenarioView;
    
    @Override
    protected JPanel createView()
    {
        // CREATE THE PANEL
        JPanel scroll = ComponentFactory.createPanel();
        // INITIALIZE THE SCENARIO PANEL LAYOUT
        FormLayout layout = new FormLayout(
                "pref, 3dlu, pref, 3dlu, 0dlu:grow", // columns
                "300dlu:grow,3dlu,pref"); // rows

        // CREATE THE SCENARIO PANEL BUILDER
        PanelBuilder builder = new BelbezoPanelBuilder(layout, scroll);
        CellConstraints cc = new CellConstraints();

        // The scroll pane spans all five columns of row 1, so the view fills the full width above
        // the buttons.
        builder.add(ComponentFactory.createScrollPane(scenarioView
                .getViewComponent()), cc.xyw(1, 1, 5, "f,f"));
        // Each button runs the scenario view's action stored under that key, with a label taken
        // from EcolegoLabels.
        AbstractButton addB = ComponentFactory.createButton(scenarioView
                .getActionMap().get("create"), EcolegoLabels.ADD,null);
        AbstractButton removeB = ComponentFactory.createButton(scenarioView
                .getActionMap().get("delete"), EcolegoLabels.REMOVE,null);
        AbstractButton selectB = ComponentFactory.createButton(scenarioView
                .getActionMap().get("select-objects"), EcolegoLabels.dottify(EcolegoLabels.SELECT),null);
        builder.add(addB, cc.xy(1, 3,"l,c"));
        builder.add(removeB, cc.xy(3, 3,"l,c"));
        builder.add(selectB, cc.xy(5, 3,"r,c"));

        return builder.getPanel();
    }
    
    protected void createComponents()
    {
        scenarioView = new ScenarioView();
    }
    
    public void notifyProjectChanged(EcolegoProject old,EcolegoProject p)
    {
        scenarioView.notifyProjectChanged(old,p);
    }

}
