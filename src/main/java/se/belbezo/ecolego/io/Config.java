/*
 * Holds the workbench configuration read from the player XML: title, icon, logo, an ordered list
 * of view definitions with a default view id, project templates, and a key/value settings store.
 * ConfigSerializer fills it through the setters and add methods. Callers then look views up by id
 * and read settings through the typed getters, which all delegate to one private Settings
 * instance.
 */
package se.belbezo.ecolego.io;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.facilialib.domain.common.DefaultNamedObject;
import se.belbezo.facilialib.domain.common.DomainUtil;

public class Config {

	/**
	 * Views are kept in insertion order, and ids are not checked for duplicates, so a second view
	 * with an existing id is simply appended.
	 */
	List<ViewConfig> viewConfig = new ArrayList<ViewConfig>();
	List<ProjectTemplateConfig> projectTemplateConfigs = new ArrayList<ProjectTemplateConfig>();

	/**
	 * Nothing checks this against the view list, so it can name an id that has no ViewConfig.
	 */
	String defaultViewId;

	Image icon;

	String title;

	private Image logo;

	/**
	 * Every setting accessor below delegates here. The serializer stores values as trimmed
	 * strings, so Settings decides what the typed getters return for them.
	 */
	private final Settings settings = new Settings();

	public void putSetting(String key, Object value) {
		settings.putSetting(key, value);
	}

	public Boolean getBoolean(String key) {
		return settings.getBoolean(key);
	}

	public Double getDouble(String key) {
		return settings.getDouble(key);
	}

	public Integer getInteger(String key) {
		return settings.getInteger(key);
	}

	public String getString(String key) {
		return settings.getString(key);
	}

	public Object getSetting(String key) {
		return settings.getSetting(key);
	}

	public Config() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	/**
	 * Always appends and never replaces an entry with the same id. A null toolboxes list is stored
	 * by ViewConfig as an empty list.
	 */
	public void addViewConfig(String id, Class<?> clazz, String actionId, boolean special, List<String> toolboxes, String description) {
		viewConfig.add(new ViewConfig(id, clazz, actionId, special, toolboxes, description));
	}

	public List<String> getViewIds() {
		return DomainUtil.getNames(viewConfig);
	}

	public ViewConfig getViewConfig(String id) {
		return DomainUtil.getByName(id, viewConfig);
	}

	public String getDefaultViewId() {
		return defaultViewId;
	}

	public void setDefaultViewId(String defaultViewId) {
		this.defaultViewId = defaultViewId;
	}

	/**
	 * Describes one selectable view: its id as the object name, the class to show, an action id, a
	 * special flag, toolbox names and an optional description.
	 */
	public static class ViewConfig extends DefaultNamedObject {

		Class<?> clazz;
		String actionId;
		boolean special;
		List<String> toolboxes;
		String description;

		public ViewConfig(String id, Class<?> clazz, String actionId, boolean special, List<String> toolboxes, String description) {
			super(id);
			this.clazz = clazz;
			this.actionId = actionId;
			this.special = special;
			// Null becomes an immutable empty list, so getToolboxes never returns null. A caller
			// that adds to that empty list gets an UnsupportedOperationException.
			this.toolboxes = toolboxes != null ? toolboxes : Collections.<String> emptyList();
			this.description = description;
		}

		public List<String> getToolboxes() {
			return toolboxes;
		}

		public Class<?> getClazz() {
			return clazz;
		}

		public void setClazz(Class<?> clazz) {
			this.clazz = clazz;
		}

		public String getActionId() {
			return actionId;
		}

		public void setActionId(String actionId) {
			this.actionId = actionId;
		}

		public boolean isSpecial() {
			return special;
		}

		public void setSpecial(boolean special) {
			this.special = special;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

	/**
	 * Describes one project template: a display name, a file reference and a description. When
	 * read from XML, any of the three is null if its child element is missing.
	 */
	public static class ProjectTemplateConfig extends DefaultNamedObject {

		String file;
		String description;

		public ProjectTemplateConfig(String name, String file, String description) {
			super(name);
			this.file = file;
			this.description = description;
		}

		public String getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = file;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

	public void setLogo(Image logo) {
		this.logo = logo;
	}

	public Image getLogo() {
		return logo;
	}

	public void addProjectTemplate(String name, String file, String description) {
		projectTemplateConfigs.add(new ProjectTemplateConfig(name, file, description));
	}

	/**
	 * Returns the live list, so any change a caller makes to it changes this Config.
	 */
	public List<ProjectTemplateConfig> getProjectTemplates() {
		return projectTemplateConfigs;
	}

}
