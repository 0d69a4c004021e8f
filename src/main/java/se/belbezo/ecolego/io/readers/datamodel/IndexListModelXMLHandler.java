/*
 * Rebuilds the data model's index lists from SAX events, one index-list element at a time. init
 * binds the handler to the model's index list model and empties the material and scenario built-in
 * lists. startElement then picks or creates the list being read and keeps it in currentIndexList.
 * Each index element becomes the handler's current object until its end tag adds it to that list.
 * Mapping, sub-set and map elements act directly on currentIndexList, so they must come after an
 * index-list start tag, and once the index-list-model end tag is seen every later element is
 * ignored.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class IndexListModelXMLHandler extends DataObjectXMLHandler<DataModel> {

    private DataObjectFactory factory;
    private EcolegoIndexListModel indexListModel;
    /**
     * List that receives index, mapping, sub-set and map elements; it is null until the first
     * index-list start tag without a type attribute.
     */
    private EcolegoIndexList currentIndexList;

    @Override
    public void init(DataModel dataModel) {
        this.indexListModel = dataModel.getIndexListModel();
        
        // Only these two built-in lists are emptied, so indexes read from the file replace their
        // contents instead of being appended to entries already there.
        indexListModel.getAllMaterialIndexList().clear();
        indexListModel.getAllScenariosIndexList().clear();
        
        this.factory = dataModel.getFactory();
        currentIndexList = null;

        this.annotationFactory = dataModel.getAnnotationModel();
        super.init(dataModel);
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {
        // The root element needs no handling, and a null model means its end tag has already
        // passed, so later elements are skipped.
        if (!qName.equals("index-list-model") && indexListModel != null) {
            if (qName.equals("index-list")) {
                String name = attrs.getValue("name");
                String type = attrs.getValue("type");
                // An index-list that carries a type attribute is skipped here, leaving
                // currentIndexList and the current object as they were.
                if (type == null) {
                    // Special names map to the model's built-in index lists
                    if ("Materials".equals(name) || "All_Materials".equals(name) || "All_Species".equals(name)) {
                        currentIndexList = indexListModel.getAllMaterialIndexList();
                    } else if ("Transfers".equals(name)) {
                        currentIndexList = indexListModel.getAllTransfersIndexList();
                    } else if ("Compartments".equals(name)) {
                        currentIndexList = indexListModel.getAllCompartmentsIndexList();
                    } else if ("Elements".equals(name)) {
                        currentIndexList = indexListModel.getAllElementsIndexList();
                    } else if ("Radionuclides".equals(name)) {
                        currentIndexList = indexListModel.getAllRadionuclidesIndexList();
                    } else if ("Scenarios".equals(name)) {
                        currentIndexList = indexListModel.getAllScenariosIndexList();
                    } else {
                        // Any other name gets a new list from the factory; it joins the model only
                        // when its end tag is reached.
                        this.currentIndexList = factory.createIndexList(name);
                    }
                    setObject(currentIndexList);
                }
            } else if (qName.equals("index")) {
                String name = attrs.getValue("name");
                String enabledAttr = attrs.getValue("enabled");
                boolean enabled = true;
                if (enabledAttr != null) {
                    // parseBoolean gives true only for "true" in any case, so enabled="yes" yields
                    // false, while a missing attribute keeps the default true.
                    enabled = Boolean.parseBoolean(enabledAttr);
                }
                DefaultIndex index = factory.createIndex(name);
                index.setEnabled(enabled);                
                setObject(index);
            } else if (qName.equals("mapping")) {
                EcolegoIndexList to = indexListModel.getById(attrs.getValue("to"));
                currentIndexList.createMapping(to);
            } else if (qName.equals("sub-set")) {
                EcolegoIndexList of = indexListModel.getById(attrs.getValue("of"));
                currentIndexList.createSubSet(of, false);
            } else if (qName.equals("map")) {
                IIndex from = currentIndexList.getById(attrs.getValue("from"));
                // The target index is looked up in the nuclide index list of the mapping made by
                // an earlier mapping element, so map must follow mapping inside the same list.
                IIndex to = currentIndexList.getMapping().getNuclideIndexList().getById(attrs.getValue("to"));
                // Arguments are passed target first, the reverse of the from/to attribute order.
                currentIndexList.putMapping(to, from);
            } else {
                super.startElement(namespaceURI, lName, qName, attrs);
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
        // The base handler sees the end tag first, while the current object is still set.
        super.endElement(namespaceURI, sName, qName);
        try {
            if (getObject() != null) {
                if (qName.equals("index-list")) {
                    String name = getObject().getName();
                    // Don't add one ... they are already added
                    if (!name.equals("Materials") && !name.equals("Transfers") && !name.equals("Compartments")
                                    && !name.equals("Radionuclides") && !name.equals("Elements")
                                    && !name.equals("Scenarios") && !name.equals("All_Species")) {
                        // Built-in lists already belong to the model, so only lists created by the
                        // factory in startElement are added here.
                        indexListModel.add(currentIndexList);
                    }
                    setObject(null);
                } else if (qName.equals("index")) {
                    currentIndexList.add((IIndex) getObject());
                    // Restoring the list as current object lets the following elements inside the
                    // index-list apply to the list again.
                    setObject(currentIndexList);
                }
            } else if (indexListModel != null && qName.equals("index-list-model")) {
                indexListModel = null;
            }

        } catch (AlreadyExistsException sme) {
            // The failure is logged and reading carries on with the next element.
            Resources.log("Failed to read", sme);
            sme.printStackTrace();
        }

        // NOTE MUST BE LAST!
        clearLastChars();

    }

}
