/*
 * Turns a player XML element into a Config, in one direction only. deserialize first collects
 * every setting element under the root. It then reads icon, logo and title from the first
 * workbench element, and the default id and view definitions from the first views element. Last,
 * it reads the project templates under the workbench. Icon and logo paths are resolved through
 * Resources.getImage, and view classes are loaded by name, so each listed class must be on the
 * classpath.
 */
package se.belbezo.ecolego.io;

import java.awt.Image;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.belbezo.facilialib.io.ISerializer;
import se.belbezo.facilialib.io.PersistenceException;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class ConfigSerializer implements ISerializer {

	public static final String ELEMENT = "player";
	public static final String ELEMENT_VIEWS = "views";
	public static final String ELEMENT_WORKBENCH = "workbench";
	public static final String ELEMENT_VIEW = "view";
	public static final String ELEMENT_ICON = "icon";
	public static final String ELEMENT_LOGO = "logo";
	public static final String ELEMENT_TITLE = "title";
	
	public static final String ELEMENT_SETTINGS = "settings";
	public static final String ELEMENT_SETTING = "setting";
	public static final String ELEMENT_DESCRIPTION="description";
	public static final String ELEMENT_PROJECT_TEMPLATE = "project-template";
	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_FILE= "file";

	public static final String ATTRIBUTE_CLASS = "class";
	public static final String ATTRIBUTE_ID = "id";
	/**
	 * Has the same value as ATTRIBUTE_ID, so both constants name the id attribute.
	 */
	public static final String ATTRIBUTE_NAME = "id";

	public static final String ATTRIBUTE_ACTION = "action";
	public static final String ATTRIBUTE_TOOLBOXES = "toolboxes";
	public static final String ATTRIBUTE_SELECTED = "selected";

	public static final String ATTRIBUTE_SHOWTEXT = "showtext";

	public static final String ATTRIBUTE_DEFAULT = "default";

	public static final String ATTRIBUTE_SPECIAL = "special";

	@Override
	public Object deserialize(Element element) throws PersistenceException {
		Config config = new Config();
		
		// getElementsByTagName searches all descendants, so setting elements nested anywhere under
		// the root are taken, not only those inside a settings element. When two settings share an
		// id, putSetting receives them in document order.
		NodeList settingElements = element.getElementsByTagName(ELEMENT_SETTING);
		
		for (int i=0;i<settingElements.getLength();i++) {
			Element viewElement = (Element)settingElements.item(i);
			String key = viewElement.getAttribute(ATTRIBUTE_ID);
			// Trimming keeps surrounding whitespace and line breaks in the XML out of the value.
			String value = viewElement.getTextContent().trim();
			config.putSetting(key, value);
		}
		
		// The workbench, icon, logo and title elements must be present. If one is absent, item(0)
		// returns null and the next call fails with a NullPointerException rather than a
		// PersistenceException.
		Element workbenchElement = (Element)element.getElementsByTagName(ELEMENT_WORKBENCH).item(0);
		Element iconElement = (Element)workbenchElement.getElementsByTagName(ELEMENT_ICON).item(0);
		String iconPath = iconElement.getTextContent().trim();
		Image icon = Resources.getImage(iconPath);
		config.setIcon(icon);
		
		Element logoElement = (Element)workbenchElement.getElementsByTagName(ELEMENT_LOGO).item(0);
		String logoPath = logoElement.getTextContent().trim();
		Image logo = Resources.getImage(logoPath);
		config.setLogo(logo);
		
		Element titleElement = (Element)workbenchElement.getElementsByTagName(ELEMENT_TITLE).item(0);
		config.setTitle(titleElement.getTextContent().trim());
		
		Element viewsElement = (Element)element.getElementsByTagName(ELEMENT_VIEWS).item(0);
		
		String defaultViewId = viewsElement.getAttribute("default");
		config.setDefaultViewId(defaultViewId);
		
		NodeList viewElements = viewsElement.getElementsByTagName(ELEMENT_VIEW);
		for(int i=0;i<viewElements.getLength();i++) {
			Element viewElement = (Element)viewElements.item(i);
			try {
				String id = viewElement.getAttribute("id");
				// The class attribute must be a fully qualified name that Class.forName can load,
				// and the class is initialized here. A single unknown class stops the whole read:
				// the failure is logged and rethrown as a PersistenceException.
				Class<?> clazz = Class.forName(viewElement.getAttribute(ATTRIBUTE_CLASS));
				// Only the exact lowercase text true sets the flag. True, TRUE or a missing
				// attribute all give false.
				boolean special = "true".equals(viewElement.getAttribute(ATTRIBUTE_SPECIAL));
				String actionId = viewElement.getAttribute(ATTRIBUTE_ACTION);
				String toolboxText = viewElement.getAttribute(ATTRIBUTE_TOOLBOXES);
				List<String> toolboxes = null;
				if (!StringUtil.isEmpty(toolboxText)) {
					// Splits on commas without trimming, so toolboxes="a, b" yields a and " b"
					// with a leading space. The resulting list has a fixed size.
					toolboxes = Arrays.asList(toolboxText.split(","));
				}
				// Description is optional. getElementsByTagName also matches a description nested
				// deeper inside the view element.
				Element descriptionElement = (Element)viewElement.getElementsByTagName(ELEMENT_DESCRIPTION).item(0);
				String description = null;
				if (descriptionElement != null) {
					description = descriptionElement.getTextContent().trim();
				}
				config.addViewConfig(id, clazz, actionId, special, toolboxes, description);
			} catch (ClassNotFoundException e) {
				Resources.log("Failed to read config", e);
				throw new PersistenceException(e);
			}
		}

		// Templates are searched under the workbench element, not the views element. A missing
		// name, file or description child becomes null instead of an error.
		NodeList projectTemplateElements = workbenchElement.getElementsByTagName(ELEMENT_PROJECT_TEMPLATE);
		for (int i=0;i<projectTemplateElements.getLength();i++) {
			Element projectTemplateElement = (Element)projectTemplateElements.item(i);

			Element nameElement = (Element)projectTemplateElement.getElementsByTagName(ELEMENT_NAME).item(0);
			String name = null;
			if (nameElement != null) {
				name = nameElement.getTextContent().trim();
			}
			Element fileElement = (Element)projectTemplateElement.getElementsByTagName(ELEMENT_FILE).item(0);
			String file = null;
			if (fileElement != null) {
				file = fileElement.getTextContent().trim();
			}
			Element descriptionElement = (Element)projectTemplateElement.getElementsByTagName(ELEMENT_DESCRIPTION).item(0);
			String description = null;
			if (descriptionElement != null) {
				description = descriptionElement.getTextContent().trim();
			}
			config.addProjectTemplate(name, file, description);
		}

		return config;
	}

	@Override
	public Element serialize(Document document, Object object) {
		return null;
	}

}
