/*
 * Empty subclass of CreateTimeTableAction that adds no members and only inherits.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateTimeTableAction;

public class CreateOutputsTimeTableAction extends CreateTimeTableAction {

}
