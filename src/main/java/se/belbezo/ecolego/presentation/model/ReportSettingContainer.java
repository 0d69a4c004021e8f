/*
 * Stores report settings in an insertion-ordered map, where each value is either a
 * ReportSettingInfo or a nested container. This lets settings be grouped in a tree that keeps the
 * order in which entries were added. getSettingInfos and getSettingKeys list only this container's
 * own ReportSettingInfo entries, and skip nested containers. getMethodParameter also searches into
 * nested containers.
 */
package se.belbezo.ecolego.presentation.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import se.belbezo.facilialib.gui.component.settings.ISettingContainer;

public class ReportSettingContainer extends
	LinkedHashMap<String, Object> implements
	ISettingContainer<ReportSettingInfo<?>> {
    String name;
    String description;
    
    public ReportSettingContainer(String name) {
	this(name, null);
    }
    
    public ReportSettingContainer(String name, String description) {
	this.name = name;
	this.description = description;
    }
    
    public String getName() {
	return name;
    }

    public String getDescription() {
	return description;
    }
    
    /**
     * Sets the description of this container.
     * @param description the new description
     */
    public void setDescription(String description) {
	this.description = description;
    }
    
    public void addSettingInfo(String key, ReportSettingInfo<?> settingInfo) {
	// An existing entry under the same key, whether a setting or a child container, is replaced.
	put(key, settingInfo);
    }
 
    public ReportSettingInfo<?>[] getSettingInfos() {
	List<ReportSettingInfo<?>> infos = new ArrayList<ReportSettingInfo<?>>();
	for(String key : keySet()) {
	    if(get(key) instanceof ReportSettingInfo<?>) {
		infos.add((ReportSettingInfo<?>) get(key));
	    }
	}
	return infos.toArray(new ReportSettingInfo[infos.size()]);
    }
    
    @Override
    public String[] getSettingKeys() {
	List<String> keys = new ArrayList<String>();
	for (String key : keySet()) {
	    if (get(key) instanceof ReportSettingInfo<?>) {
		keys.add(key);
	    }
	}
	return keys.toArray(new String[keys.size()]);
    }

    @Override
    public ReportSettingInfo<?> getMethodParameter(String key) {
	// A direct hit wins. Only when the key is absent here does the search go depth-first through
	// child containers in insertion order, returning the first match.
	Object value = get(key);
	if(value == null) {
	    // maybe one of our children have a setting with the specified name
	    for (String childKey : keySet()) {
		// For example, if "fonts" is absent here but a child page holds it, that child's setting
		// is returned. If "fonts" maps to a child container here, the result is null and the
		// children are not searched.
		if (get(childKey) instanceof ReportSettingContainer) {
		    ReportSettingContainer childPage = (ReportSettingContainer) get(childKey);
		    value = childPage.getMethodParameter(key);
		    if(value != null) {
			// we got our setting!
			return (ReportSettingInfo<?>) value;
		    }
		}
	    }
	} else 
	if(value instanceof ReportSettingInfo<?>) {
	    // okay we have this setting!
	    return (ReportSettingInfo<?>) value;
	}
	return null;
    }
}
