package se.belbezo.facilialib.gui.component;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.INamedObject;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;

/**
 * Writes an HTML description of objects (for information panes and tool tips), brief or
 * detailed. Subclasses write the body of an object in {@link #addInfo(Object, StringBuilder)},
 * using the row and reference writers here. A reference to a data object is a link
 * "ref://&lt;program&gt;/&lt;id&gt;", where the program is the package below the company's
 * package of the concrete generator.
 */
public abstract class AbstractInformationTextGenerator {
	private static final int FONT_SIZE = 10;
	private static final String STYLE_SHEET = "body { font-family: sans-serif; font-size: %dpt; margin: 2px; }\n"
			+ "table { border-collapse: collapse; }\n" + "th { text-align: left; font-weight: bold; padding: 1px 4px; }\n"
			+ "td { padding: 1px 4px; vertical-align: top; }\n" + "table.entries td { border: 1px solid #c0c0c0; }\n"
			+ "table.basic td { border: none; }\n" + "ul.nobullet { list-style-type: none; margin-left: 0; }\n";

	/** The zoom of all generated text, as a factor of the normal font size. */
	private static float zoom = 1f;

	private boolean detailed;

	public static void zoomIn() {
		zoom = Math.min(4f, zoom * 1.2f);
	}

	public static void zoomOut() {
		zoom = Math.max(0.4f, zoom / 1.2f);
	}

	public static void resetZoom() {
		zoom = 1f;
	}

	/** Writes the information about the object into the builder. */
	public abstract void addInfo(Object object, StringBuilder text);

	/** The HTML document describing the object. */
	public String generateInformation(Object object) {
		StringBuilder text = new StringBuilder("<html><body>");
		addInfo(object, text);
		return text.append("</body></html>").toString();
	}

	/** The CSS rules for the generated HTML (with the zoomed font size). */
	public String getStyleSheet() {
		return String.format(STYLE_SHEET, Math.round(FONT_SIZE * zoom));
	}

	public boolean isDetailed() {
		return detailed;
	}

	public void setDetailed(boolean detailed) {
		this.detailed = detailed;
	}

	// ---------------------------------------------------------------- writers

	/** A table row: the label in bold, then the value (see {@link #writeValue}). */
	public void writeTableRow(StringBuilder buffer, String label, Object value) {
		buffer.append("<tr><td nowrap><b>").append(label != null ? label : "").append("</b></td><td>");
		writeValue(buffer, value);
		buffer.append("</td></tr>");
	}

	/**
	 * A table row of several objects, one a line; with references as links (with their
	 * sub-system when includePath), else by name.
	 */
	public void writeTableRow(StringBuilder buffer, String label, Collection<?> values, boolean references,
			boolean includePath) {
		buffer.append("<tr><td nowrap><b>").append(label != null ? label : "").append("</b></td><td>");
		boolean first = true;
		for (Object value : values) {
			if (!first) {
				buffer.append("<br>");
			}
			first = false;
			if (references && value instanceof IDataObject) {
				writeReference(buffer, (IDataObject) value, includePath);
			} else {
				writeValue(buffer, value);
			}
		}
		buffer.append("</td></tr>");
	}

	/**
	 * Writes a value: data objects as references, collections comma separated, units by name,
	 * symbols as HTML, dates in the default format; other values (also HTML text) as they are.
	 */
	protected void writeValue(StringBuilder buffer, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof IDataObject) {
			writeReference(buffer, (IDataObject) value, false);
		} else if (value instanceof Collection) {
			writeCollection(buffer, (Collection<?>) value);
		} else if (value instanceof IUnit) {
			buffer.append(escape(((IUnit) value).getName()));
		} else if (value instanceof ISymbol) {
			buffer.append(((ISymbol) value).toHTML(false));
		} else if (value instanceof Date) {
			buffer.append(DateFormat.getDateTimeInstance().format((Date) value));
		} else if (value instanceof INamedObject) {
			buffer.append(escape(((INamedObject) value).getName()));
		} else {
			buffer.append(value);
		}
	}

	/** The values separated by commas. */
	public void writeCollection(StringBuilder buffer, Collection<?> values) {
		boolean first = true;
		for (Object value : values) {
			if (!first) {
				buffer.append(", ");
			}
			first = false;
			writeValue(buffer, value);
		}
	}

	/** A reference to the data object, shown by its name. */
	protected void writeReference(StringBuilder buffer, IDataObject ref, boolean includePath) {
		if (ref != null) {
			writeReference(buffer, ref, escape(ref.getName()));
		}
	}

	/** A link to the data object with the text. */
	protected void writeReference(StringBuilder buffer, IDataObject ref, String text) {
		if (ref == null) {
			return;
		}
		buffer.append("<a href=\"ref://").append(getProgramName()).append('/').append(ref.getId()).append("\">")
				.append(text != null ? text : "").append("</a>");
	}

	/** The image file, shown inline. */
	public void writeImage(StringBuilder buffer, File image) {
		if (image == null) {
			return;
		}
		try {
			buffer.append("<img src=\"").append(image.toURI().toURL()).append("\">");
		} catch (MalformedURLException e) {
			buffer.append(escape(image.getPath()));
		}
	}

	/** The name of the program the generator belongs to: "a.b.program.x.Y" gives "program". */
	protected String getProgramName() {
		String[] parts = getClass().getName().split("\\.");
		return parts.length > 3 ? parts[2] : parts[0];
	}

	protected static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
