/*
 * Reads materials, species and nuclides into the data model's material model. A material, species
 * or nuclide start tag creates the object through the factory and makes it the handler's current
 * object. The nuclide property elements then fill it from their text as each closes, and the
 * object's own end tag adds it to the model and clears it. After the material-model or
 * species-model end tag the model reference is dropped.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class MaterialXMLHandler extends DataObjectXMLHandler<DataModel> {

    private MaterialModel materialModel;
    private DataObjectFactory factory;

    @Override
    public void init(DataModel dataModel) {
        this.materialModel = dataModel.getMaterialModel();
        this.factory = dataModel.getFactory();
        
        this.annotationFactory = dataModel.getAnnotationModel();
        super.init(dataModel);
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {
        // Material and species elements both produce a material; only nuclide elements yield an
        // object that the nuclide property tags can fill.
        if (qName.equals("material") || qName.equals("species")) {
            String name = attrs.getValue("name");
            setObject(factory.createMaterial(name));
        } else if (qName.equals("nuclide")) {
            String name = attrs.getValue("name");
            setObject(factory.createNuclide(name));
        } else {
            super.startElement(namespaceURI, lName, qName, attrs);
        }
    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
        super.endElement(namespaceURI, sName, qName);
        try {
            if (getObject() != null) {
                // Each property tag casts the current object to INuclide, so these tags belong
                // only inside a nuclide element; number text goes through Double.parseDouble or
                // Integer.parseInt, whose NumberFormatException is not caught here and propagates
                // out of endElement.
                if (qName.equals("half-life-unit")) {
                    ((INuclide) getObject()).setHalflifeUnit(UnitFactory.getUnit(getLastChars()));
                } else if (qName.equals("half-life")) {
                    ((INuclide) getObject()).setHalfLife(Double.parseDouble(getLastChars()));
                } else if (qName.equals("z")) {
                    ((INuclide) getObject()).setAtomicNumber(Integer.parseInt(getLastChars()));
                } else if (qName.equals("a")) {
                    ((INuclide) getObject()).setMassNumber(Integer.parseInt(getLastChars()));
                } else if (qName.equals("iza")) {
                    ((INuclide) getObject()).setIZA(Integer.parseInt(getLastChars()));
                } else if (qName.equals("material") || qName.equals("species") || qName.equals("nuclide")) {
                    // Adding happens only at the end tag, after all property elements inside the
                    // object have been applied.
                    materialModel.add(getObject());
                    setObject(null);
                }
            } else if (qName.equals("material-model") || qName.equals("species-model")) {
                // Reached only when no object is open.
                materialModel = null;
            }

        } catch (AlreadyExistsException sme) {
            Resources.log("Failed to read", sme);
            sme.printStackTrace();
        }

        // NOTE MUST BE LAST!
        clearLastChars();

    }

    @Override
    public IMaterial getObject() {
        // Narrows the base handler's current object to IMaterial; any other object type here
        // throws ClassCastException.
        return (IMaterial) super.getObject();
    }

}
