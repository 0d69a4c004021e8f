/*
 * Checks that setting attribute 0 of PropertyObjectBeanModel on a PropertyObject replaces the
 * value first stored with setProperty, so getAttribute returns the edited value.
 */
package se.belbezo.facilialib.gui.component.table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import se.belbezo.facilialib.domain.common.PropertyObject;
import se.belbezo.math.common.PropertyInfo;

public class PropertyObjectBeanModelTest {

	@Test
	public void editOfAPropertyWithoutSetterIsKept() {
		PropertyInfo<String> script = new PropertyInfo<String>("scriptName", "Script", String.class, "");
		PropertyObjectBeanModel<PropertyObject> model = new PropertyObjectBeanModel<PropertyObject>(script);
		PropertyObject entry = new PropertyObject();
		entry.setProperty(script, "first");
		model.setAttribute("second", 0, entry);
		assertEquals("second", model.getAttribute(0, entry));
	}
}
