/*
 * Contract for a popup whose visibility can be set and queried, with a hook that is called while a
 * UI is being uninstalled.
 */
package org.jdesktop.swingx.plaf.basic;

public interface ScrollMapPopup
{
	public void show();
	public void hide();
	public boolean isVisible();
	public void uninstallingUI();
}
