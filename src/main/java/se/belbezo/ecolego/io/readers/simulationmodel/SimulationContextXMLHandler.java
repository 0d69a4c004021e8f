/*
 * Rebuilds simulation contexts and their stored results metadata from the simulation-context
 * section of a model document. A simulation-context start tag finds or creates the context; nested
 * simulation-info elements fill a SimulationInfo that is attached when that element closes. Each
 * output-info element builds an OutputInfo, with its index lists, units, flags and descriptive
 * fields, which is stored in the context when it closes. Index lists come either from the
 * output-info's index-lists attribute, naming lists added earlier, or from an older layout where
 * nested index-list elements are collected per output. Per-element state lives in fields between
 * start and end tags, so elements must nest as this handler expects.
 */
package se.belbezo.ecolego.io.readers.simulationmodel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationInfo;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.ESamplingType;

public class SimulationContextXMLHandler extends BasicXMLHandler<SimulationModel> {

    /**
     * SimulationInfo under construction between the simulation-info start and end tags.
     */
    private SimulationInfo simulationInfo;

    private SimulationModel model;

    private SimulationContext context;

    /**
     * OutputInfo under construction between the output-info start and end tags; field elements
     * such as published write into it.
     */
    private OutputInfo info;

    /**
     * Unit from a plain unit element, applied to all elements of the output only through the older
     * index-list layout.
     */
    private IUnit legacyUnit;
    private BitSet probabilisticFlags;
    /**
     * Names read for the index list being parsed; cleared after each list so the next one starts
     * empty.
     */
    private List<String> currentIndexNames;

    /**
     * Name attribute of the current index-list; null marks an unnamed list.
     */
    private String currentIndexListName;
    /**
     * Index names the next output-unit applies to, set when output-unit starts and used when it
     * ends.
     */
    private String[] unitIndices;

    /**
     * Non-null only while reading an output-info that had no index-lists attribute; collects the
     * lists given by its nested index-list elements.
     */
    private List<OutputIndexList> legacyIndexLists;
    /**
     * Unnamed lists already added to the context, keyed by their names' toString, so that equal
     * content maps to one list.
     */
    private Map<String, OutputIndexList> anonymousIndexLists;

    /**
     * Output id to the input ids recorded for it, handed to the SimulationInfo when the mapping
     * element closes.
     */
    Map<String, List<String>> inputForOutputMapping;
    private ArrayList<String> inputsForOutput;
    List<String> inputIds;

    /**
     * Maps and the index-name buffer that span the whole section are created anew here, so each
     * init starts without entries from a previous parse.
     */
    @Override
    public void init(SimulationModel aObject) {
        model = aObject;
        info = null;
        legacyIndexLists = null;
        currentIndexNames = new ArrayList<String>();
        inputForOutputMapping = new HashMap<String, List<String>>();
        anonymousIndexLists = new HashMap<String, OutputIndexList>();
        super.init(aObject);
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) {
        if (qName.equals("simulation-context")) {
            String guidString = attrs.getValue("guid");
            GUID guid = guidString != null ? GUID.create(guidString) : null;
            String scenario = attrs.getValue("scenario");
            String archiveAttribute = attrs.getValue("archive");
            // The archive flag depends on the attribute being present, not on its value:
            // archive="false" still gives true.
            boolean archive = archiveAttribute != null;
            // An existing context with the same scenario and guid is reused; only when none is
            // found is one created.
            context = model.getContext(scenario, guid);
            if (context == null) {
                try {
                    context = model.createContext(scenario, guid, archive);
                } catch (RepositoryException e) {
                    // RepositoryException is checked, and this override declares no checked
                    // exceptions, so it is wrapped.
                    throw new IllegalStateException(e);
                }
            }
        } else if (qName.equals("simulation-info")) {
            simulationInfo = new SimulationInfo();
        } else if (qName.equals("simulation-inputs")) {
            // The list must exist before nested simulation-input end tags append to it.
            simulationInfo.setProbablisticInputIds(new ArrayList<String>());
        } else if (qName.equals("output-info")) {
            String id = attrs.getValue("id");
            String guidString = attrs.getValue("guid");
            GUID guid = guidString != null ? GUID.create(guidString) : null;
            String typeString = attrs.getValue("type");
            // valueOf requires the exact constant name and throws IllegalArgumentException for any
            // other text.
            ESimulationStage type = typeString != null ? ESimulationStage.valueOf(typeString) : null;
            info = new OutputInfo(guid, id);
            info.setType(type);

            String indexLists = attrs.getValue("index-lists");
            // Three cases: absent attribute switches to the older layout and collects nested
            // lists; an empty value sets no index lists; otherwise, for example "a,b", each
            // comma-separated name is looked up in the context, giving two lists.
            if (indexLists != null) {
                if (indexLists.length() != 0) {
                    String[] names = indexLists.split(",");
                    OutputIndexList[] lists = new OutputIndexList[names.length];
                    for (int i = 0; i < lists.length; i++) {
                        lists[i] = context.getIndexList(names[i]);
                    }
                    info.setIndexNames(lists);
                }
            } else {
                legacyIndexLists = new ArrayList<OutputIndexList>();
            }
        } else if (qName.equals("output-unit")) {
            String indices = attrs.getValue("indices");
            // An indices attribute is parsed directly into names; otherwise index-1 and index-2
            // hold positions into the output's index lists.
            if (indices != null) {
                unitIndices = StringUtil.parseArray(indices);
            } else {
                switch (info.getDimension()) {
                case 1: {
                    unitIndices = new String[1];
                    String first = attrs.getValue("index-1");
                    if (first != null) {
                        // For example index-1="2" selects the third name of the output's first
                        // index list; a missing attribute leaves that slot null.
                        unitIndices[0] = info.getIndexNames(0).get(Integer.parseInt(first));
                    }
                    break;
                }
                case 2: {
                    unitIndices = new String[2];
                    String first = attrs.getValue("index-1");
                    String second = attrs.getValue("index-2");
                    if (first != null) {
                        unitIndices[0] = info.getIndexNames(0).get(Integer.parseInt(first));
                    }
                    if (second != null) {
                        unitIndices[1] = info.getIndexNames(1).get(Integer.parseInt(second));
                    }
                    break;
                }
                default:
                    // Outputs of any dimension other than 1 or 2 without an indices attribute get
                    // no unit indices.
                    unitIndices = new String[0];
                    break;
                }
            }
        } else if (qName.equals("simulation-output")) {
            // The same list object goes into the map, so inputs added later at each
            // simulation-input-for-output end appear under this output id.
            inputsForOutput = new ArrayList<String>();
            String id = attrs.getValue("id");
            inputForOutputMapping.put(id, inputsForOutput);
        } else if (qName.equals("index-list")) {
            currentIndexListName = attrs.getValue("name");
        }

    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
        super.endElement(namespaceURI, sName, qName);
        if (qName.equals("simulation-info-type")) {
            String type = getLastChars();
            try {
                // The type text is first tried as an enum constant name; on any failure the older
                // display labels are matched, and other text leaves the type unset.
                simulationInfo.setSimulationType(SimulationSettings.SimulationType.valueOf(type));
            } catch (Exception e) {
                if ("Deterministic".equals(type)) {
                    simulationInfo.setSimulationType(SimulationSettings.SimulationType.DETERMINISTIC);
                } else if ("Probabilistic".equals(type)) {
                    simulationInfo.setSimulationType(SimulationSettings.SimulationType.PROBABILISTIC);
                } else if ("Sensitivity Analysis".equals(type)) {
                    simulationInfo.setSimulationType(SimulationSettings.SimulationType.SENSITIVITY_ANALYSIS);
                }

            }
        } else if (qName.equals("simulation-name")) {
            simulationInfo.setName(getLastChars());
        } else if (qName.equals("simulation-info-method")) {
            simulationInfo.setMethod(getLastChars());
        } else if (qName.equals("start-time")) {
            simulationInfo.setStartTime(getLastDouble());
        } else if (qName.equals("end-time")) {
            simulationInfo.setEndTime(getLastDouble());
        } else if (qName.equals("time-unit")) {
            simulationInfo.setTimeUnit(getLastUnit());
        } else if (qName.equals("batch-mode")) {
            simulationInfo.setBatchMode(getLastBoolean());
        } else if (qName.equals("use-cache")) {
            simulationInfo.setCacheMode(getLastBoolean());
        } else if (qName.equals("use-internal-cache")) {
            simulationInfo.setInternalCacheMode(getLastBoolean());
        } else if (qName.equals("java-solver")) {
            String key = getLastChars();
            simulationInfo.setSolver(SolverSettingPage.getSolverInfo(key));
        } else if (qName.equals("abs-error-tolerance")) {
            simulationInfo.setAbsTol(getLastDouble());
        } else if (qName.equals("rel-error-tolerance")) {
            simulationInfo.setRelTol(getLastDouble());
        } else if (qName.equals("simulation-total-time")) {
            simulationInfo.setTotalSimulationTime(getLastLong());
        } else if (qName.equals("simulation-info-n")) {
            simulationInfo.setN(getLastInteger());
        } else if (qName.equals("simulation-info-p")) {
            simulationInfo.setP(getLastInteger());
        } else if (qName.equals("simulation-info-seed")) {
            simulationInfo.setSeed(getLastLong());
        } else if (qName.equals("simulation-info-sampling-type")) {
            simulationInfo.setS(ESamplingType.valueOf(getLastChars()));
        } else if (qName.equals("simulation-info-order")) {
            simulationInfo.setOrder(getLastInteger());
        } else if (qName.equals("simulation-info-mi")) {
            simulationInfo.setMi(getLastInteger());
        } else if (qName.equals("simulation-info-nr")) {
            simulationInfo.setNr(getLastInteger());
        } else if (qName.equals("simulation-info-r")) {
            simulationInfo.setR(getLastInteger());
        } else if (qName.equals("simulation-info-k")) {
            simulationInfo.setK(getLastInteger());
        } else if (qName.equals("simulation-info-percentage")) {
            simulationInfo.setPercentage(getLastDouble());
        } else if (qName.equals("simulation-info-evaluations")) {
            simulationInfo.setEvaluations(getLastInteger());
        } else if (qName.equals("simulation-input")) {
            simulationInfo.getProbablisticInputIds().add(getLastChars());
        } else if (qName.equals("simulation-use-dates")) {
            simulationInfo.setUseDates(getLastBoolean());
        } else if (qName.equals("simulation-parameter-groups")) {
            int[] grps = StringUtil.parseIntegerList(getLastChars());
            // A null or empty result is stored as null rather than as an empty array; group names
            // below follow the same rule.
            if (grps != null && grps.length > 0) {
                simulationInfo.setGrps(grps);
            } else {
                simulationInfo.setGrps(null);
            }
        } else if (qName.equals("simulation-parameter-groupnames")) {
            List<String> res = StringUtil.parseList(getLastChars());
            if (res != null && res.size() > 0) {
                simulationInfo.setGroupNames(res.toArray(new String[0]));
            } else {
                simulationInfo.setGroupNames(null);
            }
        } else if (qName.equals("probabilistic-flags")) {
            String chars = getLastChars();
            // Held until output-info closes, when it is attached to the output.
            probabilisticFlags = StringUtil.parseBitSet(chars);
        } else if (qName.equals("time-dependent")) {
            info.setTimeDependent(getLastBoolean());
        } else if (qName.equals("published")) {
            info.setPublished(getLastBoolean());
        } else if (qName.equals("full-name")) {
            info.setFullName(getLastChars());
        } else if (qName.equals("block-type")) {
            info.setBlockType(getLastChars());
        } else if (qName.equals("sub-system")) {
            info.setSubSystem(getLastBoolean());
        } else if (qName.equals("index") || qName.equals("index-name")) {
            // Both element names add one name to the list currently being read.
            currentIndexNames.add(getLastChars());
        } else if (qName.equals("index-list") || qName.equals("index-names")) {
            // Unnamed lists get numbers in order of first appearance: contents [a, b], [c], [a, b]
            // give lists "1" and "2", and the third reuses "1", so the collected lists are 1, 2,
            // 1. This branch requires legacyIndexLists to be non-null.
            if (currentIndexListName == null) {
                // Unnamed lists with the same content share one numbered list
                String toString = currentIndexNames.toString();
                OutputIndexList list = anonymousIndexLists.get(toString);
                if (list == null) {
                    list = context.addIndexList("" + (anonymousIndexLists.size() + 1), currentIndexNames);
                    anonymousIndexLists.put(toString, list);
                }
                legacyIndexLists.add(list);
            } else {
                // Named lists are added to the context only; output-info elements refer to them
                // later by name through their index-lists attribute.
                context.addIndexList(currentIndexListName, currentIndexNames);
            }
            currentIndexListName = null;
            currentIndexNames.clear();
        } else if (qName.equals("index-lists")) {
            // Setting null afterwards means the output-info end step below does not set the lists
            // a second time.
            if (legacyIndexLists != null) {
                OutputIndexList[] lists = legacyIndexLists.toArray(new OutputIndexList[legacyIndexLists.size()]);
                info.setIndexNames(lists);
            }
            legacyIndexLists = null;
        } else if (qName.equals("unit")) {
            legacyUnit = getLastUnit();
        } else if (qName.equals("output-unit")) {
            // The unit applies to the indices taken from this element's start tag.
            info.setUnit(getLastUnit(), unitIndices);
        } else if (qName.equals("output-info")) {
            // Only when a plain unit and still-open older lists are both present are the lists set
            // and that unit applied to the whole output.
            if (legacyUnit != null && legacyIndexLists != null) {
                OutputIndexList[] names = legacyIndexLists.toArray(new OutputIndexList[legacyIndexLists.size()]);
                info.setIndexNames(names);
                SimulationUtil.setUnitForAll(info, legacyUnit);
                legacyIndexLists = null;
            }
            // Flags may be null when the output had no probabilistic-flags element; the per-output
            // fields are then reset so they do not carry into the next output-info.
            info.setProbabilisticFlags(probabilisticFlags);
            context.putInfo(info);
            info = null;
            probabilisticFlags = null;
            legacyUnit = null;
        } else if (qName.equals("simulation-input-for-output")) {
            String input = getLastChars();
            inputsForOutput.add(input);
        } else if (qName.equals("simulation-output-to-input-mapping")) {
            // The whole map, holding every output read so far, becomes the info's input-to-output
            // mapping.
            simulationInfo.setParameterToOutputMapping(inputForOutputMapping);
            inputsForOutput = null;
        } else if (qName.equals("simulation-info")) {
            // Attached only at the end tag, after all of its nested fields have been read.
            context.setSimulationInfo(simulationInfo);
            simulationInfo = null;
        } else if (qName.equals("simulation-context")) {
            context = null;
        }
        // Clearing after every end tag keeps one element's text out of the next value read.
        clearLastChars();

    }
}
