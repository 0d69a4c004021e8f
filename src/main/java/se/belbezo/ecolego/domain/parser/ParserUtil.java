/*
 * Keeps a static parsing context and uses it to turn equation text into tokens, then turns token
 * lists into nested blocks. Callers set the current owner (a transfer or compartment) and the
 * current indices. These setters push index objects onto the shared availableIndices list, which
 * resolveIndexNames searches from its end to fill in dimensions a reference leaves out. tokenize
 * runs a ValueIterator over a DataModelSource that looks up names in the owner's data model.
 * createEquationBlock then checks that operators and values alternate, recursing into parentheses
 * and, through createFunctionBlock, into function arguments. All context is static and shared by
 * every caller until disconnect clears it.
 */
package se.belbezo.ecolego.domain.parser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.IntersectionIndexList;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ModelVariable;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.ConditionalOperator;
import se.belbezo.facilialib.domain.parser.DefaultOperatorSource;
import se.belbezo.facilialib.domain.parser.IArgumentSource;
import se.belbezo.facilialib.domain.parser.IFunctionSource;
import se.belbezo.facilialib.domain.parser.IIndexSource;
import se.belbezo.facilialib.domain.parser.IInventorySource;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.domain.parser.UnidentifiedFunction;
import se.belbezo.facilialib.domain.parser.UnidentifiedIndex;
import se.belbezo.facilialib.domain.parser.UnidentifiedInventory;
import se.belbezo.facilialib.domain.parser.ValueIterator;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;
import se.belbezo.math.common.functions.IfMetadata;
import se.belbezo.math.common.functions.InterpolationExtrapolationMetadata;
import se.belbezo.math.common.functions.InterpolationUseEndValuesMetadata;
import se.belbezo.math.common.functions.MaxMetadata;
import se.belbezo.math.common.functions.MeanMetadata;
import se.belbezo.math.common.functions.MinMetadata;
import se.belbezo.math.common.functions.ProductMetadata;
import se.belbezo.math.common.functions.SumMetadata;
import se.belbezo.math.common.functions.UseInputAboveMetadata;
import se.belbezo.math.common.functions.UseInputBelowMetadata;
import se.belbezo.math.common.functions.UseInputNearestMetadata;
import se.belbezo.math.stat.samp.IDistribution;

public class ParserUtil {
    /**
     * Placeholder name for a transfer's target compartment. DataModelSource turns this name into
     * TARGET, and resolveIndexNames swaps it for currentTargetCompartmentIndex when the owner is a
     * Transfer.
     */
    public static final String TARGET_INDEX = "_target_";
    public static final DefaultIndex TARGET = new DefaultIndex(TARGET_INDEX);
    /**
     * Placeholder name for a transfer's source compartment, handled the same way as TARGET_INDEX
     * but through SOURCE and currentSourceCompartmentIndex.
     */
    public static final String SOURCE_INDEX = "_source_";
    public static final DefaultIndex SOURCE = new DefaultIndex(SOURCE_INDEX);

    /**
     * One operator source shared by every equation tokenize call.
     */
    private static OperatorSource operatorSource = new OperatorSource();
    /**
     * Filled lazily by getParser on first use.
     */
    private static DistributionParser distributionParser;
    /**
     * Candidate indices for resolveIndexNames. The setters for the owner, transfer, compartment
     * and current indices add to it, and resolveIndexNames adds to it for the length of one call.
     * Entries are removed by identity, last match first, so adding the same object twice needs two
     * removals.
     */
    private static List<IIndex> availableIndices = new ArrayList<IIndex>();

    /**
     * Entry object whose equation is being handled; setCurrentOwner keeps the transfer and
     * compartment index fields in step with it.
     */
    private static EntryDataObject<?> owner;
    /**
     * Last array given to setCurrentIndices, kept so its entries can be taken back out of
     * availableIndices when it is replaced.
     */
    private static Object[] currentIndices;
    /**
     * Index of the owner transfer in the model's all-transfers list; it sits in availableIndices
     * while set.
     */
    private static IIndex currentTransferIndex;
    private static IIndex currentCompartmentIndex;
    /**
     * Taken from the owner transfer's source when that source is a Compartment. Used only when a
     * _source_ placeholder meets a compartment dimension.
     */
    private static IIndex currentSourceCompartmentIndex;
    private static IIndex currentTargetCompartmentIndex;

    /**
     * Clears the compartment index, the current indices, the transfer indices and the owner. The
     * no-argument setCurrentIndices call passes an empty array, so the old indices are removed and
     * none are added, which leaves currentIndices as an empty array rather than null.
     */
    public static void disconnect() {
        setCurrentCompartment(null);
        setCurrentIndices();
        setCurrentTransfer(null);
        setCurrentOwner(null);
    }

    public static EntryDataObject<?> getCurrentOwner() {
        return owner;
    }

    /**
     * Does nothing when the same owner is passed again, so repeated calls do not stack its index
     * twice. Otherwise it first withdraws the old owner's transfer or compartment index, then
     * registers the new one. An owner that is neither a Transfer nor a Compartment only replaces
     * the field.
     */
    public static void setCurrentOwner(EntryDataObject<?> owner) {
        if (ParserUtil.owner != owner) {

            if (ParserUtil.owner != null) {
                if (ParserUtil.owner instanceof Transfer) {
                    setCurrentTransfer(null);
                } else if (ParserUtil.owner instanceof Compartment) {
                    setCurrentCompartment(null);
                }
            }

            ParserUtil.owner = owner;

            if (ParserUtil.owner != null) {

                if (ParserUtil.owner instanceof Transfer) {
                    // setCurrentTransfer takes an AbstractEntryBlock because it reaches the model
                    // through getParent().getParent() and treats the block as an IConnection.
                    setCurrentTransfer((AbstractEntryBlock<?>) ParserUtil.owner);
                } else if (ParserUtil.owner instanceof Compartment) {
                    setCurrentCompartment((Compartment) ParserUtil.owner);
                }
            }
        }
    }

    /**
     * Leaves currentIndices null, so getCurrentIndices returns null afterwards, unlike disconnect,
     * which leaves an empty array.
     */
    public static void clearCurrentIndices() {

        setCurrentIndices((Object[]) null);
    }

    /**
     * The previous array's entries are removed before the new ones are added, so indices from
     * earlier calls do not pile up. Entries that are not IIndex, and IIndex entries without a
     * parent other than the two placeholders, are silently skipped by addIndex.
     */
    public static void setCurrentIndices(Object... indices) {

        if (!ArrayUtil.isEmpty(currentIndices)) {
            removeFromAvailableIndices(currentIndices);
        }

        currentIndices = indices;

        if (!ArrayUtil.isEmpty(currentIndices)) {
            addToAvailableIndices(currentIndices);
        }
    }

    public static Object[] getCurrentIndices() {

        return currentIndices;
    }

    /**
     * Only the transfer's own index goes into availableIndices. The source and target compartment
     * indices stay in fields and are used only when a _source_ or _target_ placeholder is met in
     * resolveIndexNames.
     */
    private static void setCurrentTransfer(AbstractEntryBlock<?> transfer) {

        if (currentTransferIndex != null) {
            removeFromAvailableIndices(currentTransferIndex);
        }

        if (transfer != null) {

            // Two getParent steps lead from the transfer to the model whose index list model holds
            // the lists of all transfers and all compartments.
            EcolegoIndexList allTransfers = transfer.getParent().getParent()
                    .getIndexListModel().getAllTransfersIndexList();
            EcolegoIndexList allComps = transfer.getParent().getParent()
                    .getIndexListModel().getAllCompartmentsIndexList();

            // The transfer is looked up by its id in the all-transfers list, so the index name
            // must equal the block id.
            currentTransferIndex = allTransfers.getByName(transfer
                    .getId());

            addToAvailableIndices(currentTransferIndex);

            IDataObject source = ((IConnection) transfer).getSource();
            IDataObject target = ((IConnection) transfer).getTarget();

            if (source instanceof Compartment) {

                currentSourceCompartmentIndex = allComps
                        .getByName(source.getId());
            }

            if (target instanceof Compartment) {

                currentTargetCompartmentIndex = allComps
                        .getByName(target.getId());
            }

        } else {

            // Passing null clears all three transfer-related fields; the transfer index itself was
            // already removed from the shared list above.
            currentTransferIndex = null;
            currentSourceCompartmentIndex = null;
            currentTargetCompartmentIndex = null;
        }
    }

    /**
     * Same pattern as setCurrentTransfer: withdraw the old compartment index, then look up the new
     * compartment by id in the model's all-compartments list and register it as a candidate.
     */
    private static void setCurrentCompartment(Compartment compartment) {

        if (currentCompartmentIndex != null) {
            removeFromAvailableIndices(currentCompartmentIndex);
        }

        if (compartment != null) {
            currentCompartmentIndex = compartment.getParent()
                    .getParent().getIndexListModel()
                    .getAllCompartmentsIndexList().getByName(
                            compartment.getId());
            addToAvailableIndices(currentCompartmentIndex);
        } else {
            currentCompartmentIndex = null;
        }
    }

    /**
     * For each non-scenario dimension, returns the position of the resolved index among that
     * dimension's enabled indices, or -1 where resolveIndexNames found nothing.
     */
    public static int[] resolveIndices(InventoryReference reference) {

        EntryDataObject<?> inventory = (EntryDataObject<?>) reference
                .getInventory();

        Object[] names = resolveIndexNames(reference);
        int[] pos = new int[names.length];

        int nameIndex = 0;

        // nameIndex counts only non-scenario dimensions, in the same order resolveIndexNames uses. For
        // dimensions [scenarios, compartments, nuclides], names has two entries, and pos[0] and
        // pos[1] hold the compartment and nuclide positions. This loop and resolveIndexNames must
        // agree on what counts as a scenario list, or the positions shift.
        for (int i = 0; i < inventory.getDimension(); i++) {

            if (!DomainUtil.isScenarioList(inventory.getIndexList(i))) {
                // resolve turns the index object or its name into a position within the enabled
                // part of the list.
                pos[nameIndex] = resolve(names[nameIndex], inventory.getIndexList(i));
                nameIndex++;
            }
        }

        return pos;
    }

    /**
     * finds the equivalent indices for <code>edo</code> based on the names of
     * <code>indices</code>
     * 
     * @param edo
     *            the entry data object to find indices for
     * @param indices
     *            the indices to match
     * @return the equivalent indices, or null if any of them has no match
     */
    public static Object[] getIndicesFor(EntryDataObject<?> edo,
            Object[] indices) {

        // The result has one slot per given index, in the given order, not one per dimension of
        // edo. Every entry must be an IIndex whose parent is an EcolegoIndexList, or the casts
        // fail.
        Object[] edoIndices = new Object[indices.length];

        for (int i = 0; i < indices.length; i++) {

            IIndex index = (IIndex) indices[i];
            EcolegoIndexList indexList = (EcolegoIndexList) index.getParent();

            for (int j = 0; j < edo.getDimension(); j++) {

                EcolegoIndexList edoList = edo
                        .getIndexList(j);

                // Comparing root lists lets an index from a subset find its counterpart of the
                // same name in another subset or in the full list. Only the first dimension with
                // that root is searched, because of the break. Example: index Cs137 from a nuclide
                // subset, with edo over the full nuclide list, gives that list's Cs137.
                if (indexList.getRootIndexList() == edoList.getRootIndexList()) {

                    edoIndices[i] = edoList.getByName(index.getName());
                    break;
                }
            }

            // A null slot means no dimension shared the root or the name was absent, and the whole
            // result becomes null.
            if (edoIndices[i] == null) {
                return null;
            }
        }

        return edoIndices;
    }

    /**
     * Resolves the indices for the specified inventory reference.
     * 
     * @param reference
     *            the inventory reference
     * @return the equivalent indices
     */
    public static Object[] resolveIndexNames(InventoryReference reference) {

        EntryDataObject<?> inventory = (EntryDataObject<?>) reference
                .getInventory();

        List<IIndex> indicesToCompare = null;

        // The count includes scenario dimensions. When the reference gives one index per
        // dimension, only its own indices are searched. Otherwise they are pushed onto the shared
        // list for this call, so the current context fills the rest. Example: for an inventory
        // over compartments and nuclides with only a nuclide given, the compartment comes from the
        // current compartment index.
        if (reference.getNumberOfIndices() == inventory.getDimension()) {

            // getValidIndices drops nulls, non-IIndex objects and parentless indices other than
            // the two placeholders.
            indicesToCompare = getValidIndices(reference.getIndices());

        } else {

            // Added at the end of the list, so the backwards search below reaches the reference's
            // own indices before any context index. They are removed again once names are filled.
            addToAvailableIndices(reference.getIndices());
            indicesToCompare = availableIndices;
        }

        EcolegoIndexListModel listModel = DataModel.getDataModel(inventory)
                .getIndexListModel();

        // Scenario dimensions are recognised by their root list being the model's all-scenarios
        // list; they get no slot in the result.
        IIndexList allScenarios = listModel.getAllScenariosIndexList();

        listModel.getAllCompartmentsIndexList();

        // The first pass counts non-scenario dimensions to size the result array.
        int noIndexLists = 0;

        for (int p = 0; p < inventory.getDimension(); p++) {

            if (inventory.getIndexList(p).getRootIndexList() != allScenarios) {
                noIndexLists++;
            }
        }

        // A slot stays null when no candidate matches its dimension; resolve later maps null to
        // -1.
        IIndex[] names = new IIndex[noIndexLists];

        int nameIndex = 0;

        for (int p = 0; p < inventory.getDimension(); p++) {

            IIndex index = null;

            EcolegoIndexList indexListToSearch = inventory
                    .getIndexList(p);

            // scenario dimensions are skipped
            if (indexListToSearch.getRootIndexList() != allScenarios) {

                // Searching from the end tries the most recently added candidates first.
                for (int i = indicesToCompare.size() - 1; i >= 0; i--) {

                    IIndex availableIndex = indicesToCompare.get(i);

                    // With a Transfer owner and a dimension rooted in the all-compartments list,
                    // the _source_ placeholder stands for the transfer's source compartment index.
                    // The _target_ placeholder below works the same way for the target.
                    if (SOURCE_INDEX.equals(availableIndex.getName()) && owner instanceof Transfer &&
                            indexListToSearch.getRootIndexList() == indexListToSearch.getParent()
                                    .getAllCompartmentsIndexList()) {

                        availableIndex = currentSourceCompartmentIndex;

                    } else if (TARGET_INDEX.equals(availableIndex.getName()) && owner instanceof Transfer &&
                            indexListToSearch.getRootIndexList() == indexListToSearch.getParent()
                                    .getAllCompartmentsIndexList()) {

                        availableIndex = currentTargetCompartmentIndex;
                    }

                    // check contains
                    if (indexListToSearch.contains(availableIndex)) {

                        index = availableIndex;
                        break;

                    } else if (indexListToSearch.isMapped()) {

                        // A mapped list translates an index from another list. If the candidate is
                        // not a mapping key but comes from a subset, the same-named index in that
                        // subset's root list is tried as the key.
                        IIndex mappedIndex = indexListToSearch
                                .getMapping().getElement(availableIndex);

                        if (mappedIndex == null) {
                            EcolegoIndexList parent = (EcolegoIndexList) availableIndex
                                    .getParent();
                            if (parent != null && parent.isSubSet()) {
                                IIndex superIndex = ((EcolegoIndexList) availableIndex
                                        .getParent()).getRootIndexList()
                                        .getByName(availableIndex.getName());
                                if (superIndex != null) {
                                    mappedIndex = indexListToSearch
                                            .getMapping().getElement(
                                                    superIndex);
                                }
                            }
                        }

                        // check mapping
                        if (mappedIndex != null) {

                            index = mappedIndex;
                            break;
                        }

                    } else if (indexListToSearch.isSubSet()) {

                        // A subset list is searched by name, so an index from the full list, or
                        // from another subset, finds the subset's element of the same name.
                        IIndex subIndex = indexListToSearch
                                .getByName(availableIndex.getName());

                        // check subset
                        if (subIndex != null) {

                            index = subIndex;
                            break;
                        }
                    } else if (indexListToSearch instanceof IntersectionIndexList) {

                        // check intersection
                        IIndex subIndex = indexListToSearch
                                .getByName(availableIndex.getName());
                        if (subIndex != null) {

                            index = subIndex;
                            break;
                        }

                    } else if (availableIndex.getParent() != null
                            && ((EcolegoIndexList) availableIndex.getParent())
                                    .isSubSet()) {

                        // check super-set
                        IIndex superIndex = ((EcolegoIndexList) availableIndex
                                .getParent()).getRootIndexList().getByName(
                                availableIndex.getName());
                        if (indexListToSearch.contains(superIndex)) {

                            index = superIndex;
                            break;
                        }

                    } else if (availableIndex.getParent() instanceof IntersectionIndexList) {

                        // check intersection
                        IIndex subIndex = indexListToSearch
                                .getByName(availableIndex.getName());
                        if (subIndex != null) {

                            index = subIndex;
                            break;
                        }
                    }
                }

                // nameIndex advances only for non-scenario dimensions, matching the size counted
                // above.
                names[nameIndex++] = index;
            }
        }

        // The identity check tells whether the reference's indices were pushed onto the shared
        // list; removing them restores the context as it was before the call.
        if (indicesToCompare == availableIndices) {

            removeFromAvailableIndices(reference.getIndices());
        }

        return names;
    }

    /**
     * Builds a fresh list, so the reference's own indices are searched without the current
     * context.
     */
    private static List<IIndex> getValidIndices(Object... indices) {
        List<IIndex> available = new ArrayList<IIndex>();

        for (Object index : indices) {
            addIndex(available, index);
        }

        return available;
    }

    /**
     * Placeholders are accepted without a parent because they belong to no list and are replaced
     * with real compartment indices during resolution.
     */
    private static void addIndex(List<IIndex> available, Object index) {
        // add valid indices
        if (index != null && index instanceof IIndex) {
            IIndex i = (IIndex) index;
            if (SOURCE_INDEX.equals(i.getName())
                    || TARGET_INDEX.equals(i.getName())
                    || ((IIndex) index).getParent() != null) {
                available.add((IIndex) index);
            }
        }
    }

    private static void addToAvailableIndices(Object... indices) {

        for (Object index : indices) {
            if (index != null) {
                addIndex(availableIndices, index);
            }
        }
    }

    /**
     * Each given object removes at most one entry, the last one identical to it; an equal but
     * distinct object is not removed.
     */
    private static void removeFromAvailableIndices(Object... indices) {

        for (Object index : indices) {
            if (index != null) {
                for (int i = availableIndices.size() - 1; i >= 0; i--) {
                    if (availableIndices.get(i) == index) {
                        availableIndices.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A non-member is looked up by its toString name. The position counts only enabled indices, so
     * disabled ones before it shift the number. Example: with enabled A and C and disabled B,
     * index C gives 1. A null index gives -1.
     */
    private static int resolve(Object index, EcolegoIndexList indexList) {

        if (index != null) {
            if (!indexList.contains(index)) {

                index = indexList.getByName(index.toString());
            }

            return indexList.getEnabled().indexOf(index);
        }

        return -1;
    }

    /**
     * Replaces parts of an equation
     * 
     * @param from
     *            the target
     * @param to
     *            the replacement
     * @param string
     *            the equation
     * @return a new equation with parts replaced
     */
    public static String replace(String from, String to, String string) {

        // Null or empty input is returned unchanged.
        if ((string == null) || (string.length() == 0)) {
            return string;
        }

        StringBuilder tokenBuffer = new StringBuilder();
        StringBuilder target = new StringBuilder();

        int length = string.length();
        for (int cursor = 0; cursor < length; cursor++) {

            char c = string.charAt(cursor);

            // A token is a run of letters and digits, and since any letter or digit extends or
            // starts one, a digit can begin a token too. Only whole tokens equal to from are
            // replaced. Example: replace("k", "q", "k*x.k_1") gives "q*x.q_1", because dot and
            // underscore end tokens, while "2k" would stay as it is.
            if ((tokenBuffer.length() == 0 && Character.isLetter(c))
                    || Character.isLetterOrDigit(c)) {

                tokenBuffer.append(c);
            } else {

                if (tokenBuffer.length() > 0) {

                    if (tokenBuffer.toString().equals(from)) {
                        target.append(to);
                    } else {
                        target.append(tokenBuffer);
                    }

                    tokenBuffer = new StringBuilder();
                }

                target.append(c);
            }
        }

        // Flushes a token that runs to the end of the string, which the loop only does when it
        // meets a separator.
        if (tokenBuffer.length() > 0) {
            if (tokenBuffer.toString().equals(from)) {
                target.append(to);
            } else {
                target.append(tokenBuffer);
            }
        }

        return target.toString();
    }

    /**
     * Tokenizes an equation so that it can be used in a {@link Equation}.
     * 
     * @param equation
     *            the equation to tokenize
     * @return a list of tokens
     */
    public static List<Object> tokenize(String equation,
            IEntryDataObject<?, ?> valueOwner) throws ParseException {
        DataModelSource dataModelSource = new DataModelSource(valueOwner);
        ValueIterator valueIterator = new ValueIterator(equation, operatorSource,
                dataModelSource, dataModelSource, dataModelSource,
                dataModelSource);

        Equation.EquationTokens tempElements = new Equation.EquationTokens();

        while (valueIterator.hasNext()) {
            Object next = valueIterator.next();
            tempElements.add(next);
        }
        dataModelSource = null;
        valueIterator = null;
        return tempElements;
    }

    /**
     * Checks if an equation can be pre-processed, that is, it does not use the
     * time function and all referenced inventories are available at the
     * pre-processing stage.
     * 
     * @param e
     *            the equation
     * @return true if the equation can be pre-processed, otherwise false
     */
    public static boolean canPreProcess(Equation e) {
        // Tokens must already be set; an unparsed equation is rejected with
        // IllegalArgumentException.
        List<?> tokens = e.getTokens();

        if (tokens == null) {
            throw new IllegalArgumentException("Equation is not parsed");
        }

        // Returns false at the first time-function token or at the first inventory not available
        // at the pre-processing stage. The time function is matched by identity with the factory's
        // instance.
        for (Object token : tokens) {
            if (token instanceof IFunction) {
                if (token == FunctionFactory.getInstance().getFunction("time")) {
                    return false;
                }
            } else if (token instanceof InventoryReference) {

                IEntryDataObject<?, ?> inventory = ((InventoryReference) token)
                        .getInventory();

                if (!ESimulationStage.PRE_PROCESSING.available(inventory)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks if an equation can be simulated, that is, all referenced
     * inventories are available at the simulation stage.
     * 
     * @param e
     *            the equation
     * @return true if the equation can be simulated, otherwise false
     */
    public static boolean canSimulate(Equation e) {
        // Unlike canPreProcess, the time function is allowed here, and only the availability of
        // referenced inventories at the simulation stage is checked.
        List<?> tokens = e.getTokens();

        for (Object token : tokens) {

            if (token instanceof InventoryReference) {

                IEntryDataObject<?, ?> inventory = ((InventoryReference) token)
                        .getInventory();

                if (!ESimulationStage.SIMULATION.available(inventory)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Tokenizes a PDF expression.
     * 
     * @param pdf
     *            the pdf
     * @return the parsed pdf
     */
    public static IDistribution tokenize(String pdf) throws ParseException {

        // Parsing is delegated to the shared DistributionParser obtained by getParser.
        return getParser().parse(pdf);
    }

    /**
     * @return metadata about available PDFs
     */
    public static Set<FunctionDistributionMetadata> getAvailableDistributions() {

        return getParser().getAvailableMetadata();
    }

    private static DistributionParser getParser() {

        // The parser instance is fetched on the first call and reused afterwards.
        if (distributionParser == null) {
            distributionParser = DistributionParser.getInstance();
        }

        return distributionParser;
    }

    /**
     * Resolves the names met by ValueIterator against the data model of the value owner. Its
     * model, finder, subsystem and prefix fields are all derived from that owner in setValueOwner.
     */
    private static class DataModelSource implements IIndexSource,
            IInventorySource, IFunctionSource, IArgumentSource {

        private ISubSystem subModel;
        private DataModel dataModel;
        private DataObjectFinder finder;
        private String subSystemPrefix;
        private IEntryDataObject<?, ?> valueOwner;

        public DataModelSource(IEntryDataObject<?, ?> inventory) {
            setValueOwner(inventory);
        }

        @Override
        public Object[] getIndices(IEntryDataObject<?, ?> inventory,
                String... indexNames) {

            // A name at position i is searched only when the inventory has more than i dimensions,
            // but then every dimension is tried until one yields an index. Names left unresolved
            // become UnidentifiedIndex objects carrying the name rather than nulls.
            Object[] indices = new Object[indexNames.length];

            for (int i = 0; i < indexNames.length; i++) {

                if (inventory.getDimension() > i) {
                    for (int d = 0; d < inventory.getDimension()
                            && indices[i] == null; d++) {

                        EcolegoIndexList list = (EcolegoIndexList) inventory
                                .getIndexList(d);
                        if (list != null) {
                            indices[i] = list.getByName(indexNames[i]);

                            // For a connection owner and a compartment-rooted list, the _source_
                            // and _target_ names become the SOURCE and TARGET placeholders when
                            // that end is a compartment. This overrides any result of the name
                            // lookup.
                            if (valueOwner instanceof IConnection) {

                                if (list.getParent() == null) {
                                    Logger.getLogger(ParserUtil.class).error(
                                            "Parent index list is null");
                                } else if (list.getRootIndexList() == list
                                                .getParent()
                                        .getAllCompartmentsIndexList()) {

                                    IConnection con = (IConnection) valueOwner;
                                    if (SOURCE_INDEX.equals(indexNames[i])
                                            && con.getSource() instanceof Compartment) {
                                        indices[i] = SOURCE;
                                    }

                                    if (TARGET_INDEX.equals(indexNames[i])
                                            && con.getTarget() instanceof Compartment) {
                                        indices[i] = TARGET;
                                    }
                                }
                            }

                            // A mapped list may hold elements that differ from its root's, so the
                            // root list is tried by the same name.
                            if (indices[i] == null && list.isMapped()) {
                                indices[i] = list.getRootIndexList().getByName(
                                        indexNames[i]);
                            }

                            // Inside a nested subsystem, names are also tried with the subsystem
                            // prefix. Example: in subsystem S1, an unknown name c1 is retried as
                            // S1.c1.
                            if (indices[i] == null && subSystemPrefix != null) {
                                indices[i] = ((IIndexList) inventory
                                        .getIndexList(d)).getByName(new StringBuilder(
                                        subSystemPrefix).append(indexNames[i])
                                        .toString());
                            }
                        }
                    }
                }

                if (indices[i] == null) {
                    indices[i] = new UnidentifiedIndex(indexNames[i]);
                }
            }

            return indices;
        }

        @Override
        public FunctionParameterMetadata<?> getArgument(String name) {
            return valueOwner.getSupportsArguments() ? ((IArgumentable) valueOwner)
                    .getArgument(name) : null;
        }

        @Override
        public IEntryDataObject<?, ?> getInventory(String name) {

            IEntryDataObject<?, ?> currentInventory = finder
                    .getEntryDataObjectByName(subModel, name);

            if (currentInventory == null) {
                currentInventory = finder.getEntryDataObjectById(name);
            }

            if (currentInventory == null) {
                currentInventory = (IEntryDataObject<?, ?>) new UnidentifiedInventory(name);
            }

            return currentInventory;
        }

        @Override
        public IFunction getFunction(String name) {

            IFunction f = FunctionFactory.getInstance().getFunction(name);

            if (f == null) {
                f = (IFunction) dataModel.getFunctionModel().getByName(name);
            }

            return f;
        }

        public DataModel getDataModel() {
            return dataModel;
        }

        /**
         * The prefix is always reset, but with a null inventory every other field keeps its
         * earlier value. The owner's grandparent must be a DataModel, or the cast fails.
         */
        public void setValueOwner(IEntryDataObject<?, ?> inventory) {

            subSystemPrefix = null;

            if (inventory != null) {
                valueOwner = inventory;
                subModel = inventory.getSubSystem();
                dataModel = (DataModel) inventory.getParent().getParent();
                finder = dataModel.getFinder();

                // A prefix of the subsystem id followed by a dot is set only when the owner's
                // subsystem itself sits in another subsystem.
                if (subModel.getSubSystem() != null) {
                    subSystemPrefix = subModel.getId() + ".";
                }
            }
        }
    }

    /**
     * Searches for a substring in a string and returns true if the substring
     * exists and is delimited by separators (non-letters or non-digits).
     * 
     * @param equation
     *            the string to search
     * @param token
     *            the substring to look for
     * @return true if the delimited substring exists, otherwise false
     */
    public static final boolean containsToken(String equation, String token) {

        // Each occurrence counts only when bounded on both sides by the string's edges or by a
        // character that is not a letter or digit. After a rejected hit, the search resumes just
        // past it.
        int index = equation.indexOf(token);
        int length = equation.length();
        int tokenLength = token.length();

        while (index != -1) {

            // Example: containsToken("ab+b", "b") rejects the hit at 1 because 'a' comes before
            // it, then accepts the hit at 3, which has '+' before it and the string end after it.
            if ((index == 0 || !Character.isLetterOrDigit(equation
                    .charAt(index - 1)))
                    && (index + tokenLength == length || !Character
                            .isLetterOrDigit(equation.charAt(index
                                    + tokenLength)))) {
                return true;
            }

            index = equation.indexOf(token, index + tokenLength);
        }

        return false;
    }

    /**
     * Searches for the next comma in tokens, starting at i and beginning at
     * parameter level 0. That is, any commas inside parenthesis (functions) are
     * ignored.
     * 
     * @param tokens
     *            the list of tokens to search
     * @param i
     *            the start index
     * @return the index or -1 if no such token exists
     */
    public static int findNextComma(List tokens, int i) {
        // Tokens are compared by identity with the shared operator objects.
        for (; i < tokens.size(); i++) {

            if (tokens.get(i) == DefaultOperatorSource.LEFT) {
                // Skips a whole parenthesised group. Example: for f ( a , b ) , c starting at 0,
                // the '(' at 1 makes findClosingParenthesis return 6, i becomes 5, the loop
                // increment makes it 6, and the comma there is returned.
                i = findClosingParenthesis(tokens, i + 1) - 1; // one less due
                // to the i++
            } else if (tokens.get(i) == DefaultOperatorSource.COMMA) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Searches for a closing parenthesis of an opened parenthesis.
     * 
     * @param tokens
     *            the list of tokens
     * @param i
     *            the starting point, 1 further than the first parenthesis
     * @return -1 if no closing parenthesis could be found, otherwise the index
     *         after the closing parenthesis
     */
    public static int findClosingParenthesis(List tokens, int i) {

        // i points just past the opening parenthesis, so the count starts at one open level.
        int pCount = 1;

        while (pCount > 0 && i < tokens.size()) {

            if (tokens.get(i) == DefaultOperatorSource.LEFT) {
                pCount++;
            } else if (tokens.get(i) == DefaultOperatorSource.RIGHT) {
                pCount--;
            }

            i++;
        }

        if (pCount != 0) {
            return -1;
        }

        // Returns the position after the matching ')', which callers use as the exclusive end of a
        // sublist; the content is i..result-2.
        return i;
    }

    /**
     * Searches for an opening parenthesis of a closed parenthesis.
     * 
     * @param tokens
     *            the list of tokens
     * @param i
     *            the starting point
     * @return -1 if no opening parenthesis could be found, otherwise the index
     *         of an opening parenthesis
     */
    public static int findOpeningParenthesis(List tokens, int i) {

        // Starting at 0 returns 0 at once, without a search.
        if (i == 0) {
            return 0;
        }

        int pCount = 1;

        // The token at i itself is not examined, only those before it, so i is typically the
        // position of the closing ')'. Example: for ( a ) with i at 2, the scan meets a, then '('
        // at 0, and returns 0.
        while (pCount > 0 && i > 0) {

            if (tokens.get(i - 1) == DefaultOperatorSource.RIGHT) {
                pCount++;
            } else if (tokens.get(i - 1) == DefaultOperatorSource.LEFT) {
                pCount--;
            }

            i--;
        }

        if (pCount != 0) {
            return -1;
        }

        return i;
    }

    /**
     * Searches for the next comparative operator in a list of tokens
     * 
     * @param tokens
     *            the list of tokens
     * @param i
     *            the start index
     * @return -1 if no comparative operator could be found, otherwise the index
     *         of a comparative operator
     * @see OperatorSource#GT
     * @see OperatorSource#GTE
     * @see OperatorSource#LT
     * @see OperatorSource#LTE
     * @see OperatorSource#EQUALS
     * @see OperatorSource#NOT_EQUAL
     */
    public static int findNextComparativeOperator(List tokens, int i) {

        // The search includes position i and returns the first comparative operator from there.
        for (; i < tokens.size(); i++) {
            if (isComparativeOperator(tokens.get(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Searches for the next logical operator in a list of tokens
     * 
     * @param tokens
     *            the list of tokens
     * @param i
     *            the start index
     * @return -1 if no logical operator could be found, otherwise the index of
     *         a logical operator
     * @see OperatorSource#AND
     * @see OperatorSource#OR
     */
    public static int findNextLogicalOperator(List tokens, int i) {

        // The search includes position i; only AND and OR count, matched by identity.
        for (; i < tokens.size(); i++) {

            Object token = tokens.get(i);

            if (token == OperatorSource.AND || token == OperatorSource.OR) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks if a token is a comparative operator.
     * 
     * @param token
     *            token to check
     * @return true if token is a comparative operator, otherwise false
     * @see OperatorSource#GT
     * @see OperatorSource#GTE
     * @see OperatorSource#LT
     * @see OperatorSource#LTE
     * @see OperatorSource#EQUALS
     * @see OperatorSource#NOT_EQUAL
     */
    public static boolean isComparativeOperator(Object token) {

        // Identity comparison against the six shared comparison operator instances.
        return (token == OperatorSource.GT || token == OperatorSource.GTE
                || token == OperatorSource.LT || token == OperatorSource.LTE
                || token == OperatorSource.EQUALS || token == OperatorSource.NOT_EQUAL);
    }

    /**
     * Creates an equation block of a list of tokens.
     * 
     * @param tokens
     *            the list of tokens
     * @return an equation block
     * @throws ParseException
     *             if the tokens aren't valid
     */
    public static EquationBlock createEquationBlock(List<Object> tokens)
            throws ParseException {

        // Parenthesised groups become nested EquationBlocks, function calls become FunctionBlocks,
        // and operators, values and ignorable content are added directly. Each ParseException
        // offset is a position in the list passed in, which for nested calls is a sublist.
        EquationBlock block = new EquationBlock();

        int c = 0;
        int n = tokens.size();

        Object token = null;

        while (c < n) {

            token = tokens.get(c);

            if (token == OperatorSource.LEFT) {

                // end is one past the matching ')', so the group's content is c+1..end-1 and the
                // scan resumes after the ')'.
                int end = findClosingParenthesis(tokens, c + 1);

                if (end == -1) {
                    throw new ParseException(EcolegoMessages
                            .getString("ParserUtil.NoClosingParenthesisErrorMessage"),
                            c);
                }

                // A group may start the block or follow an operator. Example: a value followed by
                // a group such as 2(3) is rejected here.
                int size = block.getTokens().size();

                if (size > 0) {

                    Object lastToken = block.getTokens().get(size - 1);

                    if (!(lastToken instanceof Operator)) {
                        throw new ParseException(
                                String.format(
                                        EcolegoMessages
                                                .getString("ParserUtil.FollowedByOperatorErrorMessage"),
                                        lastToken.toString()), c);
                    }
                }

                EquationBlock parenthesis = createEquationBlock(tokens.subList(
                        c + 1, end - 1));
                block.add(parenthesis);
                c = end;

            } else if (isFunction(token)) {

                FunctionBlock function = null;

                // A function name not followed by '(' is a call with no arguments, such as a bare
                // time.
                if (c == n - 1 || tokens.get(c + 1) != OperatorSource.LEFT) {
                    function = createFunctionBlock(token,
                            Collections.emptyList());
                    c++;
                } else {

                    // c+1 holds the '(' itself, so the matching search starts one token later.
                    int end = findClosingParenthesis(tokens, c + 2);

                    if (end == -1) {
                        throw new ParseException(EcolegoMessages
                                .getString("ParserUtil.NoClosingParenthesisErrorMessage"),
                                c);
                    }

                    function = createFunctionBlock(token, tokens.subList(c + 2,
                            end - 1));
                    c = end;
                }

                block.add(function);

            } else if (token instanceof Operator) {

                // An operator may not end the list.
                if (c == n - 1) {
                    throw new ParseException(
                            String.format(
                                    EcolegoMessages
                                            .getString("ParserUtil.FollowedByValueErrorMessage"),
                                    token.toString()), c);
                }

                // Power may not be followed directly by a sign; the exponent must then be in
                // parentheses.
                if (token == OperatorSource.POWER) {

                    Object next = tokens.get(c + 1);

                    if (next == OperatorSource.PLUS
                            || next == OperatorSource.MINUS) {
                        throw new ParseException("The exponent expression when using ^ "
                                + "(power) must be within parenthesis if the "
                                + "number of items is more than one. For "
                                + "instance a^(-b) is valid, but a^-b is not.",
                                c);
                    }
                }

                if (c != 0 || token == OperatorSource.PLUS
                        || token == OperatorSource.MINUS) {

                    Object nextToken = tokens.get(c + 1);
                    if (!(nextToken instanceof Operator)
                            || nextToken == OperatorSource.PLUS
                            || nextToken == OperatorSource.MINUS) {

                        block.add(token);
                        c++;

                    } else {
                        throw new ParseException(
                                String.format(
                                        EcolegoMessages
                                                .getString("ParserUtil.FollowedByValueErrorMessage"),
                                        token.toString()), c);
                    }
                } else {
                    throw new ParseException(
                            String.format(
                                    EcolegoMessages
                                            .getString("ParserUtil.PrecededByValueErrorMessage"),
                                    token.toString()), c);
                }

            } else if (token instanceof InventoryReference
                    || token instanceof Number
                    || token instanceof FunctionParameterMetadata
                    || token instanceof ModelVariable) {

                // A value must open the list or follow an operator, and must end the list or be
                // followed by one. Example: two adjacent values a b fail on the first, because it
                // is not followed by an operator.
                if (c <= 0 || tokens.get(c - 1) instanceof Operator) {

                    if (c >= n - 1 || tokens.get(c + 1) instanceof Operator) {

                        block.add(token);
                        c++;

                    } else {
                        throw new ParseException(
                                String.format(
                                        EcolegoMessages
                                                .getString("ParserUtil.FollowedByOperatorErrorMessage"),
                                        token.toString()), c);
                    }
                } else {
                    throw new ParseException(
                            String.format(
                                    EcolegoMessages
                                            .getString("ParserUtil.PrecededByOperatorErrorMessage"),
                                    token.toString()), c);
                }
            } else if (token instanceof IgnoreableContent) {
                // Ignorable content is kept in the block without the neighbour checks used for
                // values.
                block.add(token);
                c++;
            } else {
                throw new ParseException(String.format(EcolegoMessages
                        .getString("ParserUtil.IllegalTokenErrorMessage"),
                        token.toString()), c);
            }
        }

        block.trim();

        return block;
    }

    /**
     * Checks if a token is a function.
     * 
     * @param token
     *            the token to check
     * @return true if the token is a function (argument or builtin-in),
     *         otherwise false
     */
    private static boolean isFunction(Object token) {

        // Any IFunction counts, including unidentified ones, which createFunctionBlock rejects.
        if (token instanceof IFunction) {
            return true;
        }

        if (token instanceof InventoryReference) {
            // An inventory reference is treated as a call when its inventory takes arguments.
            return ((InventoryReference) token).getInventory()
                    .getSupportsArguments();
        }

        return false;
    }

    private static FunctionBlock createFunctionBlock(Object function,
            List<Object> tokens) throws ParseException {

        FunctionBlock functionBlock = new FunctionBlock(function);

        // Arguments are split at top-level commas, and each one is parsed as its own equation
        // block.
        for (int c = 0, nextComma; c < tokens.size(); c = nextComma + 1) {

            nextComma = findNextComma(tokens, c);

            // A comma at the start of an argument means that argument is empty. Example: f(a,,b)
            // fails at the second comma.
            if (nextComma == c) {
                throw new ParseException(
                        EcolegoMessages
                                .getString("ParserUtil.EmptyFunctionErrorMessage"),
                        c);
            }

            // With no further comma, the last argument runs to the end of the list.
            if (nextComma == -1) {
                nextComma = tokens.size();
            }

            EquationBlock block = createEquationBlock(tokens.subList(c,
                    nextComma));
            functionBlock.add(block);
        }

        // An argument-taking inventory must receive exactly its declared number of arguments.
        // Arity errors report offset 0, not the token position.
        if (function instanceof InventoryReference) {

            IEntryDataObject<?, ?> edo = ((InventoryReference) function)
                    .getInventory();

            int n = functionBlock.getArguments().size();

            if (!edo.getSupportsArguments()) {
                throw new ParseException(
                        String.format(
                                EcolegoMessages
                                        .getString("ParserUtil.ArgumentsNotAllowedErrorMessage"),
                                edo.getName()), 0);
            }

            if (((IArgumentable) edo).getNumberOfArguments() != n) {
                throw new ParseException(
                        String.format(
                                EcolegoMessages
                                        .getString("ParserUtil.WrongNumberOfArgumentsErrorMessage"),
                                edo.getName()), 0);
            }
        } else if (function instanceof IFunction) {

            IFunction f = (IFunction) function;

            // A name the sources could not resolve is reported by name.
            if (f instanceof UnidentifiedFunction) {

                throw new ParseException(String.format("Unknown function: %s",
                        f.getName()), 0);
            }

            if ((f.getMetadata() instanceof UseInputAboveMetadata)
                    || (f.getMetadata() instanceof UseInputNearestMetadata)
                    || (f.getMetadata() instanceof UseInputBelowMetadata)
                    || (f.getMetadata() instanceof InterpolationExtrapolationMetadata)
                    || (f.getMetadata() instanceof InterpolationUseEndValuesMetadata)) {

                int n = functionBlock.getArguments().size();
                // This function family needs an odd count of at least three. Example: 3 and 5
                // arguments pass, while 2 or 4 fail.
                if (n < 3 || n % 2 != 1) {
                    throw new ParseException(
                            String.format(
                                    EcolegoMessages
                                            .getString("ParserUtil.WrongNumberOfArgumentsErrorMessage"),
                                    f.getName()), 0);
                }
            } else if ((f.getMetadata() instanceof MinMetadata)
                    || (f.getMetadata() instanceof MaxMetadata)
                    || (f.getMetadata() instanceof MeanMetadata)
                    || (f.getMetadata() instanceof SumMetadata)
                    || (f.getMetadata() instanceof ProductMetadata)) {

                int n = functionBlock.getArguments().size();
                // Min, max, mean, sum and product need at least two arguments, with no upper
                // limit.
                if (n < 2) {
                    throw new ParseException(
                            String.format(
                                    EcolegoMessages
                                            .getString("ParserUtil.WrongNumberOfArgumentsErrorMessage"),
                                    f.getName()), 0);
                }

            } else if (function != null && f.getMetadata() instanceof IfMetadata) {

                int n = functionBlock.getArguments().size();
                // If accepts two or three arguments.
                if (n < 2 || n > 3) {
                    throw new ParseException(
                            String.format(
                                    EcolegoMessages
                                            .getString("ParserUtil.WrongNumberOfArgumentsErrorMessage"),
                                    f.getName()), 0);
                }

            } else if (!(function instanceof UserDefinedFunction)) {

                // User-defined functions skip the count check; every other function must match the
                // parameter count in its metadata exactly.
                if (functionBlock.getArguments().size() != f.getMetadata()
                        .getNumberOfParameters()) {
                    throw new ParseException(
                            String.format(
                                    EcolegoMessages
                                            .getString("ParserUtil.WrongNumberOfArgumentsErrorMessage"),
                                    f.getName()), 0);
                }

            }
        }

        functionBlock.trim();

        return functionBlock;
    }

    /**
     * Checks if a list of tokens contains any conditional operator.
     * 
     * @param tokens
     *            the list of tokens to check.
     * @return true if the list of tokens contains a conditional operator,
     *         otherwise false.
     */
    public static boolean hasCondition(List<Object> tokens) {

        boolean condition = false;

        // Returns true when any token, at any depth of the flat list, is a ConditionalOperator.
        for (Object token : tokens) {

            if (token instanceof ConditionalOperator) {
                condition = true;
            }
        }

        return condition;
    }
}
