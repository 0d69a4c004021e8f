/*
 * Generates the calculation code for an aggregate, with one equation per index case that combines
 * the aggregate's targets. writeCalculateMethod sets the parser's current owner, writes the
 * cached-method start, a switch whose cases come from AggregateEquationFetcher, and the method
 * end, then resets the owner. For each case the fetcher keeps only implicitly enabled targets
 * whose index names all resolve, then emits 0.0, a single reference, or a function call over all
 * of them.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.util.ArrayUtil;

public class AggregateClassWriter extends EntryDataObjectClassWriter<Aggregate> {

    @Override
    public void writeMethods() {
        writeCalculateMethod();
        writeGetResultMethod();
    }

    protected void writeCalculateMethod() {
        // The owner must be set while the switch is written and reset to null afterwards, so later
        // writers don't inherit it.
        ParserUtil.setCurrentOwner(getObject());
        writeMethodStartForCachedObject();
        writeSwitchStatement(new AggregateEquationFetcher());
        writeMethodEndForCachedObject();
        ParserUtil.setCurrentOwner(null);
    }

    private class AggregateEquationFetcher implements IValueMapper<Aggregate> {
        @Override
        public Object getValue(Aggregate edo, Object... indices) {
            Aggregate aggregate = edo;
            // Indices are set before target names are resolved, so resolution uses this case's
            // indices; they are cleared again before the equation is returned.
            ParserUtil.setCurrentIndices(indices);
            List<EntryDataObject<?>> targets = new ArrayList<EntryDataObject<?>>();
            for (EntryDataObject<?> t : aggregate.getTargets()) {
                if (t.isImplicitlyEnabled()) {
                    Object[] resolved = ParserUtil.resolveIndexNames(new InventoryReference((IEntryDataObject) t));
                    // A target with any index name that does not resolve for these indices is left
                    // out.
                    if (!ArrayUtil.contains(resolved, null)) {
                        targets.add(t);
                    }
                }
            }

            List<Object> tokens = new ArrayList<Object>();

            if (targets.size() == 0) {
                tokens.add(0.0);
            } else if (targets.size() == 1) {
                tokens.add(new InventoryReference(targets.get(0)));
            } else {
                // With three targets A, B and C and SUM, the tokens read sum ( A , B , C ), with
                // commas only between references.
                String function = null;
                switch (aggregate.getOperation()) {
                case SUM:
                    function = "sum";
                    break;
                case PRODUCT:
                    function = "prod";
                    break;
                case MIN:
                    function = "min";
                    break;
                case MAX:
                    function = "max";
                    break;
                case MEAN:
                    function = "mean";
                    break;
                default:
                    break;
                }
                tokens.add(FunctionFactory.getInstance().getFunction(function));
                tokens.add(OperatorSource.LEFT);
                Iterator<EntryDataObject<?>> i = targets.iterator();
                while (i.hasNext()) {
                    tokens.add(new InventoryReference(i.next()));
                    if (i.hasNext()) {
                        tokens.add(OperatorSource.COMMA);
                    }
                }
                tokens.add(OperatorSource.RIGHT);
            }

            ParserUtil.clearCurrentIndices();

            // Tokens are set directly on an equation with empty text, so nothing is parsed.
            Equation e = new Equation("");
            e.setTokens(tokens);
            return e;
        }
    }
}
