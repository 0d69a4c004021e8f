/*
 * Wizard step "3" hosts the relation constraints panel and points Next to step "4". Back is
 * allowed and Finish starts disabled. Property changes from the panel are passed to the superclass
 * and then trigger checkNextEnabled. checkFinishEnabled always turns Finish on.
 */
package se.belbezo.ecolego.ui.workbench.wizards.parameteroptimization;

import java.beans.PropertyChangeEvent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.wizard.AbstractWizardStep;
import se.belbezo.facilialib.resources.Resources;

public class RelationConstraintsStep extends AbstractWizardStep<EcolegoProject,RelationConstraintsPanel>{

	public RelationConstraintsStep(){
		super("3");
		setTitle(EcolegoMessages.getString("RelationConstraintsStep.Title"));
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/wizard/Optimize48.png"));
		setDescription(EcolegoMessages.getString("RelationConstraintsStep.Description"));
		setBackEnabled(true);
		setFinishEnabled(false);
		// Without this listener, changes in the panel would never reach propertyChange, and Next
		// would not be re-evaluated.
		panel.addPropertyChangeListener(this);
		setNextStepId("4");
	}
	protected void checkFinishEnabled() {
		setFinishEnabled(true);
	}
	public void propertyChange(PropertyChangeEvent evt){
		super.propertyChange(evt);
		checkNextEnabled();
	}
	public RelationConstraintsPanel createView() {
		return new RelationConstraintsPanel();
	}

}
