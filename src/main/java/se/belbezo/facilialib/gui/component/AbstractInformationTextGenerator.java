package se.belbezo.facilialib.gui.component;

/**
 * Writes an HTML description of objects (for information panes and tool tips), brief or
 * detailed. Subclasses write the body of an object in {@link #addInfo(Object, StringBuilder)}.
 */
public abstract class AbstractInformationTextGenerator {
	private static final String STYLE_SHEET = "body { font-family: sans-serif; font-size: 10pt; margin: 2px; }\n"
			+ "table { border-collapse: collapse; }\n" + "th { text-align: left; font-weight: bold; padding: 1px 4px; }\n"
			+ "td { padding: 1px 4px; vertical-align: top; }\n" + "table.entries td { border: 1px solid #c0c0c0; }\n"
			+ "table.basic td { border: none; }\n" + "ul.nobullet { list-style-type: none; margin-left: 0; }\n";

	private boolean detailed;

	/** Writes the information about the object into the builder. */
	public abstract void addInfo(Object object, StringBuilder text);

	/** The HTML document describing the object. */
	public String generateInformation(Object object) {
		StringBuilder text = new StringBuilder("<html><body>");
		addInfo(object, text);
		return text.append("</body></html>").toString();
	}

	/** The CSS rules for the generated HTML. */
	public String getStyleSheet() {
		return STYLE_SHEET;
	}

	public boolean isDetailed() {
		return detailed;
	}

	public void setDetailed(boolean detailed) {
		this.detailed = detailed;
	}
}
