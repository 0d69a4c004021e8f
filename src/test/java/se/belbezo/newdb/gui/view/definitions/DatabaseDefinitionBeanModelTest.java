/*
 * Checks that the properties attribute of DatabaseDefinitionBeanModel returns the definition's
 * property map, built here with one full-name entry.
 */
package se.belbezo.newdb.gui.view.definitions;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndexList;

public class DatabaseDefinitionBeanModelTest {

	@Test
	public void propertiesColumnShowsTheDefinitionsProperties() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(DatabaseDefinition.FULL_NAME.getKey(), "Distribution coefficient");
		DatabaseDefinition definition = new DatabaseDefinition(1, null, "k_d", null, new ArrayList<DatabaseIndexList>(), properties);
		// The maps are compared with equals, so the returned map must hold the same keys and
		// values as the one given to the constructor.
		assertEquals(properties, new DatabaseDefinitionBeanModel().getAttribute(DatabaseDefinitionBeanModel.ATTRIBUTE_PROPERTIES, definition));
	}
}
