/*
 * A settings page that stores child pages and groups in the inherited map under their names, next
 * to plain settings. Because they share one map, a page, a group or a setting with the same name
 * replaces whatever entry held that name before. getPages and getGroups pick out each kind in
 * insertion order.
 */
package se.belbezo.ecolego.presentation.model;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.settings.ISettingPage;

public class ReportSettingPage extends ReportSettingContainer implements
	ISettingPage<ReportSettingInfo<?>> {
    String name;
    
    public ReportSettingPage(String name) {
	super(name);
    }
    
    public void addPage(ReportSettingPage page) {
	// The child's name is used as the key, so two child pages with the same name cannot coexist.
	put(page.getName(), page);
    }

    public List<ReportSettingPage> getPages() {
	List<ReportSettingPage> pages = new ArrayList<ReportSettingPage>();
	for (String key : keySet()) {
	    if(get(key) instanceof ReportSettingPage) {
		pages.add((ReportSettingPage) get(key));
	    }
	}
	return pages;
    }

    public void addGroup(ReportSettingGroup group) {
	put(group.getName(), group);
    }
    
    public List<ReportSettingGroup> getGroups() {
	// Groups are separate from pages, so a page never appears in this list, and a group never
	// appears in getPages.
	List<ReportSettingGroup> groups = new ArrayList<ReportSettingGroup>();
	for (String key : keySet()) {
	    if(get(key) instanceof ReportSettingGroup) {
		groups.add((ReportSettingGroup) get(key));
	    }
	}
	return groups;
    }

    /**
     * Builds a root page with a "General" page, which holds a "Fonts" page with one setting. It
     * produces no output.
     */
    public static void main(String[] args) {
	ReportSettingPage root = new ReportSettingPage(null);
	ReportSettingPage general = new ReportSettingPage(EcolegoLabels.GENERAL);
	root.addPage(general);
	ReportSettingPage fonts = new ReportSettingPage("Fonts");
	general.addPage(fonts);
	
	fonts.addSettingInfo("general.fonts.type", ReportSettingInfo.AUTHOR);
    }

}
