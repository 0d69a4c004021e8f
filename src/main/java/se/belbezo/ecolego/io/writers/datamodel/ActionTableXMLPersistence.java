/*
 * Writes a data model's action table as XML: an action-table element holding one action element
 * per action, grouped by trigger, each tagged with its trigger name and wrapping the action's own
 * data written by storeDataObject.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.List;

import se.belbezo.ecolego.domain.model.Action;
import se.belbezo.ecolego.domain.model.ActionTable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EActionTrigger;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class ActionTableXMLPersistence extends DataObjectXMLPersistence<DataModel> {

	public ActionTableXMLPersistence(BasicXMLPersistence<DataModel> parent) {
		super(parent);
	}

	@Override
	public void store(DataModel e) {
		ActionTable actionTable = e.getActionTable();
		storeActionTable(actionTable);
	}

	public void storeActionTable(ActionTable e) {
		startTag("action-table");

		// Actions are written in the order getTriggers returns them, so an empty trigger list
		// yields an empty action-table element.
		for (EActionTrigger trigger : e.getTriggers()) {

			List<Action> actions = e.getActions(trigger);

			for (Action a : actions) {

				setAttribute("type", "run-script");
				appendAttribute("trigger", trigger.name());
				startTag("action", attr);

				storeDataObject(a);

				endTag("action");
			}
		}

		endTag("action-table");
	}

}
