/*
 * Shows the project model in a view that switches between a graph card and a matrix card, with an
 * information panel alongside them in a split pane. createContent makes the action map and the
 * three child views, and buildView assembles the cards and the split pane from them. The
 * constructor's call into notifyProjectChanged reads fields that those two methods set, so both
 * must have run by then. The graph and matrix toolbars each carry buttons for the same two shared
 * actions, so either card can switch to the other.
 */
package se.belbezo.player.ui.view.model;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.graph.GraphView;
import se.belbezo.ecolego.ui.workbench.views.info.InformationView;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixView;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.resources.PlayerMessages;
import se.belbezo.player.ui.PlayerWorkbench;
import se.belbezo.player.ui.view.AbstractPlayerView;

public class PlayerModelView extends AbstractPlayerView
{
    /**
     * Identifier returned by getId.
     */
    public static final String ID = "player-model";

    /**
     * Card names used both when the panels are added to modelP and when GraphAction and
     * MatrixAction show them.
     */
    public static final String CARD_GRAPH = "graph";

    public static final String CARD_MATRIX = "matrix";

    /**
     * Keys of the two switch actions in this view's own actionMap.
     */
    public static final String ACTION_GRAPH = "graph";

    public static final String ACTION_MATRIX = "matrix";

    protected MatrixView matrixView;

    protected GraphView graphView;

    protected InformationView infoView;
    
    protected JSplitPane splitPane;

    /**
     * Set in buildView together with modelP and read by the switch actions; switching before
     * buildView runs fails on null.
     */
    private CardLayout cardLayout;

    private JPanel modelP;

    /**
     * Holds only the graph and matrix switch actions, apart from the child views' maps. It is
     * filled in createContent and read while the toolbars are built.
     */
    private ActionMap actionMap;

    public PlayerModelView()
    {
        setIcon(Resources
                .getImageIcon("se/belbezo/ecolego/resources/images/toolbar/MatrixView24.png"));
        setTitle(EcolegoLabels.MODEL);
        setDescription(PlayerMessages.getString("PlayerModelView.Description")); //$NON-NLS-1$
        // If no project is selected, both arguments are null, so the identity check below skips
        // the refresh.
        notifyProjectChanged(null, PlayerWorkbench.getSelectionManager()
                .getSelectedProject());
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public void notifyProjectChanged(EcolegoProject oldProject,
            EcolegoProject newProject)
    {
        // Identity check: passing the same project as old and new does nothing.
        if (oldProject != newProject)
        {
            matrixView.notifyProjectChanged(oldProject, newProject);
            infoView.notifyProjectChanged(oldProject, newProject);
            int h=splitPane.getHeight();
            
            // Example: a pane 600 pixels high gets its divider at 600, its full height. A pane not
            // yet laid out reports 0 and gets 200.
            splitPane.setDividerLocation(Math.max(200, h));
        }
    }

    @Override
    public Action[] createActions()
    {
        return new Action[]
        {
                ActionRepository.get("manage-library"),
                ActionRepository.get("check-for-library-updates"),
                new HelpAction(this.getClass()) };
    }

    @Override
    protected JComponent buildView()
    {
        Component matrix = buildMatrixPanel();
        Component graph = buildGraphPanel();
        Component info = buildInfoPanel();
        // The information panel starts hidden.
        info.setVisible(false);

        this.cardLayout = new CardLayout();
        modelP = new JPanel(cardLayout);
        // The graph card is added first, and CardLayout shows the first card added, which matches
        // GraphAction starting selected.
        modelP.add(CARD_GRAPH, graph);
        modelP.add(CARD_MATRIX, matrix);

        splitPane = GUIUtil.createTitledSplitPane(EcolegoLabels.INFORMATION, modelP, info);
        PlayerDefaults.makeTransparent(splitPane);
        return splitPane;
    }

    protected Component buildMatrixPanel()
    {
        FormLayout layout = new FormLayout("0dlu:grow", "pref,3dlu,0dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
        CellConstraints cc = new CellConstraints();

        JToolBar toolBar = ComponentFactory.createToolBar();
        AbstractView.addAction(toolBar, -1, matrixView.getActionMap().get(
                "auto-zoom"), false);
        AbstractView.addAction(toolBar, 0, matrixView.getActionMap().get(
                "zoom-selection"), false);
        AbstractView.addAction(toolBar, 1, matrixView.getActionMap().get(
                "zoom-in"), false);
        AbstractView.addAction(toolBar, 2, matrixView.getActionMap().get(
                "zoom-out"), false);
        // The glue pushes the two switch buttons that follow to the far end of the toolbar.
        toolBar.add(Box.createHorizontalGlue());
        
        // These buttons use the shared actionMap, so createContent must have run before this
        // method.
        AbstractButton btn = ComponentFactory.createTinyToolBarButton(
                actionMap.get(ACTION_GRAPH), toolBar);
        btn.setText(EcolegoLabels.GRAPH);
        toolBar.add(btn);

        btn = ComponentFactory.createTinyToolBarButton(actionMap.get(ACTION_MATRIX),
                toolBar);
        btn.setText(EcolegoLabels.MATRIX);
        toolBar.add(btn);

        builder.add(toolBar, cc.xy(1, 1, "f,f"));
        builder.add(matrixView, cc.xy(1, 3, "f,f"));

        PlayerDefaults.getDefaults();
        return PlayerDefaults.configurePanel(builder);
    }

    protected Component buildGraphPanel()
    {

        FormLayout layout = new FormLayout("0dlu:grow", "pref,3dlu,0dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
        CellConstraints cc = new CellConstraints();

        // The graph view's own toolbar is reused and extended with the glue and both switch
        // buttons.
        JToolBar toolBar = graphView.getToolBar();
        toolBar.add(Box.createHorizontalGlue());
        AbstractButton btn = ComponentFactory.createTinyToolBarButton(
                actionMap.get(ACTION_GRAPH), toolBar);
        btn.setText(EcolegoLabels.GRAPH);
        toolBar.add(btn);

        btn = ComponentFactory.createTinyToolBarButton(actionMap.get(ACTION_MATRIX),
                toolBar);
        btn.setText(EcolegoLabels.MATRIX);
        toolBar.add(btn);

        builder.add(toolBar, cc.xy(1, 1, "f,f"));
        builder.add(graphView, cc.xy(1, 3, "f,f"));

        PlayerDefaults.getDefaults();
        return PlayerDefaults.configurePanel(builder);
    }

    protected Component buildInfoPanel()
    {
        FormLayout layout = new FormLayout("0dlu:grow", "pref,3dlu,0dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
        CellConstraints cc = new CellConstraints();

        // The information view supplies its own toolbar, placed in row 1 above it.
        builder.add(infoView.getToolBar(), cc.xy(1, 1, "f,f"));
        builder.add(infoView, cc.xy(1, 3, "f,f"));

        PlayerDefaults.getDefaults();
        return PlayerDefaults.configurePanel(builder);
    }

    @Override
    protected void createContent()
    {
        // The action map is created before the views, and the panel builders read both.
        actionMap = new ActionMap();
        actionMap.put(ACTION_GRAPH, new GraphAction());
        actionMap.put(ACTION_MATRIX, new MatrixAction());

        matrixView = new PlayerMatrixView();
        graphView = new PlayerGraphView();
        infoView = new InformationView();

    }

    private class GraphAction extends AbstractStateAction
    {
        public GraphAction()
        {
            // Both switch actions pass "graphormatrix" as the second argument; setSelected marks
            // the graph action as the starting choice.
            super("ShowGraphViewAction", "graphormatrix"); //$NON-NLS-1$ //$NON-NLS-2$
            setSelected(true);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Brings the graph card to the front of modelP; the information panel is left as it
            // is.
            cardLayout.show(modelP, CARD_GRAPH);
        }
    }

    private class MatrixAction extends AbstractStateAction
    {
        public MatrixAction()
        {
            super("ShowMatrixViewAction", "graphormatrix"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            cardLayout.show(modelP, CARD_MATRIX);
        }
    }
}
