/*
 * Opens the editor manager on the current project, passing the project's data model together with
 * the project itself.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ProjectPropertiesAction extends AbstractAction {

	public ProjectPropertiesAction() {

		ActionRepository.decorate(this, "ProjectPropertiesAction");
	}

	public void actionPerformed(ActionEvent ae) {

		EcolegoProject project = Util.getProject();

		EcolegoWorkbench.getEditorManager().editValue(project.getDataModel(),
				project);
	}
}
