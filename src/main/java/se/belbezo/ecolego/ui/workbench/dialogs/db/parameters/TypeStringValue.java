/*
 * Turns a Class value into its DataObjectFactory type name for SwingX renderers; null gives null.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.model.DataObjectFactory;

public class TypeStringValue implements StringValue {

	@Override
	public String getString(Object value) {
		if (value != null) {
			Class<?> clazz = (Class<?>) value;
			return DataObjectFactory.getTypeName(clazz);
		}
		return null;
	}

}
