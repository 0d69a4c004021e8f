/*
 * Base workbench view that assembles itself in its constructor. It registers for
 * "selected-project" changes, then calls createContent, createActions and buildView in that order,
 * and wraps the result in a panel, adding a title bar on top only when the "view-titlebar" config
 * flag is set. Because these hooks run inside this constructor, subclass fields with initializers
 * are not yet assigned when they execute. Project changes, showing and hiding reach subclasses
 * through the notify methods, which do nothing here.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterValuesView;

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
	/**
	 * Fixed at construction from createActions; the title bar shows these as buttons.
	 */
	private final Action[] actions;
	private DefaultTitleBar titleBar;
	private final JComponent mainView;
	private final JXPanel view;

	public AbstractPlayerView() {
		SelectionManager selectionManager = Workbench.getSelectionManager();
		if (selectionManager != null) {
			selectionManager.addPropertyChangeListener("selected-project",
				new CurrentProjectHandler());
		}
		createContent();
		actions = createActions();
		mainView = buildView();
		mainView.setOpaque(false);

		Config config = EcolegoDefaults.getConfig();
		boolean addTitleBar = config.getBoolean("view-titlebar");
		if (addTitleBar) {
			titleBar = createTitleBar();
		}
		view = new JXPanel(new BorderLayout());
		if (addTitleBar) {
			view.add(titleBar, BorderLayout.NORTH);
		}
		view.add(mainView, BorderLayout.CENTER);
	}

	/**
	 * Creates the TitleBar of this view.
	 */
	protected DefaultTitleBar createTitleBar() {
		// Called from the constructor before any setTitle or setIcon, so the text and icon are
		// null unless a subclass hook set them earlier.
		DefaultTitleBar tb = new DefaultTitleBar();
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
		// Created lazily so setTitle, setIcon and setDescription work even when the config left
		// the bar out; a bar created here is never added to the view.
		if (titleBar == null) {
			titleBar = createTitleBar();
		}
		return titleBar;
	}

	public void setTitle(String text) {
		// setDescription and setTitle change the same label text, but only setTitle updates what
		// getTitle returns.
		this.title = text;
		getTitleBar().setTitle(text);
	}

	public Icon getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void notifyProjectChanged(EcolegoProject oldValue, EcolegoProject newValue) {
		// Extension point
	}

	/**
	 * Construct the GUI content.
	 */
	protected abstract void createContent();

	/**
	 * Construct the GUI.
	 */
	protected abstract JComponent buildView();

	public void notifyAboutToShow() {
		// Extension point
	}

	public void notifyAboutToHide() {
		// Extension point
	}

	public JComponent getViewComponent() {
		return view;
	}

	private class CurrentProjectHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Forwards the old and new project from the selection event to the overridable hook.
			notifyProjectChanged((EcolegoProject) evt.getOldValue(), (EcolegoProject) evt
				.getNewValue());
		}
	}
}
