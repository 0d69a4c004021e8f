/*
 * Records one database instance to import and the model location it maps to: a block, an optional
 * scenario, the link kind and an up-to-date flag. The reference constructor splits an
 * InventoryReference into a block and a first-index scenario, and getReference joins them back.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.newdb.domain.DatabaseInstance;

public class ImportInfo {

		public static final String LINK_GUID = "GUID"; //$NON-NLS-1$
		public static final String LINK_ID = "ID"; //$NON-NLS-1$
		public static final String LINK_TAG = "TAG"; //$NON-NLS-1$
		public static final String LINK_NONE = null;

		public DatabaseInstance instance;
		public EntryDataObject<?> block;
		public IIndex scenario;
		public String link;
		/**
		 * Boxed, so it can be null as well as true or false.
		 */
		public Boolean upToDate;

		public ImportInfo(DatabaseInstance instance) {
			this(instance, null, null);
		}

		public ImportInfo(DatabaseInstance instance, InventoryReference ref, String link) {
			// A null reference gives a null block and scenario.
			this(instance, getBlock(ref), getScenario(ref), link);
		}

		public ImportInfo(DatabaseInstance instance, EntryDataObject<?> block, IIndex scenario, String link) {
			super();
			this.instance = instance;
			this.block = block;
			this.scenario = scenario;
			this.link = link;
		}

		/**
		 * Only index 0 is kept, so a reference with two indices loses the second, and getReference
		 * rebuilds it with at most one.
		 */
		private static IIndex getScenario(InventoryReference ref) {
			if (ref != null && ref.getNumberOfIndices() > 0) {
				return (IIndex) ref.getIndex(0);
			}
			return null;
		}

		private static EntryDataObject<?> getBlock(InventoryReference ref) {
			// The cast throws ClassCastException if the inventory is not an EntryDataObject.
			return (EntryDataObject<?>) (ref != null ? ref.getInventory() : null);
		}

		/**
		 * Null without a block; a set scenario becomes the single index.
		 */
		public InventoryReference getReference() {
			if (this.block != null) {
				if (this.scenario != null) {
					return new InventoryReference((IEntryDataObject) this.block, new Object[] { this.scenario });
				}
				return new InventoryReference((IEntryDataObject) this.block);
			}
			return null;
		}

	}
