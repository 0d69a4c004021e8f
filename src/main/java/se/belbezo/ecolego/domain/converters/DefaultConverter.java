/*
 * Converts a model element into a new element of another kind, keeping its name, subsystem,
 * descriptive fields and per-index values. convertTo asks the factory for an empty object of the
 * requested class and copies the metadata. It then walks every index combination of the source and
 * passes each stored entry to createValue. createValue reduces the entry to one string, then
 * parses that string into an entry of the kind the new object holds. setFactory must be called
 * before convertTo, since every supported branch uses the factory.
 */
package se.belbezo.ecolego.domain.converters;

import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.Map;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.IConverter;
import se.belbezo.facilialib.util.CollectionUtil;

public class DefaultConverter implements IConverter {

	/**
	 * Supplies the new, empty objects; it is null until setFactory is called.
	 */
	DataObjectFactory factory;

	public DataObjectFactory getFactory() {
		return factory;
	}

	@Override
	public void setFactory(DataObjectFactory factory) {
		this.factory = factory;
	}

	@Override
	public EntryDataObject convertTo(EntryDataObject object, Class type) {
		EntryDataObject newObject = null;

		if (type.equals(Compartment.class)) {
			newObject = factory.createCompartment(object.getName(), object
					.getSubSystem(), object.getIndexLists());
		} else if (type.equals(Delay.class)) {
			newObject = factory.createDelay(object.getName(), object
					.getSubSystem(), object.getIndexLists());
		} else if (type.equals(EcolegoParameter.class)) {
			newObject = factory.createParameter(object.getName(), object
					.getSubSystem(), object.getIndexLists());
		} else if (type.equals(Expression.class)) {
			newObject = factory.createExpression(object.getName(), object
					.getSubSystem(), object.getIndexLists());
		} else if (type.equals(LookupTable.class)) {
			newObject = factory.createLookupTable(object.getName(), object
					.getSubSystem(), object.getIndexLists());
		} else if (type.equals(Transfer.class)) {
			newObject = factory.createTransfer(object.getName(), ((IConnection) object)
					.getSource(), ((IConnection) object).getTarget());
			newObject.setIndexLists(object.getIndexLists());
		} else {
			return null;
		}

		// A PropertyVetoException from any setter skips all later steps, including the value copy,
		// and the partly filled object is still returned.
		try {
			newObject.setName(object.getName());
			newObject.setSubSystem(object.getSubSystem());
			newObject.setAuthor(object.getAuthor());
			newObject.setDescription(object.getDescription());
			newObject.setURL(object.getURL());
			newObject.setFullName(object.getFullName());

			Iterator<Object[]> indexIterator = DomainUtil.iterateIndices(object,
					false, true, false);
			// Each index combination is read from the source and written at the same indices in
			// the new object; a position with no entry is given the null that createValue returns.
			while (indexIterator.hasNext()) {
				Object[] indices = indexIterator.next();
				ValueContainerEntry entry = object.get(indices);
				newObject.put(createValue(newObject, entry), indices);
			}

		} catch (PropertyVetoException e) {
			e.printStackTrace();
		}

		return newObject;
	}

	/**
	 * Returns null when entry is null; otherwise it returns a fresh entry of the kind matching
	 * newObject, whatever kind the source entry was.
	 */
	private ValueContainerEntry createValue(EntryDataObject<?> newObject,
			ValueContainerEntry entry) {
		String value = null;
		if (entry != null) {
			// Equations are turned into text through toString and a parameter constant through
			// Double.toString, so a ParameterEntry holding 2.5 gives "2.5"; an unset equation or
			// constant leaves value null.
			if (entry instanceof ExpressionEntry) {
				Equation equation = ((ExpressionEntry) entry).getEquation();
				if (equation != null) {
					value = equation.toString();
				}
			} else if (entry instanceof ParameterEntry) {
				Double constant = ((ParameterEntry) entry).getValue();
				if (constant != null) {
					value = constant.toString();
				}
			} else if (entry instanceof TransferEntry) {
				Equation equation = ((TransferEntry) entry).getTransferEquation();
				if (equation != null) {
					value = equation.toString();
				}
			} else if (entry instanceof DelayEntry) {
				Equation equation = ((DelayEntry) entry).getTarget();
				if (equation != null) {
					value = equation.toString();
				}
			} else if (entry instanceof CompartmentEntry) {
				Equation equation = ((CompartmentEntry) entry).getInitialCondition();
				if (equation != null) {
					value = equation.toString();
				}
			} else if (entry instanceof LookupTableEntry) {
				Map<Double, Double> values = ((LookupTableEntry) entry).getLookupValues();
				if (!CollectionUtil.isEmpty(values)) {
					// Only the first key returned by the map's iterator is used, so a table with
					// points at times 0 and 10 passes on just one of them.
					Double timePoint = values.keySet().iterator().next();
					Object lookupValue = ((LookupTableEntry) entry).getLookupValue(timePoint);
					value = lookupValue != null ? lookupValue.toString() : "";
				}
			} 
			

			// Into a parameter, the text "2.5" becomes 2.5, while equation text such as "a*b"
			// fails to parse and leaves the value null.
			ValueContainerEntry convertedEntry = null;
			if (newObject instanceof EcolegoParameter) {
				convertedEntry = new ParameterEntry();
				if (value != null) {
					Double parsed = null;
					try {
						parsed = Double.parseDouble(value);
					} catch (Exception e) {
						// not a number: the parameter value stays unset
					}

					((ParameterEntry) convertedEntry).setValue(parsed);
				}
			} else if (newObject instanceof Compartment) {
				convertedEntry = new CompartmentEntry();
				if (value != null) {
					((CompartmentEntry) convertedEntry).setInitialCondition(new Equation(value));
				}
			} else if (newObject instanceof Transfer) {
				convertedEntry = new TransferEntry();
				if (value != null) {
					((TransferEntry) convertedEntry).setTransferEquation(new Equation(value));
				}
			} else if (newObject instanceof LookupTable) {
				convertedEntry = new LookupTableEntry();
				Double parsed = null;
				try {
					// The text "3.0" yields a single table point at time 0.0 with value 3.0,
					// whatever time point it was read from in the source.
					parsed = Double.parseDouble(value);
					((LookupTableEntry) convertedEntry).add(0.0, parsed);
				} catch (Exception e) {
					// missing or non-numeric value: the table stays empty
				}
			} else if (newObject instanceof Delay) {
				convertedEntry = new DelayEntry();
				if (value != null) {
					((DelayEntry) convertedEntry).setTarget(new Equation(value));
				}
			} else {
				// Any other target type receives an ExpressionEntry.
				convertedEntry = new ExpressionEntry();
				if (value != null) {
					((ExpressionEntry) convertedEntry).setEquation(new Equation(value));
				}	
			}

			// Comment, unit, author and reference are copied unchanged from the source entry,
			// whatever its kind.
			if (convertedEntry != null) {
				convertedEntry.setValueComment(entry.getValueComment());
				convertedEntry.setValueUnit(entry.getValueUnit());
				convertedEntry.setValueAuthor(entry.getValueAuthor());
				convertedEntry.setReference(entry.getReference());
			}
			
			return convertedEntry;
		}
		return null;
	}

}
