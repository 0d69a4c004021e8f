package se.belbezo.ecolego.ui.workbench.views.sensitivity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Class for setting GUI properties such as Colors, alignment and other
 * uniformity for GUI components in Sensitivity Analysis View.
 */
public class SensGuiUtil {
	private static Color BACKGROUND_COLOR = Color.WHITE;

	public static int getHeaderHeight() {
		return 32;
	}

	/**
	 * Paints a component and, recursively, all its descendants with the white background. skipRoot
	 * only leaves the top component unchanged; children are always painted. Objects that are not
	 * components are only reported on standard output.
	 */
	public static void conf(Object component, boolean skipRoot) {
		if (component instanceof Container) {
			Container cont = (Container) component;
			if (!skipRoot)
				cont.setBackground(BACKGROUND_COLOR);
			else
				skipRoot = false;
			for (Component subc : cont.getComponents())
				conf(subc);
		} else if (component instanceof JComponent) {
			if (!skipRoot)
				((Component) component).setBackground(BACKGROUND_COLOR);
			else
				skipRoot = false;
		} else if (component instanceof Component) {
			if (!skipRoot)
				((Component) component).setBackground(BACKGROUND_COLOR);
			else
				skipRoot = false;
		} else
			System.out.println("could not conf "
					+ component);

	}

	/**
	 * Sets the background color of different GUI components when
	 * instantiating them.
	 * 
	 * @param component
	 *            the component that has it's GUI properties set.
	 */
	public static void conf(Object component) {
		conf(component, false);
	}

	/**
	 * Returns a new near-white instance on each call, slightly darker than the white that conf
	 * uses.
	 */
	public static Color getMainBackGroundColor() {
		return new Color(250, 250, 250);
	}
}
