/*
 * Routes a scenario-model section of a SAX stream by swapping the content handler that
 * XMLFilterImpl forwards events to. The scenario handler receives the section by default. Each
 * nested simulation, probabilistic or analysis settings element goes to a dedicated handler
 * initialised for the scenario the scenario handler is reading, and control returns to the
 * scenario handler at that element's end tag. init only prepares the scenario handler and keeps
 * the model for the settings handlers.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.facilialib.io.readers.IXMLHandler;

public class ScenarioModelXMLFilter extends XMLFilterImpl implements IXMLHandler<DataModel>{

    /**
     * The four handlers are reused; each settings handler is re-initialised every time its element
     * starts.
     */
    ScenarioXMLHandler scenarioHandler = new ScenarioXMLHandler();
    SimulationSettingsXMLHandler simHandler = new SimulationSettingsXMLHandler();
    ProbabilisticSettingsXMLHandler probHandler = new ProbabilisticSettingsXMLHandler();
    AnalysisSettingsXMLHandler sensHandler = new AnalysisSettingsXMLHandler();
    
    private DataModel dataModel;
    
    @Override
    public void startElement(String namespaceURI, String lName, String qname,
            Attributes attrs) throws SAXException {
        
        if (qname.equals("scenario-model")) {
            // Start scenarios element
            setContentHandler(scenarioHandler);
        } else if (qname.equals("scenario-simulation-settings")) {
            // Start simulation settings element
            Scenario scenario = scenarioHandler.getObject();
            // getObject returns the scenario whose start tag has been read but not yet closed, so
            // settings elements must sit inside a scenario element or the scenario is null here.
            simHandler.init(dataModel, scenario.getSimulationSettings());
            setContentHandler(simHandler);
        } else if (qname.equals("scenario-probabilistic-settings")) {
            // Start probabilistic settings element
            Scenario scenario = scenarioHandler.getObject();
            probHandler.init(dataModel, scenario.getProbabilisticSettings());
            setContentHandler(probHandler);
        } else if (qname.equals("scenario-analysis-settings")) {
            // Start analysis settings element
            Scenario scenario = scenarioHandler.getObject();
            sensHandler.init(dataModel, scenario.getSensitivityAnalysisSettings());
            setContentHandler(sensHandler);
        }
        // The switch happens before forwarding, so the newly chosen handler also receives the
        // start tag that selected it.
        super.startElement(namespaceURI, lName, qname, attrs);
    }
    
    @Override
    public void endElement(String uri, String localName, String qname)
            throws SAXException {

        // Handlers are switched before forwarding, so each settings element's end tag reaches the
        // scenario handler, and the scenario-model end tag reaches no handler, since XMLFilterImpl
        // passes nothing on while its content handler is null.
        if (qname.equals("scenario-model")) {
            // End scenarios element
            setContentHandler(null);
        } else if (qname.equals("scenario-simulation-settings")) {
            // End simulation settings element
            setContentHandler(scenarioHandler);
        } else if (qname.equals("scenario-probabilistic-settings")) {
            // End probabilistic settings element
            setContentHandler(scenarioHandler);
        }
        else if (qname.equals("scenario-analysis-settings")) {
            // End analysis settings element
            setContentHandler(scenarioHandler);
        }
        super.endElement(uri, localName, qname);
    }
        
    @Override
    public void init(DataModel dataModel) {
        this.dataModel = dataModel;
        // The settings handlers are initialised later, when their elements start, because each
        // needs the current scenario.
        scenarioHandler.init(dataModel);
    }
    
}
