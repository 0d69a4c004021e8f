/*
 * Fills a ProbabilisticSettings object from XML: simulation count, seed, sampling method, the
 * correlation switch, selected parameters and pairwise parameter correlations. Parameters are
 * resolved to InventoryReference objects through the data model's finder. The first and second
 * start tags each remember one reference, and every correlation tag records its value for the pair
 * held at that moment. Selected parameters accumulate in a list handed to the settings when
 * probabilistic-parameters closes. The probabilistic-settings end tag detaches the settings so
 * that later end tags change nothing.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.ParameterCorrelationMatrix;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class ProbabilisticSettingsXMLHandler extends BasicXMLHandler<DataModel> {

    private ProbabilisticSettings settings;
    private DataObjectFinder finder;

    /**
     * Latest references from the first and second start tags; each correlation uses whatever pair
     * these hold when it is read.
     */
    private InventoryReference first;
    private InventoryReference second;
    /**
     * Collects selected parameters until the probabilistic-parameters end tag passes the list to
     * the settings and drops it.
     */
    private List<InventoryReference> parameters;

    /**
     * Initialise with {@link DataModel}.
     * 
     * @param dataModel the {@link DataModel}
     */
    @Override
    public void init(DataModel dataModel) {
        // Targets the data model's own probabilistic settings.
        init(dataModel, dataModel.getProbabilisticSettings());
    }

    /**
     * Initialise with other {@link ProbabilisticSettings}.
     * 
     * @param dataModel the {@link DataModel}
     * @param settings the {@link ProbabilisticSettings}
     */
    public void init(DataModel dataModel, ProbabilisticSettings settings) {
        // This overload lets a caller point the same handler at another settings object, as the
        // scenario filter does per scenario; each call starts a fresh parameter list.
        this.settings = settings;
        this.parameters = new ArrayList<InventoryReference>();
        this.finder = dataModel.getFinder();
        super.init(dataModel);
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) {
        if (qName.equals("probabilistic-parameters")) {

        } else if (qName.equals("first")) {
            String id = attrs.getValue("id");
            String index = attrs.getValue("index");
            if(index != null) {
                // With an index, the lookup id is the id and index joined by a dot: id "K" with
                // index "2" looks up "K.2".
                id = id + "." + index;
            }
            first = finder.getInventoryReference(id);
        } else if (qName.equals("second")) {
            String id = attrs.getValue("id");
            String index = attrs.getValue("index");
            if(index != null) {
                id = id + "." + index;
            }            
            second = finder.getInventoryReference(id);
        } else if (qName.equals("correlation")) {
            Double value = Double.valueOf(attrs.getValue("value"));
            ParameterCorrelationMatrix matrix = settings.getCorrelationMatrix();
            // Uses first and second as last set, so they must precede the correlation; otherwise
            // they are null or still hold the pair from an earlier correlation.
            matrix.addCorrelation(value, first, second);
        }

    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) {

        try {
            // Once the probabilistic-settings end tag has cleared the settings, every later end
            // tag is ignored.
            if (settings != null) {
                if (qName.equals("no-simulations")) {
                    // Integer.valueOf throws NumberFormatException on non-numeric text; it is
                    // caught below, logged, and the count is left unchanged.
                    settings.setNumberOfSimulations(Integer.valueOf(getLastChars()));
                } else if (qName.equals("seed")) {
                    settings.putSetting("seed", Integer.valueOf(getLastChars()));
                }
                else if(qName.equals("sampling")) {
                    settings.putSetting("sampling", getLastChars());
                }
                else if (qName.equals("correlation-enabled")) {
                    // Boolean.valueOf gives true only for "true" in any case; any other text gives
                    // false.
                    settings.putSetting("correlation-enabled", Boolean.valueOf(getLastChars()));
                } 
                else if (qName.equals("selected-parameter")) {

                    String id = getLastChars();
                    InventoryReference ref = finder.getInventoryReference(id);
                    parameters.add(ref);
                } else if (qName.equals("probabilistic-parameters")) {

                    // The accumulated list goes to the settings once the enclosing element closes.
                    settings.setSelectedParameters(parameters);
                    parameters = null;
                } else if (qName.equals("probabilistic-settings")) {
                    // End of probabilistic settings
                    // Ready for next imported probabilistic settings
                    settings = null;
                }
            }

        } catch (Exception sme) {
            // Any exception, including number parsing failures, is logged and reading continues
            // with the next element.
            Resources.log("Failed to read", sme);
            sme.printStackTrace();
        }

        // NOTE MUST BE LAST!
        clearLastChars();

    }

}
