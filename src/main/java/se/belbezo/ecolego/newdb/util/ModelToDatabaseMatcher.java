/*
 * Finds the database instance for one model reference, working in the direction opposite to
 * DatabaseToModelMatcher. matchInstanceToParameter resets the match field, then tries GUID, ID and
 * name in turn, each only while match is still null. When none succeeds it returns an ImportInfo
 * with a null instance and link. The helpers communicate only through that field, so calls on one
 * matcher must not overlap.
 */
package se.belbezo.ecolego.newdb.util;

import java.util.List;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.ImportInfo;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.util.DatabaseUtil;

public class ModelToDatabaseMatcher {


	private ImportInfo match;
    private final IDatabaseModel databaseModel;


	public ModelToDatabaseMatcher(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
	}

	public ImportInfo matchInstanceToParameter(InventoryReference ref) {
		this.match = null;

		matchAgainstGUID(ref);

		if (match == null) {
			matchAgainstID(ref);
		}

		if (match == null) {
			matchAgainstName(ref);
		}

		if (match == null) {
			match = new ImportInfo(null, ref, null);
		}
		return match;
	}

	private void matchAgainstGUID(InventoryReference ref) {
		// Reads the GUID stored on the entry at the reference's indices.
		GUID guid = PropertyHelper.getDBGuid((EntryDataObject<?>) ref.getInventory(), ref.getIndices());
		if (guid != null) {
			DatabaseInstance instance = databaseModel.getInstance(guid);
			if (instance != null) {
				addMatch(instance, ref, "GUID");
			}
		}
	}

	/**
	 * Scans the importable instances of the definition named like the inventory, keeping those
	 * whose ID equals the inventory's ID. For an indexed reference, an instance tagged with the
	 * first index's text wins at once. Otherwise each matching instance overwrites match, so the
	 * last one in list order is kept.
	 */
	private void matchAgainstID(InventoryReference ref) {
		String name = ref.getInventory().getName();
		DatabaseDefinition definition = databaseModel.getDefinition(name);
		if (definition != null) {
			List<DatabaseInstance> instances = databaseModel.getInstances(definition);
			if (!CollectionUtil.isEmpty(instances)) {
				for (DatabaseInstance instance : instances) {
					if (DatabaseUtil.checkUsabilityCanImport(instance.getUsabilityType())) {
						String id = (String) instance.getPropertyValueObject(IDataObject.ID.getName());
						if (id != null && ref.getInventory().getId().equals(id)) {
							if (ref.getNumberOfIndices() > 0) {
								List<String> tags = DomainUtil.getNames(instance.getTags());
								if (tags.contains(ref.getIndex(0).toString())) {
									addMatch(instance, ref, "ID");
									return;
								}
							}
							addMatch(instance, ref, "ID");
						}
					}
				}
			}
		}
	}

	/**
	 * Falls back to the first instance of the same-named definition, without the usability check
	 * used for ID matching.
	 */
	private void matchAgainstName(InventoryReference ref) {
		String name = ref.getInventory().getName();
		DatabaseDefinition definition = databaseModel.getDefinition(name);
		if (definition != null) {
			List<DatabaseInstance> instances = databaseModel.getInstances(definition);
			if (!CollectionUtil.isEmpty(instances)) {
				DatabaseInstance instance = instances.get(0);
				addMatch(instance, ref, "Name");
			}
		}
	}

	private void addMatch(DatabaseInstance instance, InventoryReference inventoryReference, String link) {
		match = new ImportInfo(instance, inventoryReference, link);
	}
}
