package se.belbezo.ecolego.domain;

import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.parser.EquationBlock;
import se.belbezo.ecolego.domain.parser.FunctionBlock;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.facilialib.domain.Value;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.UnidentifiedIndex;
import se.belbezo.facilialib.domain.parser.UnidentifiedInventory;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

/**
 * Registers a parsed expression by extending a {@link Value}.
 *
 */
public class Equation extends Value {
	public static class EquationTokens extends ArrayList<Object> {
	}

	public static final String PROPERTY_TOKENS = "tokens";
	/**
	 * These are single shared instances, so any state set on one is seen by every holder.
	 */
	public static final Equation EMPTY = new Equation("");
	public static final Equation ZERO_EQUATION = new Equation("0");
	private List<Object> tokens;
	private boolean containsUnidentifiedInventories;
	private BelbezoPropertyChangeSupport changeSupport;
	private static int parsings;

	private ETimeDependence timeDependence = ETimeDependence.UNKNOWN;

	private EquationBlock equationBlock;

	private boolean unitless;

	private boolean containsMappedValues;

	public ETimeDependence getTimeDependence() {
		return timeDependence;
	}

	public void setTimeDependence(ETimeDependence timeDependence) {
		this.timeDependence = timeDependence;
	}

	public boolean isContainsMappedValues() {
		return containsMappedValues;
	}

	/**
	 * Set this flag when the equation contains a mapped value.
	 * 
	 * @param containsMappedValues
	 */
	public void setContainsMappedValues(boolean containsMappedValues) {
		this.containsMappedValues = containsMappedValues;
	}

	public static int getParsings() {
		return parsings;
	}

	/**
	 * Construct a copy of the given equation.
	 * 
	 * @param e
	 */
	public Equation(Equation e) {
		this(e.getUnparsedString());
	}

	public Equation(String unparsedString) {
		super(unparsedString);
	}

	private final void createEquationBlock(List<Object> tokens) {
		// Any failure while building leaves the block null, so a null block does not mean the
		// tokens are null.
		equationBlock = null;
		try {
			equationBlock = ParserUtil.createEquationBlock(tokens);
		} catch (Exception e) {
			// Report the failure; the block stays null.
			e.printStackTrace();
		}
	}

	/**
	 * Derived flags are computed before the tokens are stored and the event is fired, so listeners
	 * see flags that match the new tokens. An empty list resets the flags, but an equation block
	 * is still built for it.
	 */
	public final void setTokens(List<Object> tokens) {
		Object old = this.tokens;

		if (tokens != null) {
			createEquationBlock(tokens);
		}

		if (tokens != null && tokens.size() > 0) {
			setContainsUnidentifiedInventories(containsUnknowns(tokens));

			// The time-dependence and mapping checks cast every referenced inventory to
			// EntryDataObject, so they run only when no unidentified inventory or index is
			// present.
			if (!containsUnidentifiedInventories) {
				setTimeDependence(containsTimeDependentTokens(tokens));
				setContainsMappedValues(containsMappedTokens(tokens));
			} else {
				setTimeDependence(ETimeDependence.UNKNOWN);
				setContainsMappedValues(false);
			}
		} else {
			setContainsUnidentifiedInventories(false);
			setTimeDependence(ETimeDependence.UNKNOWN);
			setContainsMappedValues(false);
		}

		// The caller's list is trimmed in place and kept by reference, not copied.
		if (tokens instanceof ArrayList) {
			((ArrayList<?>) tokens).trimToSize();
		}
		this.tokens = tokens;

		firePropertyChange(PROPERTY_TOKENS, old, tokens);
		invalidate();
	}

	public final List<Object> getTokens() {
		return tokens;
	}

	public final EquationBlock getEquationBlock() {
		return equationBlock;
	}

	/**
	 * Checks if the equation contains a specific token from an
	 * identifier, function or inventory object and returns a boolean result.
	 * 
	 * @param token Object token to be checked.
	 * @return True or false.
	 */
	public final boolean containsToken(final Object token) {
		// Comparison is by identity. An InventoryReference token matches when its inventory or one
		// of its indices is the given object, never the reference itself.
		List<Object> tokens = getTokens();

		if (tokens != null) {
			// Iterate over tokens.
			for (Object t : tokens) {
				// Inventory reference.
				if (t instanceof InventoryReference) {
					InventoryReference ir = (InventoryReference) t;

					// Compare objects.
					if (ir.getInventory() == token) {
						return true;
					}

					// Iterate over indices to compare objects.
					for (int i = 0; i < ir.getNumberOfIndices(); i++) {
						if (ir.getIndex(i) == token) {
							return true;
						}
					}
				}
				// Compare other tokens.
				else if (t == token) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Get a list of {@link UnidentifiedInventory}s in this Equation. If no
	 * unidentified inventories exist in this equation, this method returns
	 * null.
	 * 
	 * @return a list of {@link UnidentifiedInventory}s.
	 */
	public static List<UnidentifiedInventory> getUnidentifiedInventories(Equation equation) {
		// Returns null, not an empty list, when nothing matches. Duplicates are dropped using
		// equals().
		List<UnidentifiedInventory> list = null;

		// Iterate over tokens.
		if (equation.tokens != null) {
			for (Object o : equation.tokens) {
				// Inventory reference.
				if (o instanceof InventoryReference) {
					InventoryReference i = (InventoryReference) o;
					// Check for instance.
					if (i.getInventory() instanceof UnidentifiedInventory) {
						// Create list if null.
						if (list == null) {
							list = new ArrayList<UnidentifiedInventory>();
						}

						// Check if list contains inventory.
						if (!list.contains(i.getInventory())) {
							list.add((UnidentifiedInventory) i.getInventory());
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Get a list of {@link InventoryReference}s in this Equation. If no
	 * inventory references exist in this equation, this method returns null.
	 * 
	 * @return a list of {@link InventoryReference}s.
	 */
	public static List<InventoryReference> getInventoryReferences(Equation equation) {
		// Returns null when there are no references. Equal references are listed once.
		List<InventoryReference> list = null;

		// Iterate over tokens.
		if (equation.tokens != null) {
			for (Object o : equation.tokens) {
				// Inventory reference.
				if (o instanceof InventoryReference) {
					InventoryReference i = (InventoryReference) o;

					// Create list if null.
					if (list == null) {
						list = new ArrayList<InventoryReference>();
					}

					// Check if list contains reference.
					if (!list.contains(i)) {
						list.add(i);
					}
				}
			}
		}

		return list;
	}

	@Override
	public String getUnparsedString() {
		// With no stored string, the text is rebuilt from the tokens. Ids are qualified against
		// the grandparent's subsystem when there is one, or with a null context otherwise. If the
		// tokens are null, the result is "".
		String unparsed = super.getUnparsedString();

		if (unparsed == null) {
			if (getParent() != null && getParent().getParent() != null) {
				unparsed = toString(((EntryDataObject<?>) getParent().getParent()).getSubSystem());
			} else {
				unparsed = toString(null);
			}
		}

		return unparsed;
	}

	@Override
	public void setUnparsedString(String s) {
		// Setting the text this way always reparses.
		setUnparsedString(s, true);
	}

	/**
	 * With parse false, the tokens from the previous string are kept and isParsed() stays true.
	 */
	public void setUnparsedString(String s, boolean parse) {
		super.setUnparsedString(s);
		if (parse) {
			parse();
		}
	}

	/**
	 * Create a string representation for this {@link Equation} within the local
	 * scope of a {@link ISubSystem}. ID:s and index names that does not belong
	 * to this SubSystem are qualified with a SubSystem path.
	 * 
	 * @param subSystemContext SubSystem in which the Expression object belongs.
	 */
	public String toString(ISubSystem subSystemContext) {
		return toString(subSystemContext, getTokens());
	}

	/**
	 * Create a string representation for the given tokens within the local
	 * scope of a {@link ISubSystem}. ID:s and index names that does not belong
	 * to this SubSystem are qualified with a SubSystem path.
	 * 
	 * @param subSystemContext SubSystem in which the Expression token (or
	 *            {@link Equation} object belongs.
	 * @param tokens A list of tokens to be merged into a string.
	 */
	public static String toString(ISubSystem subSystemContext, List<Object> tokens) {
		// Token elements must be non-null; each one is appended through toString() unless it is an
		// inventory reference.
		if (tokens == null) {
			return "";
		}

		StringBuilder buffer = new StringBuilder();
		Object o = null;
		for (int i = 0; i < tokens.size(); i++) {
			o = tokens.get(i);

			if (o instanceof InventoryReference) {
				((InventoryReference) o).append(subSystemContext, buffer);
			} else {
				buffer.append(o.toString());
			}
		}

		return buffer.toString();
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Events are sent only after a listener has been added, because the support object is
		// created lazily.
		if (changeSupport != null) {
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Adds a PropertyChangeListener to the listener list. The listener is
	 * registered for all bound properties of this class.
	 * 
	 * @param listener The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.addPropertyChangeListener(listener);
	}

	private void lazilyCreateBelbezoPropertyChangeSupport() {
		if (changeSupport == null) {
			changeSupport = new BelbezoPropertyChangeSupport(this);
		}
	}

	/**
	 * Adds a PropertyChangeListener for a specific property. The listener will
	 * be invoked only when a call on firePropertyChange names that specific
	 * property.
	 * 
	 * @param propertyName the name of the property to listen on
	 * @param listener the PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes a PropertyChangeListener from the listener list. This removes a
	 * PropertyChangeListener that was registered for all properties.
	 * 
	 * @param listener the PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Removes a PropertyChangeListener for a specific property.
	 * 
	 * @param propertyName valid property name
	 * @param listener the PropertyChangeListener object to be removed
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Parsing happens only when no tokens are held.
		if (!isParsed()) {
			parse();
		}
	}

	public boolean isParsed() {
		return tokens != null;
	}

	/**
	 * Get if this Expression object contains unidentified inventories or not. A
	 * tag that reveals if the Expression contains {@link UnidentifiedInventory
	 * unidentified inventories} or {@link UnidentifiedIndex unidentified
	 * indices}.
	 * 
	 * @return True if and only if the Equation contains unidentified
	 *         inventories.
	 */
	public boolean isContainsUnidentifiedInventories() {
		return containsUnidentifiedInventories;
	}

	/**
	 * Set if this Expression object contains unidentified inventories or not.
	 * 
	 * @param containsUnidentifiedInventories
	 * @see Equation#isContainsUnidentifiedInventories()
	 */
	public void setContainsUnidentifiedInventories(boolean containsUnidentifiedInventories) {
		this.containsUnidentifiedInventories = containsUnidentifiedInventories;
	}

	/**
	 * Checks if the list of tokens contains any unidentified {@Link Inventory
	 * inventories} or {@Link SubSystemInventory inventories}. Indices are also
	 * checked.
	 * 
	 * @param tokens List of tokens to be checked.
	 * @return Boolean value true if the list contains any not defined
	 *         {@Link Inventory inventories} (A[B, C]).
	 */
	private static final boolean containsUnknowns(final List<Object> tokens) {
		// Unidentified indices count as well, so the flag is true even when every inventory is
		// known.
		for (Object o : tokens) {
			// Inventory reference.
			if (o instanceof InventoryReference) {
				// Cast to inventory reference.
				InventoryReference ref = (InventoryReference) o;

				// Return true for unknown inventory (A[B, C]).
				if (ref.getInventory() instanceof UnidentifiedInventory) {
					return true;
				}

				// Return true for unknown index.
				for (int i = 0; i < ref.getNumberOfIndices(); i++) {
					if (ref.getIndex(i) instanceof UnidentifiedIndex) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Checks if the list of tokens contains any time dependent {@link Inventory
	 * inventories} or the time() function.
	 * 
	 * @param tokens List of tokens to be checked.
	 * @return UNKNOWN if any referenced inventory has unknown time dependence,
	 *         TIME_DEPENDENT if any token is time dependent, otherwise
	 *         NOT_TIME_DEPENDENT.
	 */
	private static final ETimeDependence containsTimeDependentTokens(final List<Object> tokens) {
		// First, check for unknown cases (unknown inventories).
		for (Object o : tokens) {
			// Inventory reference.
			if (o instanceof InventoryReference) {
				// Cast to inventory reference.
				InventoryReference ref = (InventoryReference) o;
				EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
				// Return unknown for unknown inventory (A[B, C]).
				if (edo.getTimeDependence() == ETimeDependence.UNKNOWN) {
					return ETimeDependence.UNKNOWN;
				}
			}
		}

		// Second, check for time dependent equations.
		for (final Object o : tokens) {
			// Function.
			if (o instanceof IFunction) {
				// The time() function makes the equation time dependent.
				if ("time".equals(((IFunction) o).getName())) {
					return ETimeDependence.TIME_DEPENDENT;
				}
			} else if (o instanceof InventoryReference) {
				// Cast to inventory reference.
				InventoryReference ref = (InventoryReference) o;

				EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();

				// Return time dependent for a time dependent inventory.
				if (edo.getTimeDependence() == ETimeDependence.TIME_DEPENDENT) {
					return ETimeDependence.TIME_DEPENDENT;
				}
			}
		}

		return ETimeDependence.NOT_TIME_DEPENDENT;
	}

	/**
	 * Checks if the list of tokens contains any mapped {@link Inventory
	 * inventories}. Dimensions are also checked.
	 * 
	 * @param tokens List of tokens to be checked.
	 * @return Boolean true if the list references an inventory with a mapped
	 *         or subset index that is not given explicitly.
	 */
	private static final boolean containsMappedTokens(final List<Object> tokens) {
		for (Object o : tokens) {
			// Inventory reference.
			if (o instanceof InventoryReference) {
				// Cast to inventory reference.
				InventoryReference ref = (InventoryReference) o;
				EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
				// Check inventory dimension and compare with the number of
				// indices of the reference.
				if (edo.getDimension() > ref.getNumberOfIndices()) {
					// Check if any index of the referenced inventory is mapped.
					for (int i = 0; i < edo.getDimension(); i++) {
						EcolegoIndexList list = edo.getIndexList(i);
						if (list.isMapped() || list.isSubSet()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	public void parse() {
		// Without a grandparent this does nothing, and the previous tokens remain.
		if (getParent() != null && getParent().getParent() != null) {
			parse((EntryDataObject<?>) getParent().getParent());
		}
	}

	@SuppressWarnings("unchecked")
	public void parse(EntryDataObject<?> parent) {
		// Parse it...
		String s = getUnparsedString();
		// Parsing needs the owner to sit two levels deep in the tree; otherwise the tokens are
		// cleared.
		if (parent.getParent() != null && parent.getParent().getParent() != null && s != null) {
			try {
				List<Object> tokens = ParserUtil.tokenize(s, parent);
				// Set tokens and evaluation tree.
				setTokens(tokens);
			} catch (ParseException pe) {
				// On a parse error the tokens become null, so isParsed() stays false and the next
				// addNotify parses again.
				setTokens(null);
				pe.printStackTrace();
			}
		} else {
			setTokens(null);
		}
		// The counter grows on every call to this method, including failed and skipped parses.
		Equation.parsings++;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the text contributes to the hash, as equal equations always have equal text.
		result = prime * result + super.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		// Equality also needs super.equals. When either side has null tokens, the tokens are not
		// compared at all.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Equation other = (Equation) obj;
		if (tokens != null && other.tokens != null)
			return tokens.equals(other.tokens);
		return true;
	}

	public boolean isUnitless() {
		return unitless;
	}

	public void setUnitless(boolean unitless) {
		this.unitless = unitless;
	}

	/**
	 * Matches are made by toString() equality, not identity, in both the token list and the
	 * equation block tree. This needs parsed tokens. No property change is fired, and the derived
	 * flags are not recomputed.
	 */
	public void replaceToken(Object token, Object newToken) {
		if (token == null || newToken == null)
			return;
		replaceToken(token, newToken, tokens);

		if (equationBlock != null)
			replaceToken(token, newToken, equationBlock.getTokens());
	}

	/**
	 * EquationBlock and FunctionBlock entries are never replaced themselves; only their nested
	 * tokens and argument tokens are.
	 */
	private void replaceToken(Object token, Object newToken, List<Object> tokens) {
		for (int i = 0; i < tokens.size(); i++) {
			Object t = tokens.get(i);
			if (t instanceof EquationBlock)
				replaceToken(token, newToken, ((EquationBlock) t).getTokens());
			else
				if (t instanceof FunctionBlock) {
					List<EquationBlock> args = ((FunctionBlock) t).getArguments();
					for (EquationBlock block : args)
						replaceToken(token, newToken, block.getTokens());
				} else
					if (t != null && t.toString().equals(token.toString()))
						tokens.set(i, newToken);
		}
	}
}
