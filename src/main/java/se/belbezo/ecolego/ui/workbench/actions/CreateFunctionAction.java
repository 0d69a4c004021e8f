/*
 * Adds a new user-defined function, created by the project's data model factory, to the selected
 * project's function model.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateFunctionAction extends AbstractAction {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateFunctionAction() {
        ActionRepository.decorate(this, "CreateFunctionAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        // With no selected project, nothing is created.
        if (project == null) {
            return;
        }
        // The source type is fixed to JAVA; no other type is offered here.
        FunctionFactory.ESourceType functionType = FunctionFactory.ESourceType.JAVA;
        UserDefinedFunction function = project.getDataModel().getFactory().createUserDefinedFunction(functionType);
        // The function is added to the model right away, with no editor or dialog step in between.
        project.getDataModel().getFunctionModel().add(function);
    }
}
