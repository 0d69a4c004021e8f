package se.belbezo.facilialib.gui.component;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * A popup menu factory that tidies the menu made by {@link #createMenuImpl(Object)}: leading,
 * trailing and doubled separators are removed, and an empty menu becomes <code>null</code>.
 */
public abstract class AbstractPopupMenuFactory implements IPopupMenuFactory {

	protected abstract JPopupMenu createMenuImpl(Object target);

	/** Whether the menu's target has results to show; a factory that offers them overrides this. */
	protected boolean isResultAvailable() {
		return false;
	}

	public JPopupMenu createMenu(Object target) {
		JPopupMenu menu = createMenuImpl(target);
		if (menu == null) {
			return null;
		}
		boolean lastWasSeparator = true;
		for (int i = 0; i < menu.getComponentCount(); i++) {
			Component c = menu.getComponent(i);
			boolean separator = c instanceof JSeparator;
			if (separator && lastWasSeparator) {
				menu.remove(i--);
			} else {
				lastWasSeparator = separator;
			}
		}
		int n = menu.getComponentCount();
		if (n > 0 && menu.getComponent(n - 1) instanceof JSeparator) {
			menu.remove(n - 1);
		}
		return menu.getComponentCount() > 0 ? menu : null;
	}
}
