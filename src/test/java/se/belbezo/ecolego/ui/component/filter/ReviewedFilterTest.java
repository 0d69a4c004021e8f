package se.belbezo.ecolego.ui.component.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.IComment;

public class ReviewedFilterTest {

	@Test
	public void activeFilterHidesReviewedComments() {
		ReviewedFilter filter = new ReviewedFilter(0);
		filter.setActive(true);
		DefaultComment comment = new DefaultComment(IComment.EType.REVIEWED, null, "text", null);
		assertFalse(filter.test(comment));
		// Reusing one object shows that the type alone decides the result.
		comment.setType(IComment.EType.TODO);
		assertTrue(filter.test(comment));
	}
}
