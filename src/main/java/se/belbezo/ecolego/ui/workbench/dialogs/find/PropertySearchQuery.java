/*
 * Generic criterion that reads one property value from the object and converts it with
 * StringUtil.toString before matching.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import java.util.regex.Pattern;

import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.PropertyInfo;

class PropertySearchQuery extends StringQuery {
	
	public PropertySearchQuery(PropertyInfo<?> info, Pattern pattern) {
		super(info.getName(), pattern, (d) -> {return StringUtil.toString(d.getProperty(info)); });
	}


	
}
