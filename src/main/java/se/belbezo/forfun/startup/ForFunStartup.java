/*
 * Launches the application by handing the main class name and the command-line arguments to the
 * shared startup routine.
 */
package se.belbezo.forfun.startup;

import se.belbezo.ecolego.startup.Startup;

public class ForFunStartup extends Startup {
    public static void main(String[] args) throws Exception {
        ForFunStartup startup = new ForFunStartup();
        startup.launch("se.belbezo.forfun.main.Main", args);
    }

    public String getApplicationName() {
        return "4FUN";
    }
}
