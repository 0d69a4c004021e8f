package se.belbezo.facilialib.gui.workbench;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A view of the workbench: an identified, titled component.
 */
public interface IWorkbenchView {
	String getId();

	String getTitle();

	Icon getIcon();

	JComponent getViewComponent();

	/** Called before the view is shown. */
	void notifyAboutToShow();

	/** Called before the view is hidden. */
	void notifyAboutToHide();
}
