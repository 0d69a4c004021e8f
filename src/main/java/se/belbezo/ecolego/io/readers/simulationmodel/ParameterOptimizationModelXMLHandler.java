/*
 * Reads the parameter-optimization section of a simulation model document into the model's
 * ParameterOptimizationModel as SAX events arrive. Each input-constraints, output-constraints or
 * optimization-results start tag opens a fresh list. Each optimization-constraint start tag
 * creates a constraint of the kind named by its type attribute; child end tags fill it in, and its
 * own end tag appends it to the open list. When a group closes, its list goes to the matching
 * setter on the model. References are resolved through the data model's finder taken in init, so
 * init must run before any element is handled.
 */
package se.belbezo.ecolego.io.readers.simulationmodel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.simulation.model.Constraint;
import se.belbezo.ecolego.simulation.model.InputConstraint;
import se.belbezo.ecolego.simulation.model.OutputConstraint;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationModel;
import se.belbezo.ecolego.simulation.model.ResultConstraint;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;

/**
 * Handler for the {@link ParameterOptimizationModel} XML data.
 */
public class ParameterOptimizationModelXMLHandler extends BasicXMLHandler<SimulationModel> {

    private ParameterOptimizationModel model;
    private List constraints;
    private DataObjectFinder finder;
    /**
     * Constraint being filled between an optimization-constraint start and end tag; null outside
     * one.
     */
    private Constraint constraint;

    @Override
    public void init(SimulationModel aObject) {
        // The local variable shadows the field, which is why the field is assigned through
        // this.model.
        SimulationModel model = aObject;
        this.model = model.getParameterOptimizationModel();
        finder = model.getParent().getDataModel().getFinder();
        constraint = null;
        super.init(aObject);
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) {
        if (qName.equals("input-constraints")) {
            // A new list per group means the list handed to the model when the group ends is not
            // refilled by the next group.
            constraints = new ArrayList();
        } else if (qName.equals("output-constraints")) {
            constraints = new ArrayList();
        } else if (qName.equals("optimization-results")) {
            constraints = new ArrayList();
        } else if (qName.equals("optimization-constraint")) {
            // A missing or unrecognized type creates no constraint, so constraint stays null for
            // that element.
            String type = attrs.getValue("type");
            if ("input".equals(type)) {
                constraint = new InputConstraint();
            } else if ("output".equals(type)) {
                constraint = new OutputConstraint();
            } else if ("result".equals(type)) {
                constraint = new ResultConstraint();
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
        super.endElement(namespaceURI, sName, qName);
        if (qName.equals("reference")) {
            String text = getLastChars();
            // The reference element's text is looked up with the finder, and the result becomes
            // the constraint's input.
            InventoryReference ref = finder.getInventoryReference(text);
            constraint.setInput(ref);
        } else if (qName.equals("value")) {
            // value applies to any constraint kind, while upper and lower below cast to
            // InputConstraint and time-point casts to OutputConstraint.
            constraint.setValue(getLastDouble());
        } else if (qName.equals("upper")) {
            ((InputConstraint) constraint).setUB(getLastDouble());
        } else if (qName.equals("lower")) {
            ((InputConstraint) constraint).setLB(getLastDouble());
        } else if (qName.equals("time-point")) {
            ((OutputConstraint) constraint).setTimePoint(getLastDouble());
        } else if (qName.equals("optimization-constraint")) {
            // Resetting to null marks that no constraint is open until the next
            // optimization-constraint start tag.
            constraints.add(constraint);
            constraint = null;
        } else if (qName.equals("input-constraints")) {
            model.setInputConstraints(constraints);
        } else if (qName.equals("output-constraints")) {
            model.setOutputConstraints(constraints);
        } else if (qName.equals("optimization-results")) {
            model.setResults(constraints);
        } else if (qName.equals("parameter-optimization")) {
            constraints = null;
        }
        // Clearing after every end tag keeps one element's text from leaking into the next
        // element's getLastChars or getLastDouble.
        clearLastChars();
    }
}
