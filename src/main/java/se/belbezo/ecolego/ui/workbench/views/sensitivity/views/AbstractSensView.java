package se.belbezo.ecolego.ui.workbench.views.sensitivity.views;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import se.belbezo.ecolego.domain.model.EcolegoProject;

/**
 * Base of the sub-views of the sensitivity view: an id, title and icon, a view component and
 * actions. The constructor runs the hooks createContent, createActions and buildView in that order,
 * before the subclass' own field initializers.
 */
public abstract class AbstractSensView {
	private final String id;
	private final String title;
	private final Icon icon;
	private Action[] actions;
	private final JComponent viewComponent;

	public AbstractSensView(String id, String title, Icon icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		createContent();
		actions = createActions();
		viewComponent = buildView();
	}

	/** Creates the components that createActions and buildView use. */
	protected abstract void createContent();

	protected abstract JComponent buildView();

	/** The actions of this view; none by default. */
	public Action[] createActions() {
		return new Action[0];
	}

	/** Enables or disables the actions after a change of the project or its results. */
	protected void updateActions() {
	}

	public Action[] getActions() {
		return actions;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Icon getIcon() {
		return icon;
	}

	public JComponent getViewComponent() {
		return viewComponent;
	}

	/** Called after the view has been put in place, just before it is seen. */
	public void notifyAboutToShow() {
	}

	/** Called when another view takes this one's place. */
	public void notifyAboutToHide() {
	}

	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
	}
}
