/*
 * Supplies this application's startup settings on top of the player defaults: resource locations,
 * application name, preference and package prefixes, locales and one Swing UI default.
 */
package se.belbezo.forfun.main;

import java.io.File;

import javax.swing.UIManager;

import se.belbezo.facilialib.resources.Resources;
import se.belbezo.player.main.PlayerDefaults;

public class ForFunDefaults extends PlayerDefaults {

    public static void install() {
        PlayerDefaults.install(new ForFunDefaults());
    }

    public void setApplicationInfo() {
        // An application directory set earlier is kept, and the named default directory is used
        // only when none is set yet; the later settings are overwritten on every call.
        if (!Resources.isApplicationDirSet()) {
            File appDir = Resources.getApplicationDir("4FUN");
            Resources.setApplicationDir(appDir);
        }
        Resources.setApplicationPrefix("forfun_prefs");
        Resources.setPackagePrefix("se.belbezo.forfun");
        Resources.setDefaultBundlePath("se.belbezo.forfun.resources.DefaultsBundle");
        Resources.setApplicationName("MERLIN-Expo");
        Resources.setAvailableLocales(new String[]{"en", "es"});
    }

    @Override
    protected void setUIDefaults() {
        // Put before super runs, so any later put of this key by super replaces it.
        UIManager.put("TabbedPane.contentOpaque", false);
        super.setUIDefaults();
    }
}
