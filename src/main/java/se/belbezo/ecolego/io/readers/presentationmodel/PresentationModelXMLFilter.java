/*
 * Registers one newly created handler per element name for reading the parts of a presentation
 * model, with graph-model read by GraphXMLHandler.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.io.readers.BasicXMLFilter;

public class PresentationModelXMLFilter extends BasicXMLFilter<PresentationModel>
{

   protected void installDefaultHandlers()
   {
      // Each element name gets its own new handler instance.
      registerHandler("tree-connection-model", new TreeConnectionModelXMLHandler());
      registerHandler("tables-model", new TableXMLHandler());
      registerHandler("chart-model", new ChartXMLHandler());
      registerHandler("document-model", new DocumentXMLHandler());
      registerHandler("report-settings", new ReportSettingsXMLHandler());
      registerHandler("graph-model", new GraphXMLHandler());

   }
}
