/*
 * Checks that searchStarted and searchEnded each fire one change of the searching-database
 * property on a SimpleDatabaseModel, with new values true and then false.
 */
package se.belbezo.newdb.domain;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractDatabaseModelTest {

	@Test
	public void searchingPropertyTurnsTrueOnStartAndFalseOnEnd() {
		SimpleDatabaseModel model = new SimpleDatabaseModel();
		List<Object> values = new ArrayList<Object>();
		model.addPropertyChangeListener(AbstractDatabaseModel.PROPERTY_SEARCHING_DATABASE, evt -> values.add(evt.getNewValue()));
		model.searchStarted();
		model.searchEnded();
		assertEquals(2, values.size());
		assertEquals(Boolean.TRUE, values.get(0));
		assertEquals(Boolean.FALSE, values.get(1));
	}
}
