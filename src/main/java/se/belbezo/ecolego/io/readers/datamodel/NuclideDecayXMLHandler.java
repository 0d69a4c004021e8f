/*
 * Reads parent-daughter decay pairs into the data model's nuclide decay model. Each decay-pair
 * start tag resolves both nuclides by name in the material model, builds the pair through the
 * factory and keeps it as the current object until its end tag adds it to the decay model.
 * Nuclides are looked up, not created, so the material model must already hold them when this
 * handler runs. Other elements inside a pair go to the base handler.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class NuclideDecayXMLHandler extends DataObjectXMLHandler<DataModel> {

    private DataObjectFactory factory;
    private MaterialModel materialModel;
    private NuclideDecayModel nuclideDecayModel;

    @Override
    public void init(DataModel dataModel) {
        this.nuclideDecayModel = dataModel.getNuclideDecayModel();
        this.materialModel = dataModel.getMaterialModel();
        this.factory = dataModel.getFactory();
        this.annotationFactory = dataModel.getAnnotationModel();
        super.init(dataModel);
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {
        // The root element is neither handled nor passed to the base handler.
        if (!qName.equals("nuclide-decay-model")) {
            if (qName.equals("decay-pair")) {
                String parentName = attrs.getValue("parent");
                String daughterName = attrs.getValue("daughter");
                // Each lookup result is cast to DefaultNuclide, so a name that resolves to any
                // other type throws ClassCastException.
                DefaultNuclide parent = (DefaultNuclide) materialModel.getByName(parentName);
                DefaultNuclide daughter = (DefaultNuclide) materialModel.getByName(daughterName);
                // A missing rate attribute makes parseDouble throw NullPointerException and
                // malformed text throws NumberFormatException; neither is caught here. The type
                // attribute is passed on as read, including null.
                double rate = Double.parseDouble(attrs.getValue("rate"));
                String type = attrs.getValue("type");
                setObject(factory.createNuclideDecayPair(parent, daughter, rate, type));
            } else {
                super.startElement(namespaceURI, lName, qName, attrs);
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {

        super.endElement(namespaceURI, sName, qName);
        try {
            if (getObject() != null) {
                if (qName.equals("decay-pair")) {
                    // The pair reaches the model only after any nested elements have been handled
                    // by the base handler.
                    nuclideDecayModel.add(getObject());
                    setObject(null);
                }
            } else if (qName.equals("nuclide-decay-model")) {
                // Reached only when no pair is open, marking the end of the decay model section.
                nuclideDecayModel = null;
            }

        } catch (AlreadyExistsException sme) {
            Resources.log("Failed to read", sme);
            sme.printStackTrace();
        }

        // NOTE MUST BE LAST!
        clearLastChars();

    }

    @Override
    public NuclideDecayPair getObject() {
        return (NuclideDecayPair) super.getObject();
    }

}
