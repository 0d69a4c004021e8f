/*
 * Supplies the player's default settings over the parent defaults bundle: its config file path,
 * wiki locations, unit-validation switches and launch behaviour. Any key not listed here is
 * answered by the parent. The local wiki URL is built when the bundle is constructed, as a file
 * URI of the help/player folder under the application lib directory.
 */
package se.belbezo.player.resources;

import java.io.File;
import java.util.ListResourceBundle;

import se.belbezo.facilialib.resources.Resources;

public class DefaultsBundle extends ListResourceBundle {
    private Object[][] contents;

    public DefaultsBundle() {
        setParent(new se.belbezo.ecolego.resources.DefaultsBundle());
        contents = new Object[][] {
                {"config","se/belbezo/player/resources/player-config.xml"},
                {"library.svn.host",""},
                {"library.svn.path",""},
                {"library.svn.user",""},
                {"library.svn.password",""},
                {"launch.create-project",false},
                {"information.links.editable",false},
                {"general.use-full-name",true},
                {"wiki.url.external","http://wiki.example/app/show/"},
                {"wiki.url.local",new File(Resources.getApplicationLibDir(),"help/player/").toURI().toString()},
                {"wiki.bundle","se.belbezo.player.resources.help.wiki"},
                {"validation.units.no-unit-checking",true},
                {"validation.units.warnings",false},
                {"validation.units.errors",false},
        };
    }

    public Object[][] getContents() {
        return contents;
    }
    
    public static void main(String[] args) {
        DefaultsBundle bundle = new DefaultsBundle();
        // keySet also includes the parent's keys, so this prints the inherited defaults as well as
        // these.
        java.util.Iterator i = bundle.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            System.out.println(key+" "+bundle.getObject(key));
        }      
    }
    
}
