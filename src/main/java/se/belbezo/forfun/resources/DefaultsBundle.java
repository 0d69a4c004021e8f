/*
 * Holds the application's default settings as key/value pairs and chains to the player's defaults
 * bundle, so any key not listed here is looked up there.
 */
package se.belbezo.forfun.resources;

import java.util.ListResourceBundle;

public class DefaultsBundle extends ListResourceBundle {

    /**
     * Built per instance, so the processor count is read when the bundle is constructed; boolean
     * and integer entries are stored as boxed objects, not strings.
     */
    private final Object[][] contents = {
            {"simulation.no-processors", Runtime.getRuntime().availableProcessors() },
            {"config", "se/belbezo/forfun/resources/player-config.xml"},
            {"validation.units.no-unit-checking", true},
            {"validation.units.warnings", false},
            {"validation.units.errors", false},
            {"update.home", "http://updates.example/4FUN/updates/"},
            {"library.svn.host", "http://library.example/"},
            {"library.svn.path", "svn/4-FUN/Library"},
            {"library.svn.user", "<svn-user>"},
            {"library.svn.password", "<svn-password>"},
            {"report.logo", "se/belbezo/forfun/resources/images/splash_small.png"},
            {"io.show-library-directory-access-button", false},
            {"wiki.url.external","http://wiki.example/doku.php?id="},
            {"wiki.bundle", "se.belbezo.forfun.resources.help.wiki"},
            {"update.changelog", "se/belbezo/forfun/resources/changelog.txt"}
    };

    public DefaultsBundle() {
        se.belbezo.player.resources.DefaultsBundle parent = new se.belbezo.player.resources.DefaultsBundle();
        setParent(parent);
    }

    public Object[][] getContents() {
        return contents;
    }

    /**
     * Prints each key and value of this bundle's own table only; entries inherited from the parent
     * bundle are not listed.
     */
    public static void main(String[] args) {
        DefaultsBundle bundle = new DefaultsBundle();
        for (Object[] o : bundle.getContents()) {
            System.out.println(o[0]+" "+o[1]);
        }
    }
}
