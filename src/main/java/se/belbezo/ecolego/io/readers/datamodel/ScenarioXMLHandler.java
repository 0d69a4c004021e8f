/*
 * Builds Scenario objects from scenario elements and adds them to the data model's scenario model.
 * A scenario start tag creates the scenario through the factory and makes it the current object.
 * It stays reachable through getObject until the scenario end tag adds it to the model and clears
 * it. The scenario-model end tag, met with no open scenario, drops the model reference.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class ScenarioXMLHandler extends DataObjectXMLHandler<DataModel> {
    
	private ScenarioModel scenarioModel;
    private DataObjectFactory factory;

    @Override
    public void init(DataModel dataModel) {
        this.scenarioModel = dataModel.getScenarioModel();
        this.annotationFactory = dataModel.getAnnotationModel();
        this.factory = dataModel.getFactory();
        
        super.init(dataModel);
    }
    
    @Override
    public void startElement(String namespaceURI, String lName, String qName,
            Attributes attrs) throws SAXException {

        // Unlike the other handlers' object tags, the scenario start tag is also passed to the
        // base handler.
        if (qName.equals("scenario")) {
            String name = attrs.getValue("name");
            setObject(factory.createScenario(name));
        }
        super.startElement(namespaceURI, lName, qName, attrs);

    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
    	super.endElement(namespaceURI, sName, qName);
        try {
            if (getObject() != null) {
                if (qName.equals("scenario")) {
                    // The scenario is added only when it closes, after all nested elements have
                    // been read into it.
                    scenarioModel.add(getObject());
                    setObject(null);
                }
            } else if (qName.equals("scenario-model")) {
                scenarioModel = null;
            }

        } catch (AlreadyExistsException sme) {
            Resources.log("Failed to read", sme);
            sme.printStackTrace();
        }

        // NOTE MUST BE LAST!
        clearLastChars();

    }
    
    @Override
    public Scenario getObject() {
    	// Narrowing to Scenario lets the scenario filter reach the settings of the scenario being
    	// read.
    	return (Scenario) super.getObject();
    }
    
}
