/*
 * Builds the tabbed navigation strip shown above the current view and enables its tabs only when
 * they are usable. Each added view becomes one tab holding a toolbar of that view's actions, and
 * its id is stored at the same position in viewIds, so selecting tab i opens viewIds.get(i).
 * TabEnabler reacts to project selection and workspace element changes by re-enabling tabs from
 * the current project's contents, and the initializing flag keeps tab insertion from counting as a
 * user selection.
 */
package se.belbezo.forfun.ui;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.Config;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.forfun.main.ForFunDefaults;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.ui.PlayerViewManager;
import se.belbezo.player.ui.view.AbstractPlayerView;

public class ForFunViewManager extends PlayerViewManager {
    protected JPanel createViewport() {
        // The controller's tab strip sits at the top and the active view's panel fills the
        // remaining space.
        JPanel viewport = new JPanel(new BorderLayout());
        viewport.add(getViewController().getPanel(), BorderLayout.NORTH);
        viewport.add(getViewPanel(), BorderLayout.CENTER);
        return viewport;
    }

    protected IViewController createViewController() {
        return new ForFunViewController(this);
    }

    private class ForFunViewController extends AbstractPanel implements IViewController {
        /**
         * Parallel to the tabs: the entry at position i is the view id of tab i, which the change
         * listener and TabEnabler rely on.
         */
        List<String> viewIds = new ArrayList<>();
        private final ForFunViewManager viewManager;
        private JideTabbedPane controllerP;
        /**
         * True only while add() inserts a tab, so the change listener ignores the selection events
         * that adding a tab fires.
         */
        private boolean initializing;

        public class TabEnabler implements PropertyChangeListener {
            int parameterTab;
            int timeSeriesTab;
            int optionsTab;
            private boolean initialized;

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Tab positions are looked up once, on the first event, from the ids added so far;
                // a view not yet added gets -1 and keeps it.
                if (!initialized) {
                    parameterTab = viewIds.indexOf("player-parameter");
                    optionsTab = viewIds.indexOf("player-option");
                    timeSeriesTab = viewIds.indexOf("player-timeseries");
                    initialized = true;
                }
                EcolegoProject project= Util.getProject();
                // Without a project only the first tab stays usable; the loop starts at 1, so tab
                // 0 is never disabled here.
                if (project == null) {
                    for (int i = 1; i < controllerP.getTabCount(); i++) {
                        controllerP.setEnabledAt(i, false);
                    }
                } else {
                    DataObjectFinder finder = project.getDataModel().getFinder();

                    for (int i = 1; i < controllerP.getTabCount(); i++) {
                        // Reaching any of the three data tabs sets all three at once, each enabled
                        // only if the project holds at least one object of its type; for example,
                        // a project with no lookup tables disables the time-series tab. Every
                        // other tab after the first is enabled.
                        if (i == parameterTab || i == timeSeriesTab || i == optionsTab) {
                            controllerP.setEnabledAt(parameterTab, !finder.getByType(EcolegoParameter.class).isEmpty());
                            controllerP.setEnabledAt(timeSeriesTab, !finder.getByType(LookupTable.class).isEmpty());
                            controllerP.setEnabledAt(optionsTab, !finder.getByType(GeneralVariable.class).isEmpty());
                        } else {
                            controllerP.setEnabledAt(i, true);
                        }
                    }
                }

            }
        }

        public ForFunViewController(ForFunViewManager viewManager) {
            this.viewManager = viewManager;
            // Two separate listeners, one per event source, each caching its own tab positions.
            Workbench.getSelectionManager().addPropertyChangeListener("selected-project", new TabEnabler());
            Workspace.getWorkspace().addPropertyChangeListener("elements", new TabEnabler());
        }

        protected JComponent createView() {
            JXPanel panel = new JXPanel(new BorderLayout());
            // createComponents must have run first so the tab pane exists.
            panel.add(controllerP, BorderLayout.NORTH);
            return panel;
        }

        private Painter createBackgroundPainter() {
            // With stretching, the 0-to-1 gradient spans the whole component height: plain white
            // down to 80% of it, then fading to light blue-grey at the bottom.
            MattePainter gradient = new MattePainter(new LinearGradientPaint(
                    0, 0, 0, 1, new float[]{0.0f, 0.8f, 1f}, new Color[]{new Color(255, 255, 255), new Color(255, 255, 255), new Color(230, 235, 240)}
            ));
            gradient.setPaintStretched(true);
            return gradient;
        }

        protected void createComponents() {
            controllerP = new JideTabbedPane();
            controllerP.setContentBorderInsets(new Insets(0, 0, 0, 0));
            controllerP.setBoldActiveTab(true);
            controllerP.setBackground(Color.white);
            controllerP.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (initializing) return;
                    int index = controllerP.getSelectedIndex();
                    // Index -1 means no tab is selected, so no view is opened.
                    if (index != -1) {
                        viewManager.openView(viewIds.get(index));
                    }
                }
            });
        }

        public Component getPanel() {
            return getView();
        }

        public void add(AbstractPlayerView view) {
            initializing = true;
            ((JXPanel) view.getViewComponent()).setBackgroundPainter(createBackgroundPainter());
            Config config = ForFunDefaults.getConfig();

            String id = view.getId();
            Config.ViewConfig viewConfig = config.getViewConfig(id);
            String actionId = viewConfig.getActionId();

            // Appended before the tab is added so viewIds stays aligned with tab positions; index
            // is the position the new tab will take.
            viewIds.add(id);
            int index = controllerP.getTabCount();

            JToolBar toolBar = ComponentFactory.createToolBar();
            for (Action a : view.getActions()) {
                AbstractButton button = ComponentFactory.createButton(a);
                toolBar.add(button);
            }

            PlayerDefaults.makeTransparent(toolBar);

            PlayerDefaults.makeTransparent(view.getViewComponent());

            // The tab holds only this toolbar panel; the view's own component is not placed in the
            // tab.
            JPanel controlP = new JPanel(new BorderLayout());
            controlP.setBackground(Color.white);
            controlP.setOpaque(true);
            controlP.add(toolBar, BorderLayout.SOUTH);


            Icon small = ActionRepository.getSmallIcon(actionId);
            controllerP.addTab(view.getTitle(), small, controlP);
            // New tabs start disabled except the first, until a TabEnabler event enables them.
            controllerP.setEnabledAt(index, index == 0);
            initializing = false;

        }
    }
}
