/*
 * Prints the name of each subsystem block in the selected project, in sorted order, followed by
 * the objects in its input interface and its output interface. Interface objects are resolved from
 * their GUIDs through the project finder.
 */
package se.belbezo.forfun.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.scripts.AbstractEcolegoScript;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class PrintInputsOutputs extends AbstractEcolegoScript{

	@Override
	public void launch() throws Exception {
		EcolegoProject project = getSelectedProject();
		 // The finder's result is copied into a new list so that it can be sorted in place.
		 List<SubSystemBlock> subs = new ArrayList<SubSystemBlock>(project.getDataModel().getFinder().getByType(SubSystemBlock.class));
		 Collections.sort(subs, DomainUtil.DATA_OBJECT_COMPARATOR);
		 DataObjectFinder finder = project.getDataModel().getFinder();
		 for (ISubSystem subSystem : subs) {
			 System.out.println("\nSubSystem");
			 System.out.println(subSystem.getName());
			 
			 System.out.println("\nInputs");
			 // A null interface means the subsystem has no inputs, so the Inputs heading is
			 // printed with nothing under it; outputs are handled the same way.
			 IModelInterface inputs = finder.getModelInput(subSystem);
			 if(inputs!=null)
				 for (GUID guid  : inputs.getInterfaceObjects()) {
					 // Each resolved object is printed through its string form.
					 System.out.println(finder.getByGUID(guid));
				 }
			 System.out.println("\nOutputs");
			 IModelInterface outputs = finder.getModelOutput(subSystem);
			 if(outputs!=null)
				 for (GUID guid  : outputs.getInterfaceObjects()) {
					 System.out.println(finder.getByGUID(guid));
				 }
		}
	}
}
