/*
 * Copies an instance with one commented entry from one SimpleDatabaseModel into another with
 * DatabaseUtil, then updates the copy from the same source, as a second import would. The target
 * entry is found again by index name in the target's own Nuclide list, and it must still hold
 * exactly one comment id after both steps.
 */
package se.belbezo.newdb.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.SimpleDatabaseModel;

public class DatabaseUtilTest {

	/** A workbook imported again updates the instance imported the first time. */
	@Test
	public void importingAgainKeepsEachEntryCommentOnce() {
		SimpleDatabaseModel excel = new SimpleDatabaseModel();
		SimpleDatabaseModel database = new SimpleDatabaseModel();
		DatabaseIndex cs = excel.createIndex("Cs137");
		DatabaseIndexList list = excel.addIndexList("Nuclide", DatabaseIndexList.IndexListType.NONE, null, null, Collections.singletonList(cs));
		DatabaseDefinition def = excel.createDefinition("k_d", null, Collections.singletonList(list), new HashMap<String, Object>());
		DatabaseInstance source = excel.createInstance(def, GUID.create(), Collections.<DatabaseTag> emptyList(), null);
		excel.addComment(excel.createEntryFor(source, new DatabaseIndex[] { cs }), "measured in clay");

		// After the copy the target entry has the comment; the update from the unchanged source
		// must leave it at one.
		DatabaseInstance target = DatabaseUtil.copyInstance(excel, database, source);
		DatabaseUtil.updateInstance(excel, database, source, target);

		// The target has its own index objects, so the index is looked up by list and index name
		// instead of reusing cs from the source.
		DatabaseIndex targetCs = database.getIndexList("Nuclide").getIndexByName("Cs137");
		assertEquals(1, database.getEntry(target, new DatabaseIndex[] { targetCs }).getCommentIds().size());
	}
}
