/*
 * Writes report settings as one child element per key inside report-settings, choosing the element
 * form from each value's runtime type. The writer can run as a sub-writer of a parent persistence
 * or directly on a Writer. store for a model just passes on the model's report settings.
 */
package se.belbezo.ecolego.io.writers.presentationmodel;

import java.awt.Color;
import java.awt.Font;
import java.io.Writer;

import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;

public class ReportSettingsXMLPersistence extends BasicXMLPersistence<PresentationModel> {

	public ReportSettingsXMLPersistence(BasicXMLPersistence<PresentationModel> parent) {
		super(parent);
	}

	public ReportSettingsXMLPersistence(Writer writer) {
		super(writer);
	}

	@Override
	public void store(PresentationModel model) {
		ReportSettings settings = model.getReportSettings();
		store(settings);
	}

	public void store(ReportSettings settings) {
		startTag("report-settings");

		for (String key : settings.getKeys()) {
			Object value = settings.getSetting(key);
			if (value instanceof Color) {
				// Colors are stored as the packed int returned by getRGB.
				fullTag(key, ((Color) value).getRGB()); // int
			} else if (value instanceof Font) {
				// A font becomes a wrapper element named by the key. Inside it is an empty font
				// element with name, size and style attributes.
				startTag(key);
				Font f = (Font) value;
				setAttribute("name", f.getName());
				appendAttribute("size", "" + f.getSize());
				appendAttribute("style", "" + f.getStyle());
				fullTag("font", attr);
				endTag(key);
			} else if (value instanceof Double) {
				fullTag(key, value); // double
			} else if (value instanceof Integer) {
				fullTag(key, value); // int
			} else if (value instanceof Boolean) {
				fullTag(key, value); // boolean
			} else if (value instanceof String) {
				// A value of any other type, or a null value, writes no element.
				fullTag(key, (String) value); // String
			}
		}
		endTag("report-settings");
	}
}
