package se.belbezo.ecolego.presentation.model;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

public class ReportSettingsTreeTest {

	/** Every report option the report generator looks up has a setting, with its default, in the tree. */
	@Test
	public void everyReportOptionHasASetting() throws Exception {
		ReportSettingPage root = ReportSettingsTree.getInstance().getRootPage();
		for (Field field : ReportSettings.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String key = (String) field.get(null);
				assertNotNull(key, root.getMethodParameter(key));
			}
		}
	}
}
