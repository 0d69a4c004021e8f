/*
 * Reads the result-model section and marks the outputs it lists as published in their simulation
 * contexts. Each output-reference element yields an OutputReference, taken from its attributes or
 * else from its text, and its output id is recorded under its context reference. Marking is
 * deferred until result-model closes, when every collected id is looked up in its context on the
 * parent SimulationModel.
 */
package se.belbezo.ecolego.io.readers.simulationmodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.util.CacheUtil;

/**
 * Handler for the {@link ResultModel} XML data.
 */
public class ResultModelXMLHandler extends BasicXMLHandler<SimulationModel> {

    private ResultModel model;
    private OutputReference ref;
    /**
     * Output ids gathered so far, grouped by the context reference they belong to.
     */
    private Map<ContextReference, Set<String>> ids;

    @Override
    public void init(SimulationModel aObject) {
        model = aObject.getResultModel();
        ids = new HashMap<ContextReference, Set<String>>();
        ref = null;
        super.init(aObject);
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) {
        if (qName.equals("output-reference")) {
            // The reference is read from attributes here; if that gives null, the end tag falls
            // back to the element text.
            ref = PersistenceUtil.readOutputReference(attrs);
        }
    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
        super.endElement(namespaceURI, sName, qName);
        if (qName.equals("output-reference")) {
            if (ref == null) {
                // A text-only reference gets a ContextReference with both parts null.
                ref = OutputReference.create(new ContextReference(null, null), getLastChars());
            }
            CacheUtil.addToSetCache(ref.getContextId(), ref.getOutputId(), ids);
            ref = null;
        } else if (qName.equals("result-model")) {
            SimulationModel simModel = model.getParent();
            // The loop variable shadows the ref field; each context is fetched once and all of its
            // recorded ids are published in turn.
            for (ContextReference ref : ids.keySet()) {
                SimulationContext ctx = simModel.getContext(ref);
                for (String id : ids.get(ref)) {
                    ctx.getOutputInfo(id).setPublished(true);
                }
            }
            model = null;
        }
        clearLastChars();
    }
}
