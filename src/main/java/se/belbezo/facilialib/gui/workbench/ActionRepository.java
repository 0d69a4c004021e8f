/*
 * Keeps one static, application-wide registry of Swing actions keyed by name, and fills actions
 * with their label, mnemonic, icons, accelerator and descriptions read from a resource bundle. The
 * bundle name defaults to the package prefix plus resources.ButtonBundle. The bundle is loaded
 * lazily on the first decorate call and kept in a static field, which getSmallIcon also reads.
 */
package se.belbezo.facilialib.gui.workbench;

import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;

import se.belbezo.facilialib.resources.Resources;

public class ActionRepository {
	/**
	 * Shared by all callers, so an action registered once is visible to every later get or
	 * setEnabled.
	 */
	private static ActionMap actionMap = new ActionMap();
	private static String bundleName = Resources.getPackagePrefix() +
																		 "resources.ButtonBundle";
	private static ResourceBundle bundle;

	public ActionRepository() {
	}

	public static Object[] getKeys() {
		return actionMap.allKeys();
	}
	public static Action get(String name) {
		return actionMap.get(name);
	}
	public static void registerAction(String name, Action action) {
		actionMap.put(name, action);
	}
	/**
	 * An unknown name is silently ignored.
	 */
	public static void setEnabled(String name, boolean enabled) {
		Action action = actionMap.get(name);
		if (action != null) {
			action.setEnabled(enabled);
		}
	}
	/**
	 * Reloads right away only if a bundle is already loaded; otherwise the next decorate picks up
	 * the new name.
	 */
	public static void setBundleName(String bundlename) {
		bundleName = bundlename;
		if (bundle != null) {
			bundle = ResourceBundle.getBundle(bundleName);
		}
	}

	public static void decorate(AbstractAction action, String key) {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(bundleName);
		}

		// The name is the one required entry, so a missing key fails the whole call. Each later
		// entry is optional: its failure is swallowed and that property is left unset.
		action.putValue(Action.NAME, bundle.getString(key+".name"));

		try {action.putValue(Action.MNEMONIC_KEY, bundle.getObject(key+".mnemonic"));} catch (Exception e) {}
		try {action.putValue(Action.SMALL_ICON, getSmallIcon(key));} catch (Exception e) {}
		try {action.putValue("___LargeIcon___", bundle.getObject(key+".largeIcon"));} catch (Exception e) {}
		try {action.putValue("___LargePressedIcon___", bundle.getObject(key+".largePressedIcon"));} catch (Exception e) {}
		try {action.putValue("___LargeRolloverIcon___", bundle.getObject(key+".largeRolloverIcon"));} catch (Exception e) {}
		try {action.putValue("___LargeDisabledIcon___", bundle.getObject(key+".largeDisabledIcon"));} catch (Exception e) {}
		try {action.putValue(Action.ACCELERATOR_KEY, bundle.getObject(key+".accelerator"));} catch (Exception e) {}
		try {action.putValue(Action.SHORT_DESCRIPTION, bundle.getString(key+".shortDescription"));} catch (Exception e) {}
		try {action.putValue(Action.LONG_DESCRIPTION, bundle.getString(key+".longDescription"));} catch (Exception e) {}
	}

	/**
	 * Does not load the bundle itself, so it relies on decorate having run first.
	 */
	public static Icon getSmallIcon(String key) {
		return (Icon)bundle.getObject(key+".icon");
	}
}
