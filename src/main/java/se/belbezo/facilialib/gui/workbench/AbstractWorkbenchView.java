package se.belbezo.facilialib.gui.workbench;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.belbezo.facilialib.gui.component.AbstractPanel;

/**
 * A workbench view built as an {@link AbstractPanel}; its id is its title unless overridden.
 */
public abstract class AbstractWorkbenchView extends AbstractPanel implements IWorkbenchView {
	private final String title;
	private final Icon icon;

	public AbstractWorkbenchView(String title, Icon icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getId() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public Icon getIcon() {
		return icon;
	}

	public JComponent getViewComponent() {
		return getView();
	}

	public void notifyAboutToShow() {
	}

	public void notifyAboutToHide() {
	}
}
