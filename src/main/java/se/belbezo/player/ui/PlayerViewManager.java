package se.belbezo.player.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.ecolego.io.Config;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.workbench.EcolegoViewManager;
import se.belbezo.facilialib.gui.workbench.IWorkbenchView;
import se.belbezo.player.ui.view.AbstractPlayerView;

/**
 * The view manager of the player: one view at a time in the view panel, chosen through a view
 * controller that lists all views of the configuration. It keeps the workbench actions of its base
 * (Window menu and perspectives); showing a perspective shows the default view.
 */
public class PlayerViewManager extends EcolegoViewManager {

	/** Lists the views and lets the user pick one. */
	public interface IViewController {
		void add(AbstractPlayerView view);

		Component getPanel();
	}

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private final JPanel viewPanel = new JPanel(new CardLayout());
	private final IViewController viewController;
	private JPanel viewport;
	private IWorkbenchView selectedView;

	public PlayerViewManager() {
		viewController = createViewController();
	}

	/**
	 * Creates the views of the configuration and the viewport. The views take actions from the
	 * ActionRepository, so this runs on first use of the viewport, after the workbench has
	 * registered its actions.
	 */
	private void buildViews() {
		Config config = EcolegoDefaults.getConfig();
		if (config != null) {
			for (String id : config.getViewIds()) {
				Object view = getView(id);
				if (view instanceof AbstractPlayerView) {
					viewPanel.add(((AbstractPlayerView) view).getViewComponent(), id);
					viewController.add((AbstractPlayerView) view);
				}
			}
		}
		viewport = createViewport();
	}

	protected IViewController createViewController() {
		return new ViewController(this);
	}

	/** The view controller on the left of the view panel. */
	protected JPanel createViewport() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(viewController.getPanel(), BorderLayout.WEST);
		panel.add(viewPanel, BorderLayout.CENTER);
		return panel;
	}

	public IViewController getViewController() {
		return viewController;
	}

	/** The panel that shows the selected view. */
	public JPanel getViewPanel() {
		return viewPanel;
	}

	@Override
	public JComponent getViewport() {
		if (viewport == null) {
			buildViews();
		}
		return viewport;
	}

	@Override
	public IWorkbenchView getSelectedView() {
		return selectedView;
	}

	@Override
	public boolean isOpen(String id) {
		return selectedView != null && selectedView.getId().equals(id);
	}

	/** Shows the view and tells the change listeners. */
	@Override
	public void openView(String id) {
		Object view = getView(id);
		if (!(view instanceof IWorkbenchView) || view == selectedView) {
			return;
		}
		if (selectedView instanceof AbstractPlayerView) {
			((AbstractPlayerView) selectedView).notifyAboutToHide();
		}
		selectedView = (IWorkbenchView) view;
		((CardLayout) viewPanel.getLayout()).show(viewPanel, id);
		if (view instanceof AbstractPlayerView) {
			((AbstractPlayerView) view).notifyAboutToShow();
		}
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(event);
		}
	}

	/** Shows the default view of the configuration (the first view when none is named). */
	@Override
	public void loadLayout(String name) {
		Config config = EcolegoDefaults.getConfig();
		if (config == null) {
			return;
		}
		String id = config.getDefaultViewId();
		if ((id == null || id.isEmpty()) && !config.getViewIds().isEmpty()) {
			id = config.getViewIds().get(0);
		}
		if (id != null) {
			openView(id);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}
}
