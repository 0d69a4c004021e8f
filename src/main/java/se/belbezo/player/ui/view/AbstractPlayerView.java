/*
 * Base class for player views that assembles the component the workbench shows. The constructor
 * runs createContent, createActions and buildView in that order, then wraps the built view in a
 * panel. A title bar goes on top only when the view-titlebar setting is "true". A listener on the
 * workbench selection manager passes project selection changes to notifyProjectChanged for
 * subclasses.
 */
package se.belbezo.player.ui.view;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.Config;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.facilialib.gui.workbench.IWorkbenchView;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;

public abstract class AbstractPlayerView implements IWorkbenchView {

	private Icon icon;
	private String title;
	private final Action[] actions;
	private DefaultTitleBar titleBar;
	private final JComponent mainView;
	
	/**
	 * The JComponent that is returned for this view (See {@link #getViewComponent()})
	 */
	private final JXPanel view;
	
	public AbstractPlayerView() {
		SelectionManager sm = Workbench.getSelectionManager();
		if( sm != null ) {
			sm.addPropertyChangeListener("selected-project", new CurrentProjectHandler());
		}
		// These hooks run inside the superclass constructor, so subclass fields with initializers
		// are not yet assigned; buildView can rely on whatever createContent made.
		createContent();
		actions = createActions();
		mainView = buildView();
		mainView.setOpaque(false);
		
		Config config = EcolegoDefaults.getConfig();
		
		// A missing setting compares unequal to "true" and so leaves the title bar out.
		final boolean addTitleBar = "true".equals(config.getSetting("view-titlebar"));

		if( addTitleBar ) {
			titleBar = createTitleBar();
		}
		view = new JXPanel(new BorderLayout());
		if( addTitleBar ) {
			view.add(titleBar, BorderLayout.NORTH);
		}
		view.add(mainView, BorderLayout.CENTER);
	}

	/**
	 * Creates the default titlebar component
	 */
	protected DefaultTitleBar createTitleBar() {
		DefaultTitleBar tb;
		tb = new DefaultTitleBar();
		// When called from the constructor no setter has run yet, so the icon and title read here
		// are null unless a subclass overrides the getters.
		tb.setActions(getActions());
		tb.setIcon(getIcon());
		tb.setText(getTitle());
		return tb;
	}
	
	protected Action[] createActions() {
		return new Action[0];
	}
	
	public Action[] getActions() {
		return actions;
	}
	
	public void setDescription(String text) {
		getTitleBar().setText(text);
	}
	
	public void setIcon(Icon icon) {
		this.icon = icon;
		getTitleBar().setIcon(icon);
	}
	
	public DefaultTitleBar getTitleBar() {
		// Creates a bar on demand even when none is shown, so the setters never see null; a bar
		// made here is not added to the view.
		if( titleBar == null ) {
			titleBar = createTitleBar();
		}
		return titleBar;
	}
	
	public void setTitle(String text) {
		this.title = text;
		getTitleBar().setTitle(text);
	}
	
	public Icon getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Creates the content of the view. This can ie be data like models, controllers etc.
	 */
	protected abstract void createContent();
	
	/**
	 * Builds the view. This view can ie be view components like panels, panes etc.
	 * @return The main JComponent of the view
	 */
	protected abstract JComponent buildView();
	
	@Override
	public JComponent getViewComponent() {
		return view;
	}
	
	private class CurrentProjectHandler implements PropertyChangeListener {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Forwards the previous and new selected project, cast to EcolegoProject, to
			// notifyProjectChanged.
			notifyProjectChanged((EcolegoProject)evt.getOldValue(), (EcolegoProject)evt.getNewValue());
		}
		
	}
	
	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
	}
	
	@Override
	public void notifyAboutToHide() {
	}

	@Override
	public void notifyAboutToShow() {
	}
}
