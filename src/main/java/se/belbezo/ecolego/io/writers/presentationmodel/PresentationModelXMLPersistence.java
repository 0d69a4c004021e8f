/*
 * Writes the whole presentation model as one presentation-model element by delegating to
 * sub-writers registered under string keys. store fetches them by those same keys and fixes the
 * section order: the tree connection model wrapped in matrix-view, then graph, charts, tables,
 * report settings and documents.
 */
package se.belbezo.ecolego.io.writers.presentationmodel;

import java.io.Writer;

import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;

/**
 * Responsible for writing the {@link PresentationModel} object in XML format.
 */
public class PresentationModelXMLPersistence extends BasicXMLPersistence<PresentationModel> {

	public PresentationModelXMLPersistence(Writer writer) {
		super(writer);
	}

	/**
	 * Each sub-writer gets this object as its parent. The keys registered here must match the
	 * getHandler lookups in store.
	 */
	protected void installDefaultHandlers() {
		register("tree-connection-model", new TreeConnectionModelXMLPersistence(this));
		register("chart-model", new ChartModelXMLPersistence(this));
		register("tables-model", new TablesModelXMLPersistence(this));
		register("report-settings", new ReportSettingsXMLPersistence(this));
		register("document-model", new DocumentModelXMLPersistence(this));
		register("graph-model", new GraphModelXMLPersistence(this));
	}

	@Override
	public void store(PresentationModel model) {
		startTag("presentation-model");

		startTag("matrix-view");
		getHandler("tree-connection-model").store(model);
		endTag("matrix-view");
		getHandler("graph-model").store(model);
		getHandler("chart-model").store(model);
		getHandler("tables-model").store(model);
		getHandler("report-settings").store(model);
		getHandler("document-model").store(model);

		endTag("presentation-model");
	}
}
