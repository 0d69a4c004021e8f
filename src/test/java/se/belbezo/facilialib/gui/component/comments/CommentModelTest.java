/*
 * Checks that once an edited comment has been submitted, the next submit adds a new comment and
 * leaves the edited one alone.
 */
package se.belbezo.facilialib.gui.component.comments;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.IComment;

public class CommentModelTest {

	@Test
	public void submitAfterSubmittedEditAddsNewComment() throws Exception {
		CommentModel model = new CommentModel();
		model.init(Arrays.<IComment>asList(new DefaultComment("first")));
		// Editing comment 0 puts its text in the document, so appending " changed" gives "first
		// changed".
		model.edit(0);
		model.getDocument().insertString(model.getDocument().getLength(), " changed", null);
		model.submit();
		// The expected result shows the document is empty after the first submit: inserting at 0
		// yields exactly this note.
		model.getDocument().insertString(0, "Brand new note", null);
		model.submit();
		assertEquals(2, model.getSize());
		assertEquals("first changed", model.getElementAt(0).getText());
		assertEquals("Brand new note", model.getElementAt(1).getText());
	}
}
