/*
 * A checkout project action with its own key and dialog title and the assessment file filter, so
 * only assessment files are offered.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.ui.svn.SVNFilter;

public class CheckoutAssessmentAction extends CheckoutProjectAction {

	public CheckoutAssessmentAction() {
		super("CheckoutAssessmentAction", EcolegoMessages.getString("CheckoutAssessmentAction.CheckoutAssessmentDialogTitle"), SVNFilter.ECOLEGO_ASSESSMENT_FILE);
	}

}
