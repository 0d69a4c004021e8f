/*
 * Runs one simulation of a project file at a fixed path after full application initialization. It
 * then closes the project, drops the reference and requests garbage collection. Each of the two
 * ten-second sleeps keeps the process alive after one of these phases.
 */
package se.belbezo.ecolego.util;

import java.io.File;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class ProfilingTest{
    
   
    public static void main(String[] args) throws Exception {
        System.out.println("Starting");
        Initializer.init(false);
        ComponentFactory.createMatrix();
        
        EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().openProject(new File("C:\\profile_after_simulation.eco"));
        
        System.out.println("Running");
        SimulationManager.getInstance().run(project, true);
        Thread.sleep(10000);
        System.out.println("Closing");
        Workspace.getWorkspace().closeProject("profile_after_simulation");
        project = null;
        // The local reference is cleared before the collection request so that the project is no
        // longer reachable from this method.
        System.gc();
        System.out.println("Ready");
        Thread.sleep(10000);
    }
    
}
