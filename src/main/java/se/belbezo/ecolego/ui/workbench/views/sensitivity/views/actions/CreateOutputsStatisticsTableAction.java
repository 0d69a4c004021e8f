/*
 * Empty subclass of CreateStatisticsTableAction, with all behaviour inherited and nothing added.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import se.belbezo.ecolego.ui.workbench.actions.CreateStatisticsTableAction;

public class CreateOutputsStatisticsTableAction extends CreateStatisticsTableAction {

}
