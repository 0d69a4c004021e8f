/*
 * Reads the block part of a saved model from a SAX stream and rebuilds its blocks, connections and
 * entries in the data model's block model. startElement creates the block or connection named by
 * an element's type attribute and makes it the current object, and an "entry" element makes one of
 * its value entries current. endElement then writes each nested element's collected text into that
 * object or entry. When a component, connection, parameter or sub-system-block element closes, the
 * object is added to the block model. At the end of "block-model", general-variable references
 * collected on the way are resolved, since their targets may appear later in the file.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.GeometricTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.IncrementingLinearTimeSeries;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IPropertyObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.valuecontainer.IValueContainer;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;

/**
 * Holds one current block (getObject) and at most one current entry at a time, all in instance
 * fields, so a block element nested inside another block element would replace the outer one as
 * the current object.
 */
public class BlockXMLHandler extends DataObjectXMLHandler<DataModel> {

    /**
     * Model that finished blocks are added to; its parent supplies the root sub-system and the
     * probabilistic settings.
     */
    private BlockModel blockModel;
    /**
     * Font built from the attributes of a "font" start tag; it is applied to the block and reset
     * to null when that element ends.
     */
    private Font font;
    /**
     * Entry of the current block that value elements write into; set when an "entry" element
     * starts and set back to null when it ends.
     */
    private ValueContainerEntry entry;
    /**
     * Time points from "lookup-table-time-points", kept until "lookup-table-values" pairs them
     * with values; cleared when the block element ends, so time points never carry over to the
     * next block.
     */
    private List<Double> lookupTableTimeSeries;
    /**
     * Selected-object GUID per general variable from old files, resolved only at the end of
     * "block-model", when every block has been read.
     */
    private Map<GeneralVariable, GUID> fixForOldGeneralVariables;
    /**
     * Available-object GUIDs per general variable from old files, collected per variable and
     * resolved at the end of "block-model".
     */
    private Map<GeneralVariable, List<GUID>> fixForOldGeneralVariablesAvailable;
    /**
     * Available-object ids per general variable, resolved by id at the end of "block-model" like
     * the GUID maps above.
     */
    private Map<GeneralVariable, List<String>> generalVariablesAvailable;
    /**
     * Index values of the current entry, worked out from its "index" attribute; also used by "pa"
     * to say which element of a parameter is selected.
     */
    private Object[] indices;
    /**
     * Result link created by a "link" element of type "result"; "output-reference" fills it in and
     * the end of "link" attaches it to the current entry.
     */
    private ResultLink entryLink;
    /**
     * Time-series generator being read between the start and end of a "time-series" element; stays
     * null when the type attribute names no known generator.
     */
    private ITimeSeriesGenerator timeSeries;
    /**
     * List that the finished time series are appended to, until "time-series-list" ends and hands
     * it to the external model.
     */
    private TimeSeriesList timeSeriesList;
    /**
     * Argument metadata filled by the "argument-key", "argument-name" and "argument-description"
     * elements and added to the block when "argument" ends.
     */
    private FunctionParameterMetadata<Double> argument;

    /**
     * Resets all per-read state, so maps and a pending font from an earlier read cannot leak into
     * this one, and takes the block model and annotation model from the data model before handing
     * it to the base handler.
     */
    @Override
    public void init(DataModel dataModel) {
        this.blockModel = dataModel.getBlockModel();
        this.annotationFactory = dataModel.getAnnotationModel();
        this.fixForOldGeneralVariables = new HashMap<>();
        this.fixForOldGeneralVariablesAvailable = new HashMap<>();
        this.generalVariablesAvailable = new HashMap<>();
        this.font = null;

        super.init(dataModel);
    }

    /**
     * Returns the object that properties read now belong to, in priority order: an open comment
     * first, then the current entry, then the current block.
     */
    public IPropertyObject getCurrentPropertyObject() {
        if (this.comment != null) {
            return this.comment;
        }
        if (this.entry != null) {
            return this.entry;
        }
        return this.getObject();
    }

    @Override
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {

        // These three element names each start a new block; the type attribute picks the factory
        // method, and for sub-system-block and parameter elements the element name alone is
        // enough.
        if (qName.equals("component") || qName.equals("parameter") || qName.equals("sub-system-block")) {
            String name = attrs.getValue("name");
            String type = attrs.getValue("type");

            // Index lists are read for every block, even for types whose factory method takes
            // none; the result is null when the element has no "dimension" attribute.
            EcolegoIndexList[] indexLists = createIndexLists(attrs, this.getModel());

            // These first checks call equals on the literal, so they still work when the type
            // attribute is missing, as it can be for parameter and sub-system-block elements.
            if ("external".equals(type)) {
                this.setObject(this.getFactory().createExternalSubSystem(name));
            } else if ("group".equals(type)) {
                this.setObject(this.getFactory().createGroupSubSystem(name));
            } else if ("transport".equals(type)) {
                this.setObject(this.getFactory().createTransportSubSystem(name));
            } else if ("sub-system".equals(type) || qName.equals("sub-system-block")) {
                // A sub-system without a name is not created; the model's existing root sub-system
                // becomes the current object instead.
                if (name == null) {
                    // If the name is null we know that this is the root sub-system.
                    this.setObject(this.blockModel.getParent().getRootSubSystem());
                } else {
                    this.setObject(this.getFactory().createSubSystem(name));
                }
            } else if (qName.equals("parameter") || "parameter".equals(type)) {
                this.setObject(this.getFactory().createParameter(name, null, indexLists));
            } else if (type.equals("compartment")) {
                this.setObject(this.getFactory().createCompartment(name, null, indexLists));
            } else if (type.equals("expression")) {
                this.setObject(this.getFactory().createExpression(name, null, indexLists));
            } else if (type.equals("min-max")) {
                this.setObject(this.getFactory().createMinMax(name, null, indexLists));
            } else if (type.equals("running-mean")) {
                this.setObject(this.getFactory().createRunningMean(name, null, indexLists));
            } else if (type.equals("snapshot")) {
                this.setObject(this.getFactory().createSnapshot(name, null, indexLists));
            } else if (type.equals("delay")) {
                this.setObject(this.getFactory().createDelay(name, null, indexLists));
            } else if (type.equals("aggregate")) {
                this.setObject(this.getFactory().createAggregate(name, null, indexLists));
            } else if (type.equals("discrete-event")) {
                this.setObject(this.getFactory().createDiscreteEvent(name, null, indexLists));
            } else if (type.equals("source")) {
                this.setObject(this.getFactory().createSource(name, null));
            } else if (type.equals("sink")) {
                this.setObject(this.getFactory().createSource(name, null));
            } else if (type.equals("lookup-table")) {
                this.setObject(this.getFactory().createLookupTable(name, null, indexLists));
            } else if (type.equals("index-operation")) {
                this.setObject(this.getFactory().createIndexOperation(name, null, indexLists));
            } else if (type.equals("general-variable") || type.equals("select")) {
                this.setObject(this.getFactory().createGeneralVariable(name, null, indexLists));
            } else if (type.equals("transport-operation")) {
                this.setObject(this.getFactory().createTransportOperation(name, null, indexLists));
            } else if (type.equals("transport-begin")) {
                this.setObject(this.getFactory().createTransportBegin(name, null, indexLists));
            } else if (type.equals("transport-end")) {
                this.setObject(this.getFactory().createTransportEnd(name, null, indexLists));
            } else if (type.equals("transport-number")) {
                this.setObject(this.getFactory().createTransportNumber(name, null, indexLists));
            } else if (type.equals("transport-element-counter")) {
                this.setObject(this.getFactory().createTransportElementCounter(name, null));
            } else if (type.equals("model-input")) {
                this.setObject(this.getFactory().createModelInput(name, null));
            } else if (type.equals("model-output")) {
                this.setObject(this.getFactory().createModelOutput(name, null));
            } else if (type.equals("external-model")) {
                this.setObject(this.getFactory().createExternalModel(name, null));
            } else if (type.equals("external-model-result")) {
                this.setObject(this.getFactory().createExternalModelResult(name, null, indexLists));
            } else if (type.equals("post-processing")) {
                // Post-processing and constant blocks are both plain expressions; they differ only
                // in the evaluation mode set right after creation, AFTER here and BEFORE for
                // constants.
                this.setObject(this.getFactory().createExpression(name, null, indexLists));
                ((Expression) this.getObject()).setEvaluationMode(EEvaluationMode.AFTER);
            } else if (type.equals("constant")) {
                this.setObject(this.getFactory().createExpression(name, null, indexLists));
                ((Expression) this.getObject()).setEvaluationMode(EEvaluationMode.BEFORE);
            } else if (type.equals("recorder")) {
                // Need to check which type of recorder shall be used. This is done in the end element, quite hacky but
                // necessary since the type of recorder is determined by an element in the xml which comes after
                 // the creation of the recorder block.
                this.setObject(new RecorderPlaceholder(name, indexLists));
            }
        } else if (qName.equals("post-processing-function")) {
            // A "post-processing-function" element is read the same way as a component of type
            // "post-processing": an expression evaluated AFTER.
            String name = attrs.getValue("name");
            EcolegoIndexList[] indexLists = createIndexLists(attrs, this.getModel());

            this.setObject(this.getFactory().createExpression(name, null, indexLists));
            ((Expression) this.getObject()).setEvaluationMode(EEvaluationMode.AFTER);
        } else if (qName.equals("connection")) {
            // Source and target ids are looked up among the objects already read, so both
            // endpoints must appear earlier in the file; a missing attribute gives a null
            // endpoint.
            String name = attrs.getValue("name");
            String type = attrs.getValue("type");
            String sourceID = attrs.getValue("source");
            String targetID = attrs.getValue("target");
            IComponent source = sourceID != null ? (IComponent) this.getFinder().getById(sourceID) : null;
            IComponent target = targetID != null ? (IComponent) this.getFinder().getById(targetID) : null;

            // Both transfer types create the same Transfer with a default entry; they differ only
            // in the Boolean passed to that entry, false here and true for "transfer-coefficient".
            if (type.equals("transfer")) {
                Transfer t = this.getModel().getFactory().createTransfer(name, source, target);
                t.put(new TransferEntry(null, Boolean.valueOf(false)));
                this.setObject(t);
            } else if (type.equals("transfer-coefficient")) {
                Transfer t = this.getModel().getFactory().createTransfer(name, source, target);
                t.put(new TransferEntry(null, Boolean.valueOf(true)));
                this.setObject(t);
            } else if (type.equals("connector")) {
                this.setObject(this.getModel().getFactory().createConnector(name, source, target));
            } else if (type.equals("influence")) {
                this.setObject(this.getModel().getFactory().createInfluence(name, source, target));
            }
        } else if (qName.equals("entry") && this.getObject() != null) {
            // The "index" attribute is turned into index values for the block's own index lists,
            // and the entry stored at those indices becomes the current entry.
            String index = attrs.getValue("index");

            this.indices = this.getIndices(((EntryDataObject<?>) this.getObject()).getIndexLists(), index);
            this.entry = ((EntryDataObject<?>) this.getObject()).get(this.indices);

            // In some cases (change of calculation method, adding a material or adding a source/target ) the entry
            // might be missing in the serialized file. Then create a default entry.
            if (this.entry == null) {
                // The default entry is stored under the same indices so that the value elements
                // that follow have an entry to write into and the block keeps it.
                this.entry = ((EntryDataObject<?>) this.getObject()).createDefaultEntry();
                ((IValueContainer) this.getObject()).put(this.entry, this.indices);
            }
        } else if (qName.equals("font") && this.getObject() != null) {
            // The size attribute is required. A missing style gives Font.PLAIN.
            String name = attrs.getValue("name");
            // Integer.parseInt throws NumberFormatException when the size attribute is missing or
            // not a number.
            int size = Integer.parseInt(attrs.getValue("size"));
            String styleString = attrs.getValue("style");

            int style = Font.PLAIN;
            if (styleString != null) {
                // The style is the int constant of java.awt.Font, a bit set where PLAIN is 0, BOLD
                // 1 and ITALIC 2; for example "3" gives bold italic.
                style = Integer.parseInt(styleString);
            }
            // The font is only kept here; it is set on the block when the "font" element ends.
            this.font = new Font(name, style, size);
        } else if (qName.equals("interface-object")) {
            // The current object must be a model interface; each flag is set only when its
            // attribute is present, so a missing attribute leaves the interface object's default.
            GUID guid = GUID.create(attrs.getValue("guid"));
            ((IModelInterface) this.getObject()).addInterfaceObject(guid);

            String auto = attrs.getValue("allow-auto-connection");
            if (auto != null) {
                ((IModelInterface) this.getObject()).setAllowAutoConnections(guid, Boolean.parseBoolean(auto));
            }

            String multiple = attrs.getValue("allow-multiple-connections");
            if (multiple != null) {
                ((IModelInterface) this.getObject()).setAllowMultipleConnections(guid, Boolean.parseBoolean(multiple));
            }
        } else if (qName.equals("selected-object-guid")) {
            // For the old files with one selected general variable, where the available objects were not saved as guids
            // but the select-general-variable object was saved with a selected-object-guid.
            GUID guid = GUID.create(attrs.getValue("guid"));
            // Only recorded here; the GUID is resolved at the end of "block-model", because the
            // selected object may not have been read yet.
            this.fixForOldGeneralVariables.put((GeneralVariable) this.getObject(), guid);
        } else if (qName.equals("available-object-guid")) {
            GUID guid = GUID.create(attrs.getValue("guid"));
            // Each GUID is added to this variable's list, so several available-object-guid
            // elements for one variable all collect under it.
            CacheUtil.addToListCache((GeneralVariable) this.getObject(), guid, this.fixForOldGeneralVariablesAvailable);
        } else if (qName.equals("available-object")) {
            String id = attrs.getValue("id");
            // Ids are collected per variable in the same way and resolved with getById at the end
            // of "block-model".
            CacheUtil.addToListCache((GeneralVariable) this.getObject(), id, this.generalVariablesAvailable);
        } else if (qName.equals("model-connection")) {
            // Adds one source/target GUID pair to the current connector; a connector may get any
            // number of these.
            GUID source = GUID.create(attrs.getValue("source"));
            GUID target = GUID.create(attrs.getValue("target"));
            ((Connector) this.getObject()).addModelConnection(new Pair<GUID>(source, target));
        } else if (qName.equals("link")) {
            // Only links of type "result" create a new link; any other type leaves entryLink as it
            // was.
            String linkType = attrs.getValue("type");
            if (linkType.equals("result")) {
                ResultLink link = new ResultLink();
                this.entryLink = link;
            }
        } else if (qName.equals("output-reference")) {
            // The output reference is read only when a result link is open, and otherwise it is
            // ignored.
            if (this.entryLink != null && this.entryLink instanceof ResultLink) {
                OutputReference outputRef = PersistenceUtil.readOutputReference(attrs);
                this.entryLink.setLinkedReference(outputRef);
            }
        } else if (qName.equals("time-series-list") || qName.equals("discrete-times")) { // TODO use variables to refer to "time-series-list" tag key
            // Both element names start a new, empty list, dropping any list that was not handed
            // over before.
            this.timeSeriesList = new TimeSeriesList();
        } else if (qName.equals("time-series")) { // TODO use variables to refer to "time-series" tag key
            // An unknown or missing type creates no generator, and the end of "time-series" then
            // adds nothing to the list.
            String type = attrs.getValue("type");
            if ("linear".equals(type)) {
                this.timeSeries = new LinearTimeSeries();
            } else if ("linear-increment".equals(type)) {
                this.timeSeries = new IncrementingLinearTimeSeries();
            } else if ("geometric".equals(type)) {
                this.timeSeries = new GeometricTimeSeries();
            } else if ("custom".equals(type)) {
                this.timeSeries = new CustomTimeSeries();
            }
        } else if (qName.equals("argument")) {
            // Key, name and description are left null here and are filled in by the child elements
            // before "argument" ends.
            this.argument = new FunctionParameterMetadata<Double>(null, null, Double.class, null);
        } else {
            // Every element not handled above goes to the base handler.
            super.startElement(namespaceURI, lName, qName, attrs);
        }
    }

    @Override
    public void endElement(String namespaceURI, String lName, String qName)
            throws SAXException {
        // The base handler sees every end tag first; the branches below then read the same
        // collected text through getLastChars.
        super.endElement(namespaceURI, lName, qName);

        // Block-level elements are handled only while a block or connection is current; the
        // "block-model" branch below runs either way.
        if (this.getObject() != null) {
            if (qName.equals("sub-system") && (this.getObject() instanceof ISubSystem || this.getObject() instanceof IComponent)) {
                // The element text is the id of the sub-system that owns this block; empty text is
                // turned into a null id, and when no sub-system is found the block is left where
                // it is.
                String subSystemId = this.getLastChars();
                if (subSystemId.length() == 0)
                    subSystemId = null;
                ISubSystem subSystem = (ISubSystem) this.getFinder().getById(subSystemId);
                if (subSystem != null) {
                    try {
                        this.getObject().setSubSystem(subSystem);
                    } catch (Exception e) {
                        // A failure to move the block is logged and reading goes on with the next
                        // element.
                        Resources.log("Failed to read", e);
                        e.printStackTrace();
                    }
                }
            } else if (qName.equals("value")) {
                ((ParameterEntry) this.entry).setValue(this.getLastDouble());
            } else if (qName.equals("min-value")) {
                ((ParameterEntry) this.entry).setMin(this.getLastDouble());
            } else if (qName.equals("max-value")) {
                ((ParameterEntry) this.entry).setMax(this.getLastDouble());
            } else if (qName.equals("pdf-value")) {
                ((ParameterEntry) this.entry).setPdf(new PDF(this.getLastChars()));
            } else if (qName.equals("pa")) {
                // Marks the current parameter, at the indices of the open entry, as selected in
                // the probabilistic settings, so "pa" has to appear inside an "entry" element.
                this.blockModel.getParent().getProbabilisticSettings().setSelectedParameter(true, (EcolegoParameter) this.getObject(), this.indices);
            } else if (qName.equals("color")) {
                // The text is a packed RGB int as taken by java.awt.Color(int); for example
                // "16711680", which is 0xFF0000, gives pure red.
                this.getObject().setColor(new Color(Integer.parseInt(this.getLastChars())));
            } else if (qName.equals("color-visible")) {
                this.getObject().setColorVisible(Boolean.valueOf(this.getLastChars()));
            } else if (qName.equals("display-name")) {
                this.getObject().setDisplayName(this.getLastChars());
            } else if (qName.equals("font")) {
                // Applies the font built at the start tag and clears it so it is not applied to
                // the next block.
                this.getObject().setFont(this.font);
                this.font = null;
            } else if (qName.equals("name-visible")) {
                this.getObject().setNameVisible(Boolean.valueOf(this.getLastChars()));
            } else if (qName.equals("image")) {
                this.getObject().setImageFileName(this.getLastChars());
            } else if (qName.equals("image-visible")) {
                this.getObject().setImageVisible(Boolean.valueOf(this.getLastChars()));
            } else if (qName.equals("handle-decay")) {
                ((Compartment) this.getObject()).setHandleDecay(this.getLastBoolean());
            } else if (qName.equals("evaluation-mode")) {
                ((Expression) this.getObject()).setEvaluationMode(EEvaluationMode.valueOf(this.getLastChars()));
            } else if (qName.equals("lookup-option")) {
                // The text is first tried as an enum constant name; when that fails, the labels
                // stored in older files are mapped, for example "Use Input Below" becomes
                // USE_INPUT_BELOW.
                String o = this.getLastChars();
                LookupTable.Option option = null;

                // Older files store these values as plain strings,
                // so we convert them to the new values.
                try {
                    // Enum.valueOf throws IllegalArgumentException for an unknown name and
                    // NullPointerException for null, and both lead to the label mapping below.
                    option = Enum.valueOf(LookupTable.Option.class, o);
                } catch (Exception e) {
                    // Text that matches neither a constant name nor a known label leaves the
                    // option null, and null is what gets set on the table.
                    if (o != null) {
                        switch (o) {
                        case "Interpolation-Extrapolation":
                            option = LookupTable.Option.INTERPOLATION_EXTRAPOLATION;
                            break;
                        case "Interpolation-Use End Values":
                            option = LookupTable.Option.INTERPOLATION_USE_END_VALUES;
                            break;
                        case "Use Input Nearest":
                            option = LookupTable.Option.USE_INPUT_NEAREST;
                            break;
                        case "Use Input Below":
                            option = LookupTable.Option.USE_INPUT_BELOW;
                            break;
                        case "Use Input Above":
                            option = LookupTable.Option.USE_INPUT_ABOVE;
                            break;
                        default:
                            break;
                        }
                    }
                }

                ((LookupTable) this.getObject()).setOption(option);
            } else if (qName.equals("lookup-cyclic")) {
                ((LookupTable) this.getObject()).setCyclic(this.getLastBoolean());
            } else if (qName.equals("reset-every-simulation")) {
                // For any block that is not a MinMax the element is read and ignored.
                if (this.getObject() instanceof MinMax) {
                    ((MinMax) this.getObject()).setResetEverySimulation(this.getLastBoolean());
                }
            } else if (qName.equals("operation")) {
                // Older labels are turned into enum constant names before lookup, for example
                // "Mean" becomes "MEAN"; any other text is passed on unchanged and must already be
                // a constant of the matching Operation enum.
                String operation = this.getLastChars();

                // Older files store these values as plain strings,
                // so we convert them to the new values.
                if ("Sum".equals(operation)) {
                    operation = "SUM";
                } else if ("Product".equals(operation)) {
                    operation = "PRODUCT";
                } else if ("Minimum".equals(operation)) {
                    operation = "MIN";
                } else if ("Maximum".equals(operation)) {
                    operation = "MAX";
                } else if ("Mean".equals(operation)) {
                    operation = "MEAN";
                }

                // The enum used depends on the concrete block class, so the same text, for example
                // "MAX", becomes a different Operation type for each class.
                if (this.getObject() instanceof IndexOperation) {
                    ((IndexOperation) this.getObject()).setOperation(Enum.valueOf(IndexOperation.Operation.class, operation));
                } else if (this.getObject() instanceof Aggregate) {
                    ((Aggregate) this.getObject()).setOperation(Enum.valueOf(Aggregate.Operation.class, operation));
                } else if (this.getObject() instanceof TransportOperation) {
                    ((TransportOperation) this.getObject()).setOperation(Enum.valueOf(TransportOperation.Operation.class, operation));
                } else if (this.getObject() instanceof MinMax) {
                    ((MinMax) this.getObject()).setOperation(Enum.valueOf(MinMax.Operation.class, operation));
                } else if (this.getObject() instanceof RecorderPlaceholder) {
                    // The raw text is read again here because the operation variable may already
                    // have been rewritten above; "Minimum" and "Maximum" give a MinMax with MIN or
                    // MAX, "Snapshot" a snapshot and "Mean" a running mean.
                    String type = this.getLastChars();
                    // The placeholder is kept so it can be handed to update of the new block; from
                    // then on the new block is the current object and is what gets added to the
                    // model when the component ends.
                    EntryDataObject<?> placeHolder = (EntryDataObject<?>) this.getObject();

                    if ("Minimum".equals(type)) {
                        this.setObject(this.getFactory().createMinMax());
                        ((MinMax) this.getObject()).setOperation(MinMax.Operation.MIN);
                    } else if ("Maximum".equals(type)) {
                        this.setObject(this.getFactory().createMinMax());
                        ((MinMax) this.getObject()).setOperation(MinMax.Operation.MAX);
                    } else if ("Snapshot".equals(type)) {
                        this.setObject(this.getFactory().createSnapshot());
                    } else if ("Mean".equals(type)) {
                        this.setObject(this.getFactory().createRunningMean());
                    }

                    try {
                        // With any other text no new block is created and the placeholder stays
                        // the current object, so update is then called with the placeholder
                        // itself.
                        this.getObject().update(placeHolder);
                    } catch (PropertyVetoException e) {
                        e.printStackTrace();
                    }
                }
            } else if (qName.equals("equation")) {
                // A plain "equation" element fills the expression of an expression entry or the
                // transfer equation of a transfer entry; for other entry types it is read and
                // ignored.
                if (this.entry instanceof ExpressionEntry) {
                    ((ExpressionEntry) this.entry).setEquation(new Equation(this.getLastChars()));
                } else if (this.entry instanceof TransferEntry) {
                    ((TransferEntry) this.entry).setTransferEquation(new Equation(this.getLastChars()));
                }
            } else if (qName.equals("transfer-equation")) {
                ((TransferEntry) this.entry).setTransferEquation(new Equation(this.getLastChars()));
            } else if (qName.equals("multiply-with-donor")) {
                ((TransferEntry) this.entry).setMultiplyWithDonor(this.getLastBoolean());
            } else if (qName.equals("transfer-event")) {
                ((TransferEntry) this.entry).setTransferEvent(new Equation(this.getLastChars()));
            } else if (qName.equals("initial-condition")) {
                ((CompartmentEntry) this.entry).setInitialCondition(new Equation(this.getLastChars()));
            } else if (qName.equals("differential-equation")) {
                ((CompartmentEntry) this.entry).setDifferentialEquation(new Equation(this.getLastChars()));
            } else if (qName.equals("first-expression")) {
                ((DiscreteEventEntry) this.entry).setFirstExpression(new Equation(this.getLastChars()));
            } else if (qName.equals("second-expression")) {
                ((DiscreteEventEntry) this.entry).setSecondExpression(new Equation(this.getLastChars()));
            } else if (qName.equals("target-expression")) {
                // The same element name fills the target expression of a recorder entry and the
                // snapshot target for any other entry.
                if (this.entry instanceof RecorderEntry) {
                    ((RecorderEntry) this.entry).setTargetExpression(new Equation(this.getLastChars()));
                } else {
                    ((SnapshotEntry) this.entry).setSnapshotTarget(new Equation(this.getLastChars()));
                }
            } else if (qName.equals("reset-event")) {
                ((RecorderEntry) this.entry).setResetEvent(new Equation(this.getLastChars()));
            } else if (qName.equals("start-recording-event")) {
                ((RecorderEntry) this.entry).setStartRecordingEvent(new Equation(this.getLastChars()));
            } else if (qName.equals("stop-recording-event")) {
                ((RecorderEntry) this.entry).setStopRecordingEvent(new Equation(this.getLastChars()));
            } else if (qName.equals("snapshot-target")) {
                ((SnapshotEntry) this.entry).setSnapshotTarget(new Equation(this.getLastChars()));
            } else if (qName.equals("snapshot-event")) {
                ((SnapshotEntry) this.entry).setSnapshotEvent(new Equation(this.getLastChars()));
            } else if (qName.equals("snapshot-initial-value")) {
                ((SnapshotEntry) this.entry).setSnapshotInitialValue(new Equation(this.getLastChars()));
            } else if (qName.equals("reset-expression")) {
                // The old reset expression is not kept as an equation; it is added as text to the
                // entry's value comment, for example comment "x" and text "t>5" become "x", a
                // newline, then "Old reset expression:t>5".
                StringBuffer buffer = new StringBuffer();
                if (this.entry.getValueComment() != null) {
                    buffer.append(this.entry.getValueComment()).append("\n");
                }
                buffer.append("Old reset expression:" + this.getLastChars());
                this.entry.setValueComment(buffer.toString());
            } else if (qName.equals("record-expression")) {
                // The old record expression is kept the same way: added on a new line after any
                // existing value comment.
                StringBuffer buffer = new StringBuffer();
                if (this.entry.getValueComment() != null) {
                    buffer.append(this.entry.getValueComment()).append("\n");
                }
                buffer.append("Old record expression:" + this.getLastChars());
                this.entry.setValueComment(buffer.toString());
            } else if (qName.equals("lower-saturation")) {
                ((CompartmentEntry) this.entry).setLowerSaturation(this.getLastDouble());
            } else if (qName.equals("upper-saturation")) {
                ((CompartmentEntry) this.entry).setUpperSaturation(this.getLastDouble());
            } else if (qName.equals("abs-tol")) {
                ((CompartmentEntry) this.entry).setAbsTol(this.getLastDouble());
            } else if (qName.equals("non-negative")) {
                ((CompartmentEntry) this.entry).setNonNegative(this.getLastBoolean());
            } else if (qName.equals("delay-target")) {
                // A delay target makes a new DelayEntry that is put straight into the Delay block,
                // without indices and without using the current entry.
                DelayEntry entry = new DelayEntry(new Equation(this.getLastChars()), null);
                ((Delay) this.getObject()).put(entry);
            } else if (qName.equals("delay-time")) {
                ((Delay) this.getObject()).setDelayTime(new Equation(this.getLastChars()));
            } else if (qName.equals("lookup-table-time-points")) {
                // Only stored; the time points must come before "lookup-table-values" within the
                // same block, which pairs them with the values.
                this.lookupTableTimeSeries = StringUtil.parseDoubleList(this.getLastChars());
            } else if (qName.equals("lookup-table-values")) {
                ((LookupTableEntry) this.entry).setValues(this.lookupTableTimeSeries, StringUtil.parseDoubleList(this.getLastChars()));
            } else if (qName.equals("time-dependence")) {
                // The text must be the exact name of an ETimeDependence constant, since valueOf
                // does no mapping of older labels.
                String dependence = this.getLastChars();

                ((EntryDataObject<?>) this.getObject()).setTimeDependence(ETimeDependence.valueOf(dependence));
            } else if (qName.equals("source-code")) {
                ((ExternalModel) this.getObject()).setCode(this.getLastChars());
            } else if (qName.equals("executable-file")) {
                ((ExternalModel) this.getObject()).setExecutableFile(this.getLastChars());
            } else if (qName.equals("external-input-file")) {
                ((ExternalModel) this.getObject()).setInputFilename(this.getLastChars());
            } else if (qName.equals("external-output-file")) {
                ((ExternalModel) this.getObject()).setOutputFilename(this.getLastChars());
            } else if (qName.equals("external-material-as-parameter")) {
                ((ExternalModel) this.getObject()).setMaterialAsParameter(this.getLastBoolean());
            } else if (qName.equals("external-material-parametername")) {
                ((ExternalModel) this.getObject()).setMaterialParametername(this.getLastChars());
            } else if (qName.equals("external-file-delimiter")) {
                ((ExternalModel) this.getObject()).setDelimiter(this.getLastChars());
            } else if (qName.equals("external-time-column-name")) {
                ((ExternalModel) this.getObject()).setTimeColumnName(this.getLastChars());
            } else if (qName.equals("entry-guid")) {
                // These entry-* elements set metadata on the current entry, so they have to sit
                // inside an "entry" element.
                this.entry.setGUID(GUID.create(this.getLastChars()));
            } else if (qName.equals("entry-modification-date")) {
                this.entry.setModificationDate(this.getLastLong());
            } else if (qName.equals("entry-dbguid")) {
                this.entry.setDBGUID(GUID.create(this.getLastChars()));
            } else if (qName.equals("entry-comment")) {
                this.entry.setValueComment(this.getLastChars());
            } else if (qName.equals("entry-author")) {
                this.entry.setValueAuthor(this.getLastChars());
            } else if (qName.equals("entry-reference")) {
                this.entry.setReference(this.getLastChars());
            } else if (qName.equals("entry-unit")) {
                this.entry.setValueUnit(this.getLastUnit());
            } else if (qName.equals("entry")) {
                // Clearing both here stops later block-level elements from writing into an entry
                // that has already been closed.
                this.entry = null;
                this.indices = null;
            } else if (qName.equals("link")) {
                // Attaches whatever link was last opened to the current entry.
                this.entry.setLink(this.entryLink);
            } else if (qName.equals("linked")) {
                // Only a value equal to TRUE marks the entry as linked; false and a null result
                // both give false.
                Boolean isLinked = this.getLastBoolean();
                if (Boolean.TRUE.equals(isLinked)) {
                    this.entry.setLinked(isLinked);
                } else {
                    this.entry.setLinked(false);
                }
            } else if (qName.equals("values")) {
                ((CustomTimeSeries) this.timeSeries).setSeries(StringUtil.parseDoubleList(this.getLastChars()));
            } else if (qName.equals("time-series-start-time")) {
                // The start time goes to linear or incrementing series; any other generator is
                // cast to a geometric series.
                if (this.timeSeries instanceof LinearTimeSeries) {
                    ((LinearTimeSeries) this.timeSeries).setStart(Double.parseDouble(this.getLastChars()));
                } else if (this.timeSeries instanceof IncrementingLinearTimeSeries) {
                    ((IncrementingLinearTimeSeries) this.timeSeries).setStart(this.getLastDouble());
                } else {
                    ((GeometricTimeSeries) this.timeSeries).setStart(Double.parseDouble(this.getLastChars()));
                }
            } else if (qName.equals("time-series-end-time")) {
                // The end time is set by the same rule as the start time, keyed on the generator
                // class.
                if (this.timeSeries instanceof LinearTimeSeries) {
                    ((LinearTimeSeries) this.timeSeries).setEnd(Double.parseDouble(this.getLastChars()));
                } else if (this.timeSeries instanceof IncrementingLinearTimeSeries) {
                    ((IncrementingLinearTimeSeries) this.timeSeries).setEnd(this.getLastDouble());
                } else {
                    ((GeometricTimeSeries) this.timeSeries).setEnd(Double.parseDouble(this.getLastChars()));
                }
            } else if (qName.equals("n")) {
                // The count goes to a linear series, or else to a geometric one.
                if (this.timeSeries instanceof LinearTimeSeries) {
                    ((LinearTimeSeries) this.timeSeries).setN(Integer.parseInt(this.getLastChars()));
                } else {
                    ((GeometricTimeSeries) this.timeSeries).setN(Integer.parseInt(this.getLastChars()));
                }
            } else if (qName.equals("increment")) {
                ((IncrementingLinearTimeSeries) this.timeSeries).setIncrement(this.getLastDouble());
            } else if (qName.equals("time-series") && this.timeSeries != null) { // TODO use variables to refer to "time-series" tag key
                // The finished generator is appended and cleared, so a later element of the same
                // name with no generator adds nothing.
                this.timeSeriesList.add(this.timeSeries);
                this.timeSeries = null;
            } else if (qName.equals("time-series-list")) {
                ((ExternalModel) this.getObject()).setTimeSeries(this.timeSeriesList);
                this.timeSeriesList = null;
            } else if (qName.equals("argument-key")) {
                // These three elements fill the argument that the "argument" start tag created.
                this.argument.setKey(this.getLastChars());
            } else if (qName.equals("argument-name")) {
                this.argument.setName(this.getLastChars());
            } else if (qName.equals("argument-description")) {
                this.argument.setDescription(this.getLastChars());
            } else if (qName.equals("argument")) {
                ((IArgumentable) this.getObject()).addArgument(this.argument);
                this.argument = null;
            } else if (qName.equals("component") || qName.equals("connection") ||
                    qName.equals("parameter") || qName.equals("sub-system-block")) {
                // The root sub-system already belongs to the model, so it is not added again;
                // every other finished block or connection is added.
                if (this.getObject() != this.blockModel.getParent().getRootSubSystem()) {
                    this.blockModel.add(this.getObject());
                }
                // Clearing the current object makes block-level elements that follow, outside any
                // block, skip the branches above.
                this.setObject(null);
                this.lookupTableTimeSeries = null;
            }
        }
        // By now every block is read, so the references saved earlier can be looked up, including
        // ones that point to blocks later in the file.
        if (qName.equals("block-model")) {
            for (GeneralVariable var : this.fixForOldGeneralVariables.keySet()) {
                GUID guid = this.fixForOldGeneralVariables.get(var);
                // A GUID that finds nothing gives null, and that null is set as the selected
                // object.
                EntryDataObject<?> selected = (EntryDataObject<?>) (this.getModel()).getFinder().getByGUID(guid);
                var.setSelectedObject(selected);
            }

            for (GeneralVariable var : this.fixForOldGeneralVariablesAvailable.keySet()) {
                List<GUID> guids = this.fixForOldGeneralVariablesAvailable.get(var);
                for (GUID guid : guids) {
                    EntryDataObject<?> available = (EntryDataObject<?>) (this.getModel()).getFinder().getByGUID(guid);
                    // Available objects that cannot be found are skipped, so a missing target just
                    // leaves the list shorter.
                    if (available != null) {
                        var.addAvailableObject(available);
                    }
                }
            }

            for (GeneralVariable var : this.generalVariablesAvailable.keySet()) {
                List<String> ids = this.generalVariablesAvailable.get(var);
                for (String id : ids) {
                    // Ids are resolved against the same finder, and ids that find nothing are
                    // skipped.
                    EntryDataObject<?> available = (EntryDataObject<?>) (this.getModel()).getFinder().getById(id);
                    if (available != null) {
                        var.addAvailableObject(available);
                    }
                }
            }
        }
        // The collected text is cleared after each end tag so that the next element starts with no
        // text left over.
        this.clearLastChars();
    }

    @Override
    public IBlock getObject() {
        // Every current object of this handler is a block, so the base handler's object is cast to
        // IBlock.
        return (IBlock) super.getObject();
    }

    /**
     * Finder of the data model being read, used to look up objects by id or GUID.
     */
    public DataObjectFinder getFinder() {
        return this.getModel().getFinder();
    }

    /**
     * Factory of the data model being read, used to create every block and connection.
     */
    public DataObjectFactory getFactory() {
        return this.getModel().getFactory();
    }

    /**
     * Builds the index lists of a block from its "dimension" and comma-separated "index-lists"
     * attributes, for example dimension "2" and "A,B" give the lists with ids A and B in that
     * order; no dimension gives null, while dimension 0 or a missing or empty id list gives an
     * empty array.
     */
    public EcolegoIndexList[] createIndexLists(Attributes attrs, DataModel dataModel) {
        EcolegoIndexList[] indexLists = null;

        if (attrs.getValue("dimension") != null) {
            int dim = Integer.parseInt(attrs.getValue("dimension"));
            if (dim == 0) {
                return new EcolegoIndexList[0];
            }

            indexLists = new EcolegoIndexList[dim];

            String indexListId = attrs.getValue("index-lists");
            if ("All_Materials".equals(indexListId) || "All_Species".equals(indexListId)) { // All_Materials was changed to All_Species which was changed to Materials
                indexListId = "Materials";
            }
            if (indexListId != null && indexListId.length() > 0) {
                String[] ids = indexListId.split(",");
                // Each id is looked up in the index-list model; when there are fewer ids than the
                // dimension, the trailing slots stay null.
                for (int i = 0; i < ids.length; i++) {
                    indexLists[i] = dataModel.getIndexListModel().getById(ids[i]);
                }
            } else {
                return new EcolegoIndexList[0];
            }
        }

        return indexLists;
    }

    /**
     * Temporary block for a "recorder" component: it holds the name, index lists and entries read
     * before the "operation" element decides which concrete block replaces it.
     */
    private static class RecorderPlaceholder extends AbstractEntryBlock<ValueContainerEntry> implements IComponent {

        public RecorderPlaceholder(String name, EcolegoIndexList[] indices) {
            super(null, name, null, indices);
        }

        @Override
        public ValueContainerEntry createDefaultEntry() {
            // A plain ValueContainerEntry is enough here, since it only has to hold entry data
            // until the concrete block is created.
            return new ValueContainerEntry();
        }

        @Override
        public Color getDefaultBlockColor() {
            // No default colour or image is given, because the placeholder is replaced before it
            // is shown.
            return null;
        }

        @Override
        public String getDefaultImageFileName() {
            return null;
        }
    }
}
