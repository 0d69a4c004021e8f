/*
 * Checks an equation attached to an entry data object and reports parse problems, unknown or
 * disabled references and unit mismatches as messages in a ValidationResult. validate runs the
 * structural checks of validateTarget first. Then, for entries that are not index operations,
 * discrete events or aggregates, it compares the unit derived from the equation with the unit the
 * entry expects. Units are derived by resolveUnit overloads that recurse through equation blocks,
 * function blocks and references, sharing an AMBIGUOUS marker for values whose unit cannot be
 * known. The argumentUnits field is the only mutable state, and it is bound only while an
 * Expression body is being resolved.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.units.BaseUnit;
import javax.units.Unit;
import javax.units.UnitFormat;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.ValidatableUnit;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.parser.EquationBlock;
import se.belbezo.ecolego.domain.parser.FunctionBlock;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.domain.parser.UnidentifiedFunction;
import se.belbezo.facilialib.domain.parser.UnidentifiedIndex;
import se.belbezo.facilialib.domain.parser.UnidentifiedInventory;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationUtil;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.FunctionParameterMetadata;

public class EquationValidator extends AbstractValidator {

	
	/**
	 * Holds a rational exponent such as 3/2, so that x^(3/2) can be resolved as the unit raised to
	 * the numerator and then rooted by the denominator.
	 */
	private class Exponent{
		int numerator;
		
		public Exponent(int i) {
			this(i,1);
		}


		public Exponent(int i, int j) {
			numerator=i;
			denominator=j;
		}
		/**
		 * Defaults to 1, so an integer exponent n is stored as n/1 and its root(1) step leaves the
		 * unit unchanged.
		 */
		int denominator=1;
		
	}
	/**
	 * Sentinel unit compared by identity, never by equals, standing for "unit unknown" (plain
	 * numbers, user-defined functions, time without a model). Wherever a specific unit is
	 * required, an AMBIGUOUS operand is accepted and yields to the other side.
	 */
	private static Unit AMBIGUOUS=BaseUnit.getInstance(EcolegoMessages.getString("EquationValidator.AmbigiousUnit"));  
	/**
	 * Maps Expression parameters to the units of the actual arguments; it is non-null only during
	 * the Expression branch of resolveUnit(FunctionBlock), and parameter tokens seen outside that
	 * window fail to resolve.
	 */
	private Map<FunctionParameterMetadata<?>, Unit> argumentUnits;
	
	/**
	 * Builds a fresh result, stores it on the target equation and returns it, so each call
	 * replaces any earlier result rather than adding to it.
	 */
	@Override
	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		EntryDataObject<?> entryDataObject = (EntryDataObject) getContext();
		if (entryDataObject == null) {
			result.add(new SourceValidationMessage(getTarget(),
					Severity.ERROR, "The entry is not added to a data object"));
		}
		else {
			DataObjectModel<?> parent = entryDataObject.getParent();
			if (parent == null) {
				result.add(new SourceValidationMessage(getTarget(),
						Severity.ERROR, "The owner is not added to a model"));
			}
			else {
				validateTarget(result, entryDataObject);
			}
		}
		// A null entry also reaches this call, but validateUnit then returns at once because the
		// error added above leaves the result non-empty.
		if (!(entryDataObject instanceof IndexOperation) && !(entryDataObject instanceof DiscreteEvent) &&
		 !(entryDataObject instanceof Aggregate) ) {
			validateUnit(result, entryDataObject);
		}
		Equation e = (Equation) getTarget();
		e.setValidationResult(result);
		return result;
	}

	/**
	 * Reports one error per bad token and keeps going, so a single pass can list several unknown
	 * functions or references.
	 */
	final void validateTarget(ValidationResult result, EntryDataObject<?> entryDataObject) {
		Equation equation = (Equation) getTarget();
		List<Object> tokens = equation.getTokens();
		if (tokens == null || tokens.size() == 0) {
			result.add(new SourceValidationMessage(getTarget(), Severity.ERROR,
					EcolegoMessages.getString("EquationValidator.EquationEmptyErrorMessage")));
		}
		else {
			// With no parsed block, the tokens are parsed here only to turn the parser's exception
			// into a readable message; the per-token checks below run only once a block exists.
			if (equation.getEquationBlock() == null) {
				try {
					ParserUtil.createEquationBlock(tokens);
				}
				catch (Exception e) {
					result.add(new SourceValidationMessage(getTarget(),
							Severity.ERROR,String.format(EcolegoMessages.getString("EquationValidator.ErrorParsingEquationErrorMessage"),e.getMessage())));
				}
			} else {
				ISubSystem sub = entryDataObject.getSubSystem();
				int n = tokens.size();
				for (int t = 0; t < n; t++) {
					Object token = tokens.get(t);
					if (token instanceof IFunction) {
						IFunction function = (IFunction) token;
						if (token instanceof UnidentifiedFunction) {
							result.add(new SourceValidationMessage(getTarget(),
									Severity.ERROR,
									String.format(EcolegoMessages.getString("EquationValidator.UnknownFunctionErrorMessage"),token )));
						}
					}
					else if (token instanceof InventoryReference) {
						InventoryReference ref = (InventoryReference) token;
						if (ref.getInventory() instanceof UnidentifiedInventory) {
							result.add(new SourceValidationMessage(getTarget(),
									Severity.ERROR, 
									String.format(EcolegoMessages.getString("EquationValidator.UnknownInventoryErrorMessage"),token)));
						}
						else {
							IEntryDataObject<?,?> inventory = ref.getInventory();
							
							// An enabled entry may not depend on a disabled inventory, although a
							// disabled entry may refer to anything.
							if (entryDataObject.isImplicitlyEnabled() && !inventory.isImplicitlyEnabled()) {
								result.add(new SourceValidationMessage(
										getTarget(), Severity.ERROR,
										String.format(EcolegoMessages.getString("EquationValidator.DisabledErrorMessage"),inventory.getName())));
							}
							else {
								// Index operations are excluded from index checks, so their
								// references may use indices freely.
								if (!(entryDataObject instanceof IndexOperation)) {
									boolean indicesOk = checkIndices(result, ref);
									if (indicesOk
											&& inventory.getDimension() > 0) {
										// resolveIndices marks each index it cannot resolve with
										// -1, and each such position is reported with the name of
										// that dimension's index list.
										int[] resolvedIndices = ParserUtil
												.resolveIndices(ref);
										for (int i = 0; i < resolvedIndices.length; i++) {
											if (resolvedIndices[i] == -1) {
												result
														.add(new SourceValidationMessage(
																getTarget(),
																Severity.ERROR,
																String.format(EcolegoMessages.getString("EquationValidator.IndexCannotBeResolvedErrorMessage"),((IIndexList)inventory.getIndexList(i)).getName(),inventory)));
											}
										}
									}
								}
							}
						}
					}
				}
				// The stored text is regenerated from the tokens only after a clean pass, so a
				// faulty equation keeps the text the user typed.
				if (result.isEmpty()) {
					equation.setUnparsedString(equation.toString(sub),false);
				}
			}
		}
	}

	/**
	 * Stops at the first bad index and returns false, so a reference gets at most one index
	 * message, and the caller then skips its resolution check.
	 */
	boolean checkIndices(ValidationResult result, InventoryReference ref) {
		for (int i = 0; i < ref.getNumberOfIndices(); i++) {
			IIndex index = (IIndex) ref.getIndex(i);
			if (index instanceof UnidentifiedIndex) {
				result.add(new SourceValidationMessage(getTarget(),
						Severity.ERROR, String.format(EcolegoMessages.getString("EquationValidator.UnknownIndexErrorMessage"),ref.getInventory(),index)));
				return false;
			}
			if (!index.isImplicitlyEnabled()) {
				result.add(new SourceValidationMessage(getTarget(),
						Severity.ERROR, String.format(EcolegoMessages.getString("EquationValidator.DisabledIndexErrorMessage"),index )));
				return false;
			} 
			else if (DomainUtil.isScenarioList((EcolegoIndexList) index.getParent())) {
				result.add(new SourceValidationMessage(getTarget(),
						Severity.ERROR,
						EcolegoMessages.getString("EquationValidator.ScenarioIndexNotAllowedErrorMessage") ));
				return false;
			}
		}

		return true;
	}

	/**
	 * Unit checking is skipped once any structural error exists or when the unit severity setting
	 * is OK, and its messages carry that configured severity rather than a fixed ERROR.
	 */
	void validateUnit(ValidationResult result,
			EntryDataObject<?> entryDataObject) {
		if (!result.isEmpty() || ValidationUtil.getUnitSeverity() == Severity.OK) {
			return;
		}
		Equation equation = (Equation) getTarget();
		EquationBlock block = equation.getEquationBlock();
		if (block == null) {
			return;
		}

		Object[] indices = ParserUtil.getCurrentIndices();
		ValidatableUnit targetUnit;
		// The expected unit is chosen by case: a unitless equation expects "unitless"; the
		// equation that is the compartment's differential equation for the current indices expects
		// the model's transfer unit; a delay's time equation expects the simulation time unit; any
		// other equation expects the entry's own unit. The == checks compare object identity with
		// the equation under validation.
		if (equation.isUnitless()) {
			targetUnit = (ValidatableUnit) UnitFactory.getUnit("unitless");
		} else {
			if (entryDataObject instanceof Compartment && PropertyHelper.getDifferentialEquation(((Compartment)entryDataObject), indices)==equation) {
				targetUnit=(ValidatableUnit) DomainUtil.getTransferUnit(DataModel.getDataModel(entryDataObject), indices);
			}else if (entryDataObject instanceof Delay && PropertyHelper.getDelayTime(((Delay)entryDataObject), indices)==equation) {
				targetUnit=(ValidatableUnit) DataModel.getDataModel(entryDataObject).getSimulationSettings().getTimeUnit();
			}else{
				targetUnit = (ValidatableUnit) DomainUtil.getUnit(entryDataObject, indices);
			}
		} 
		// A missing expected unit is reported against a reference built from the current indices;
		// for material-derived units the message names the first index, which identifies the
		// material.
		if (targetUnit == null) {
			InventoryReference targetRef = new InventoryReference(
					(IEntryDataObject<?,?>) entryDataObject, ParserUtil
							.getCurrentIndices());

			if (DomainUtil.isUnitResolvedFromMaterials(entryDataObject)) {
				result.add(new SourceValidationMessage(
						getTarget(), ValidationUtil.getUnitSeverity(),
						String.format(EcolegoMessages.getString("EquationValidator.NoUnitSetForMaterialErrorMessage"),targetRef.getIndex(0))));
			} else {
				result.add(new SourceValidationMessage(
						getTarget(), ValidationUtil.getUnitSeverity(),
						String.format(EcolegoMessages.getString("EquationValidator.NoUnitSetErrorMessage"),targetRef)));
			}
		} else if (targetUnit.getUnit() == null) {
			InventoryReference targetRef = new InventoryReference(
					(IEntryDataObject<?,?>) entryDataObject, ParserUtil
							.getCurrentIndices());
			result.add(new SourceValidationMessage(getTarget(),
					ValidationUtil.getUnitSeverity(), String.format(EcolegoMessages
							.getString("EquationValidator.InvalidUnitErrorMessage"), targetRef )));
		} else {
			try {
				Unit equationUnit = resolveUnit(block);
				// An ambiguous equation unit can match anything, so no mismatch is reported; for
				// example "2*x" resolves to AMBIGUOUS because the literal 2 has no unit.
				if (equationUnit != AMBIGUOUS) {
					if (!equationUnit.equals(targetUnit.getUnit())) {
						String expected = format(targetUnit.getUnit());
						String was = format(equationUnit);
						result.add(new SourceValidationMessage(
								getTarget(), ValidationUtil.getUnitSeverity(),
								String.format(EcolegoMessages.getString("EquationValidator.UnitDoesNotMatchErrorMessage"),entryDataObject.getName(), expected, was)));
					}
				}
			} catch (ParseException e) {
				result.add(new SourceValidationMessage(getTarget(),
						ValidationUtil.getUnitSeverity(),e.getMessage()));
			}
		}
	}

	/**
	 * Resolves the unit of an EquationBlock: the tokens are split into
	 * segments by a UnitSegmentIterator, and the unit of each segment is
	 * resolved recursively. The units of all segments must be equal (or
	 * dimensionless or ambiguous), otherwise the expression is illegal.
	 * 
	 * @param block
	 *            the EquationBlock to resolve the unit of.
	 * 
	 * @return a valid Unit
	 * 
	 * @throws ParseException
	 *             if the unit could not be resolved.
	 */
	Unit resolveUnit(EquationBlock block) throws ParseException {
		// A block holding a single token takes its unit directly, which also lets nested
		// parentheses such as ((x)) unwrap through the Object overload.
		List<Object> tokens = block.getTokens();
		
		if(tokens.size() ==1)
			return resolveUnit(tokens.get(0));
		
		
		UnitSegmentIterator iterator = new UnitSegmentIterator(tokens);
		Unit currentUnit = null;
		Unit blockUnit = null;
		Unit nextUnit = null;
		Operator operator = null;
		// Conditional blocks are still walked so that their segments are checked, but the block's
		// unit is forced to dimensionless at the end.
		boolean condition=ParserUtil.hasCondition(tokens); 
		while (iterator.hasNext()) {
			List<Object> segment = iterator.next();
			boolean powerOperatorFound = false;
			// Segments are read as operand, operator, operand, ..., so operators sit at odd
			// positions and only those are scanned for the power operator.
			for (int i = 1; i < segment.size() && !powerOperatorFound; i = i + 2) {
				if (segment.get(i) == OperatorSource.POWER) {
					powerOperatorFound = true;
				}
			}
			if (powerOperatorFound) {
				// Replace each power operation by its resolved unit, working on a copy of the segment.
				segment = new ArrayList<Object>(segment);
				for (int i = 1; i < segment.size(); i = i + 2) {
					if (segment.get(i) == OperatorSource.POWER) {
						Object left = segment.get(i - 1);
						Object right = segment.get(i + 1);
						Unit leftUnit = resolveUnit(left);
						Unit replacementUnit = null; 
						// A constant exponent scales the unit; for example m^(3/2) gives pow(3)
						// then root(2). A non-constant exponent is allowed only when both base and
						// exponent are dimensionless, and then the result is dimensionless.
						Exponent exponent = getExponent(right);
						if (exponent != null) {
							replacementUnit = leftUnit==AMBIGUOUS ? AMBIGUOUS : leftUnit.pow(exponent.numerator).root(exponent.denominator);
						} else {
							if (!(leftUnit.equals(Unit.ONE) || leftUnit==AMBIGUOUS)) {
								throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.UnitNotDimensionlessErrorMessage"),left,format(leftUnit)),0);
							}
							// a^b --> 1 if both a and b are dimensionless.
							Unit rightUnit = resolveUnit(right);
							if (!(rightUnit.equals(Unit.ONE) || rightUnit==AMBIGUOUS)) {
								throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.ExponentUnitNotDimensionlessErrorMessage"),right,format(rightUnit)),0);
							}
							replacementUnit = Unit.ONE;
						}
						// Removes right, operator and left from the highest index down so the
						// positions stay valid, then inserts the Unit in their place. Stepping i
						// back by 2 makes the loop's +2 revisit the same slot: [x, ^, 2, *, y]
						// becomes [m², *, y] and the scan goes on at index 1, which now holds "*".
						segment.remove(i + 1);
						segment.remove(i);
						segment.remove(i - 1);
						segment.add(i - 1, replacementUnit);
						i = i - 2;
					}
				}
			}
			// Folds the segment from left to right. Once the running unit is AMBIGUOUS it stays
			// so, and any ambiguous operand makes it AMBIGUOUS; only MULT and DIV change the unit,
			// so any other operator here leaves it as it is.
			currentUnit = resolveUnit(segment.get(0));
			for (int i = 1; i < segment.size(); i = i + 2) {
				operator = (Operator) segment.get(i);
				nextUnit = resolveUnit(segment.get(i + 1));
				if(currentUnit!=AMBIGUOUS){
					if(nextUnit==AMBIGUOUS){
						currentUnit=AMBIGUOUS;
					}else if (operator == OperatorSource.MULT) {
						currentUnit=currentUnit.multiply(nextUnit);
					} else if (operator == OperatorSource.DIV) {
						currentUnit=currentUnit.divide(nextUnit);
					}
				}	
			}
			// Merges segment units: an ambiguous segment is ignored; an ambiguous or dimensionless
			// block unit gives way to the segment's unit; a dimensionless segment is accepted.
			// Only two different concrete units, such as m and m/s, raise an error that names the
			// offending segment.
			if (blockUnit == null) {
				blockUnit = currentUnit;
			} else {
				if(currentUnit==AMBIGUOUS){
					// An ambiguous segment does not affect the block unit.
				}else {
					if(blockUnit==AMBIGUOUS){
						blockUnit=currentUnit;
					}else{
						if(blockUnit.equals(Unit.ONE)){
							blockUnit=currentUnit;
						}else{
							if(currentUnit.equals(Unit.ONE) || blockUnit.equals(currentUnit)){
								// Compatible with the block unit.
							}else{
								String expected = format(blockUnit);
								String was = format(currentUnit);
								EntryDataObject<?> entryDataObject = (EntryDataObject) getContext();
								throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.InvalidSegmentUnitErrorMessage"),Equation.toString(entryDataObject.getSubSystem(), segment) ,expected, was),0);
							}
						}
					}
				}
			}
		}
		// currentUnit stays null only when the iterator yields no segment at all, which is
		// reported as an illegal unit.
		if (currentUnit == null) {
			throw new ParseException(EcolegoMessages.getString("EquationValidator.IllegalUnitErrorMessage"),0);
		} else {
			
			if(condition){
				return Unit.ONE;
			}else{
				return blockUnit;
			}
		}
	}

	/**
	 * Returns null for anything not a literal integer or a literal ratio of integers: 2 and (3/2)
	 * give Exponent values, 2.5 or (x) give null, so the caller falls back to requiring
	 * dimensionless operands.
	 */
	Exponent getExponent(Object object) {
		if (object instanceof Number) {
			Number n = (Number) object;
			// Accepts only values whose int conversion equals the double value, so 2.0 passes and
			// 2.5 does not.
			if (n.intValue() == n.doubleValue()) {
				return new Exponent(n.intValue());
			}
		} else if (object instanceof EquationBlock) {
			EquationBlock block = (EquationBlock) object;
			List tokens = block.getTokens();
			if (tokens.size() == 1 && tokens.get(0) instanceof Double) {
				Number upper= (Number) tokens.get(0);
				if (upper.intValue() == upper.doubleValue()) {
					return new Exponent(upper.intValue());
				}
			}else if (tokens.size() == 3 && tokens.get(0) instanceof Double&& tokens.get(1).equals(OperatorSource.DIV)&& tokens.get(2) instanceof Double) {
				Number upper= (Number)  tokens.get(0);
				Number lower= (Number)  tokens.get(2);
				if (upper.intValue() == upper.doubleValue() && lower.intValue() == lower.doubleValue()) {
					return new Exponent(upper.intValue(),lower.intValue());
				}
			}else if (tokens.size() == 1 && tokens.get(0) instanceof EquationBlock) {
				return getExponent(tokens.get(0));
			}
		}
		return null;
	}

	/**
	 * Dimensionless units are shown with a readable label because the standard formatter has no
	 * symbol for Unit.ONE.
	 */
	String format(Unit unit) {
		if (unit.equals(Unit.ONE)) {
			return "dimension-less";
		} else {
			return UnitFormat.getStandardInstance().format(unit);
		}
	}

	/**
	 * Dispatches on the token's type. Literal numbers are AMBIGUOUS, Unit tokens are the
	 * replacements left by the power step, and parameter tokens are looked up in argumentUnits.
	 * Any token that yields no unit, including an unresolvable reference, raises a ParseException
	 * naming it.
	 */
	Unit resolveUnit(Object token) throws ParseException {
		Unit unit = null;
		if (token instanceof EquationBlock) {
			unit = resolveUnit((EquationBlock) token);
		} else if (token instanceof InventoryReference) {
			unit = resolveUnit((InventoryReference) token);
		} else if (token instanceof FunctionBlock) {
			unit = resolveUnit((FunctionBlock) token);
		} else if (token instanceof Number) {
			unit = AMBIGUOUS;
		} else if (token instanceof Unit) {
			unit = (Unit) token;
		} else if (token instanceof FunctionParameterMetadata) {
			unit=argumentUnits!=null?argumentUnits.get(token):null;
		} 

		if (unit == null) {
			throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.FailedToParseUnitErrorMessage"),token),0);
		} else {
			return unit;
		}
	}

	Unit resolveUnit(InventoryReference token) throws ParseException {
		// If any index name cannot be resolved, null is returned and the Object overload turns it
		// into a parse failure; resolved references must have both a unit setting and a valid
		// Unit.
		Object[] indices = ParserUtil.resolveIndexNames(token);
		boolean allNonNull = true;
		for (Object o : indices) {
			if (o == null) {
				allNonNull = false;
				break;
			}
		}
		if (allNonNull) {
			ValidatableUnit unit = (ValidatableUnit) DomainUtil.getUnit((EntryDataObject<?>) token.getInventory(),
					indices);
			if (unit == null) {
				throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.NoUnitSetErrorMessage"),token),0);
			} else if (unit.getUnit() == null) {
				throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.InvalidUnitErrorMessage"),token ),0);
			} else {
				return unit.getUnit();
			}
		} else {
			return null;
		}
	}
	
	
	Unit resolveUnit(FunctionBlock block) throws ParseException {
		List<EquationBlock> arguments = block.getArguments();
		Object object = block.getFunction();
		if (object instanceof IFunction) {
			IFunction function = (IFunction) object;
			String name = function.getName();
			// These functions keep the unit of their arguments, so all arguments must agree.
			// Ambiguous arguments are skipped, and an ambiguous first argument takes the next
			// argument's unit: for max(2, x) with x in metres the result is metres.
			if (name.equals("min")
					|| name.equals("max")
					|| name.equals("abs")
					|| name.equals("mod")
					|| name.equals("rem")      
					|| name.equals("mod")
					|| name.equals("floor")
					|| name.equals("round")
					|| name.equals("fix")
					) {
				Unit firstUnit = resolveUnit(arguments.get(0));
				for (int i = 1; i < arguments.size(); i++) {
					EquationBlock arg = arguments.get(i);
					Unit unit = resolveUnit(arg);
					
					if(firstUnit==AMBIGUOUS){
						firstUnit=unit;
					}else{
						if ( 	
								(!firstUnit.equals(unit))&&
								(unit!=AMBIGUOUS)
								) {
							throw new ParseException(
								String.format(EcolegoMessages.getString("EquationValidator.InvalidArgumentUnitErrorMessage"),
								StringUtil.toString(arg.getTokens(),false),name,format(firstUnit),format(unit)),1);
						} 
					}
				}
				return firstUnit;
			} else if (name.equals("sqrt")) {
				// sqrt halves the dimension, for example m² becomes m; an ambiguous argument stays
				// ambiguous.
				Unit firstUnit = resolveUnit(arguments.get(0));

				if(firstUnit==AMBIGUOUS){
					return AMBIGUOUS;
				} else {	
					return firstUnit.root(2);
				}
			} else if (name.equals("power")) {
				// Mirrors the "^" handling: a constant exponent scales the unit, otherwise both
				// arguments must be dimensionless.
				Unit firstUnit = resolveUnit(arguments.get(0));
				Exponent exponent = getExponent(arguments.get(1));
				if (exponent != null) {
					return firstUnit==AMBIGUOUS ? AMBIGUOUS : firstUnit.pow(exponent.numerator).root(exponent.denominator);
				} else {
					Unit secondUnit = resolveUnit(arguments.get(1));
					if (!(secondUnit.equals(Unit.ONE)||secondUnit==AMBIGUOUS)) {
						throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.ExponentNotDimensionlessErrorMessage"),arguments.get(1)),0);
					} else if (!(firstUnit.equals(Unit.ONE)||firstUnit==AMBIGUOUS)) {
						throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.FirstArgumentNotDimensionlessErrorMessage"),arguments.get(0)),0);
					} else {
						return firstUnit==AMBIGUOUS ? AMBIGUOUS : firstUnit.root(2);
					}
				}
			} else if (name.equals("time")) {
				// time() takes the simulation time unit of the model that owns the context, or
				// AMBIGUOUS when the context is in no model.
				DataModel dataModel = DataModel
						.getDataModel((IModelNode) getContext());
				if (dataModel != null) {
					ValidatableUnit timeUnit = (ValidatableUnit) dataModel.getSimulationSettings().getTimeUnit();
					return timeUnit.getUnit();
				} else {
					return AMBIGUOUS;
				}
			} else if (name.equals("if")){
				// The condition argument is resolved only so that its unit errors surface; its
				// unit is discarded. With two arguments the result is the second one's unit; with
				// three, the two branches must agree unless one is ambiguous, in which case the
				// other wins.
				if(arguments.size()==2){
					resolveUnit(arguments.get(0));
					return resolveUnit(arguments.get(1));
				}else if(arguments.size()==3){
					resolveUnit(arguments.get(0));
					Unit firstUnit = resolveUnit(arguments.get(1));
					Unit secondUnit = resolveUnit(arguments.get(2));
					if(firstUnit==AMBIGUOUS){
						return secondUnit;
					}if(secondUnit==AMBIGUOUS){
						return firstUnit;
					}else if(!firstUnit.equals(secondUnit)){
						throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.ArgumentUnitErrorMessage"),StringUtil.toString(arguments.get(2).getTokens(),false),name,format(firstUnit),format(secondUnit)),1);	
					}else{
						return firstUnit;
					}
				}else{
					throw new ParseException(EcolegoMessages.getString("EquationValidator.WrongNumberOfArgumentsForIfErrorMessage"),0);	
				}
				
			}else{
				// User-defined functions are not analysed and count as AMBIGUOUS; other built-in
				// functions, such as exp or log, must take dimensionless arguments and return a
				// dimensionless result.
				if (function instanceof UserDefinedFunction){
						return AMBIGUOUS;
				}else{
					// All arguments must be dimensionless
					for(EquationBlock arg:arguments){
						Unit unit=resolveUnit(arg);							
						if(!Unit.ONE.equals(unit) && unit!=AMBIGUOUS){
							throw new ParseException(String.format(EcolegoMessages.getString("EquationValidator.ArgumentNotDimensionlessErrorMessage"),StringUtil.toString(arg.getTokens(),false),UnitFormat.getInstance().format(unit) ),0);								
						}
					}
					return Unit.ONE;
				}
			}
		}else if (object  instanceof InventoryReference){
			InventoryReference ref=(InventoryReference) object;
			// Calling an Expression binds each of its parameters, by position, to the unit of the
			// matching argument and then resolves the Expression's own equation for the referenced
			// indices. The previous binding is saved first so that nested Expression calls restore
			// their caller's map on return.
			if(ref.getInventory() instanceof Expression){
				Expression exp=(Expression) ref.getInventory();
				Map<FunctionParameterMetadata<?>, Unit> previousUnits=argumentUnits;
				try {
					// The Expression body is resolved with its parameters bound to the units of
					// the actual arguments. The finally block restores the previous binding so it
					// cannot leak into later lookups.
					Map<FunctionParameterMetadata<?>, Unit> units=new HashMap<FunctionParameterMetadata<?>, Unit>(); 
					for (int i = 0; i < arguments.size(); i++) {
						units.put(exp.getArgument(i), resolveUnit(arguments.get(i)));
					}
					setArgumentUnits(units);
					Equation e=PropertyHelper.getEquation((Expression)ref.getInventory(), ref.getIndices());
					return resolveUnit(e.getEquationBlock());
				} finally {
					setArgumentUnits(previousUnits);
				}
			}
		}
		// Any other callable, including references to non-Expression inventories, yields AMBIGUOUS
		// and so never causes a mismatch.
		return AMBIGUOUS;
	}


	private void setArgumentUnits(Map<FunctionParameterMetadata<?>, Unit> units) {
		argumentUnits=units;
	}
}
