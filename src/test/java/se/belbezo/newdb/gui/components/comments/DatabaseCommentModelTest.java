/*
 * Checks that DatabaseCommentModel and DirectDatabaseCommentModel still submit to the comment
 * chosen for editing when a row above it is removed between edit and submit. The first test works
 * on plain comments given to init. The second goes through a SimpleDatabaseModel, where the
 * comments belong to an instance and are changed there.
 */
package se.belbezo.newdb.gui.components.comments;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.SimpleDatabaseModel;

public class DatabaseCommentModelTest {

	/**
	 * Only the text matters to these tests; the other constructor arguments are left empty.
	 */
	private static DatabaseComment comment(String text) {
		return new DatabaseComment(-1, null, text, null, null);
	}

	@Test
	public void removingARowAboveTheEditedCommentSubmitsToThatComment() {
		DatabaseCommentModel model = new DatabaseCommentModel();
		model.init(Arrays.asList(comment("first"), comment("second"), comment("third")));
		model.edit(1);
		// Removing row 0 moves "second" to index 0; the edit must follow it rather than stay at
		// index 1, where "third" now sits.
		model.remove(0);
		model.setText("second changed");
		model.submit();
		assertEquals("second changed", model.getComments().get(0).getComment());
		assertEquals("third", model.getComments().get(1).getComment());
	}

	@Test
	public void removingARowAboveTheEditedCommentUpdatesThatCommentInTheDatabase() {
		SimpleDatabaseModel database = new SimpleDatabaseModel();
		DatabaseInstance instance = database.createInstance(
				database.createDefinition("k_d", null, Collections.<DatabaseIndexList> emptyList(), new HashMap<String, Object>()),
				GUID.create(), Collections.<DatabaseTag> emptyList(), null);
		database.addComment(instance, "first");
		database.addComment(instance, "second");
		DatabaseComment third = database.addComment(instance, "third");
		DirectDatabaseCommentModel model = new DirectDatabaseCommentModel();
		model.setDatabaseModel(database);
		model.setCommentedObject(instance);
		model.edit(1);
		model.remove(0);
		model.setText("second changed");
		model.submit();
		// "third" now sits at the edited row's old index, so it must keep its text; a submit aimed
		// at that index would have overwritten it.
		assertEquals("third", third.getComment());
	}
}
