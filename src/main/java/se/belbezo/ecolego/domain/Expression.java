/*
 * Holds an expression block whose entries are ExpressionEntry objects, together with an evaluation
 * mode and an optional list of named arguments. Replacing the argument list goes through
 * setArguments, which rejects duplicate names, swaps the list, fires a property change and
 * invalidates. addArgument and removeArgument build a fresh copy of the current list and pass it
 * to setArguments instead of editing in place. Renaming one argument goes through checkName and a
 * vetoable change before the key is changed. A null list stands for no arguments: getArguments,
 * getNumberOfArguments and getArgumentNames treat it as empty.
 */
package se.belbezo.ecolego.domain;

import com.jgoodies.validation.ValidationResult;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.validation.NameValidator;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IArgumentable;
import se.belbezo.math.common.PropertyInfo;

/**
 * An expression block with optional named arguments.
 */
public class Expression extends AbstractEntryBlock<ExpressionEntry> implements IComponent, IArgumentable {
	/**
	 * Property name fired by setEvaluationMode with the old and new mode.
	 */
	public static final String PROPERTY_EVALUATION_MODE = "evaluation-mode";
	/**
	 * Its key "expression-arguments" is the same literal that setArguments fires.
	 */
	public static final PropertyInfo<List<FunctionParameterMetadata<Double>>> ARGUMENTS = new PropertyInfo<List<FunctionParameterMetadata<Double>>>("expression-arguments", Labels.ARGUMENTS, List.class, "");
	public static final long serialVersionUID = -3057537353268599998L;
	public static final String DEFAULT_IMAGE_FILE_NAME = "Expression.gif";
	public static final Color DEFAULT_COLOR = new Color(0xc0, 0xc0, 0xff);

	/**
	 * Set to AUTO in the full constructor; the copy constructor assigns nothing here itself.
	 */
	private EEvaluationMode evaluationMode;
	/**
	 * Null means no arguments; only setArguments replaces this reference.
	 */
	private List<FunctionParameterMetadata<Double>> arguments;

	/**
	 * Constructs a copy of the given block
	 * @param expression the given block.
	 */
	public Expression(Expression expression) {
		super(expression);
	}

	/**
	 * @param name
	 * @param subSystem
	 * @param indices
	 */
	public Expression(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
		// Passes a null id on to the full constructor.
		this(null, name, subSystem, indices);
	}

	/**
	 * Constructor.
	 *
	 * @param id id.
	 * @param name name.
	 * @param subSystem subSystem.
	 * @param indices indices.
	 */
	public Expression(GUID id, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
		super(id, name, subSystem, indices);
		// New blocks start in AUTO mode.
		this.evaluationMode = EEvaluationMode.AUTO;
	}

	/**
	 * Returns the default block color.
	 * @return the default block color.
	 */
	@Override
	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	/**
	 * Returns the default image file name.
	 * @return the default image file name.
	 */
	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}

	@Override
	public ExpressionEntry createDefaultEntry() {
		// The default entry has neither an equation nor a unit.
		return new ExpressionEntry();
	}

	public EEvaluationMode getEvaluationMode() {
		return evaluationMode;
	}

	public void setEvaluationMode(EEvaluationMode mode) {
		EEvaluationMode old = this.evaluationMode;
		this.evaluationMode = mode;
		firePropertyChange(PROPERTY_EVALUATION_MODE, old, evaluationMode);
		invalidate();
	}

	@Override
	public void update(Object o) throws PropertyVetoException {
		// The mode is always copied. Arguments are copied only when the source has at least one,
		// so a source with none leaves this block's arguments as they were. Each source argument
		// is wrapped in a new FunctionParameterMetadata built from it and put in a new list, so
		// the source's list is not shared. super.update runs last.
		if (o instanceof Expression) {
			Expression e = (Expression) o;
			setEvaluationMode(e.getEvaluationMode());
			if (e.getSupportsArguments()) {
				List<FunctionParameterMetadata<Double>> args = new ArrayList<FunctionParameterMetadata<Double>>();
				for (FunctionParameterMetadata<Double> arg : e.getArguments())
					args.add(new FunctionParameterMetadata<Double>(arg));
				setArguments(args);
			}
		}
		super.update(o);
	}

	public void setArguments(List<FunctionParameterMetadata<Double>> arguments) {
		// Throws before any field changes, so a rejected list leaves the previous arguments and
		// fires no event.
		checkNames(arguments);

		List<FunctionParameterMetadata<Double>> old = this.arguments;
		this.arguments = arguments;
		firePropertyChange("expression-arguments", old, arguments);
		invalidate();
	}

	/**
	 * Compares every pair by getName, while checkName compares by getKey. Lists of zero or one
	 * entry are skipped. For example, names [a, b, a] throw at i=0, j=2, and the message names
	 * "a".
	 */
	private void checkNames(List<FunctionParameterMetadata<Double>> newArguments) {
		if (newArguments != null && newArguments.size() > 1) {
			for (int i = 0; i < newArguments.size(); i++) {
				for (int j = i + 1; j < newArguments.size(); j++)
					if (newArguments.get(i).getName().equals(newArguments.get(j).getName()))
						throw new IllegalArgumentException(String.format(EcolegoMessages.getString("DataObjectModel.IdNotUniqueErrorMessage"), newArguments.get(i).getName()));
			}
		}
	}

	/**
	 * Position pos is skipped, so keeping an argument's current name passes. Names are compared
	 * with getKey().
	 */
	private void checkName(int pos, String name) {
		// Checks syntax first, then uniqueness. Either failure throws IllegalArgumentException
		// with a formatted message.
		ValidationResult result = new ValidationResult();
		NameValidator.validateDataEntryObjectName(result, name);
		if (!result.isEmpty())
			// You should enter valid names
			throw new IllegalArgumentException(String.format(EcolegoMessages.getString("Expression.ArgumentNameInvalidErrorMessage"), result.getMessagesText()));

		// Position pos is skipped, so renaming an argument to its own current key passes.
		if (!CollectionUtil.isEmpty(arguments))
			for (int i = 0; i < arguments.size(); i++)
				if (i != pos && arguments.get(i).getKey().equals(name))
					// Name is already in use...
					throw new IllegalArgumentException(String.format(EcolegoMessages.getString("DataObjectModel.IdNotUniqueErrorMessage"), name));
	}

	public List<FunctionParameterMetadata<Double>> getArguments() {
		// When a list is set, this returns the stored list itself rather than a copy.
		return arguments == null ? Collections.<FunctionParameterMetadata<Double>> emptyList() : arguments;
	}

	@Override
	public void addArgument(FunctionParameterMetadata<Double> argument) {
		// Copies before adding, so setArguments receives a new list and the event's old value
		// stays the untouched previous list.
		List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>(getArguments());
		arguments.add(argument);
		setArguments(arguments);
	}

	@Override
	public void addArgument(String name) {
		// The given name is used as both name and key.
		addArgument(new FunctionParameterMetadata<Double>(name, name, ""));
	}

	@Override
	public FunctionParameterMetadata<Double> getArgument(int i) {
		// Null when no list is set; an index out of range on a set list throws
		// IndexOutOfBoundsException.
		return arguments != null ? arguments.get(i) : null;
	}

	public void removeArgument(String name) {
		// Looks the argument up by key. If none matches, null is passed on, nothing is removed,
		// yet setArguments still fires and invalidates.
		FunctionParameterMetadata<Double> argument = getArgument(name);
		removeArgument(argument);
	}

	private void removeArgument(FunctionParameterMetadata<Double> argument) {
		List<FunctionParameterMetadata<Double>> arguments = new ArrayList<FunctionParameterMetadata<Double>>(getArguments());
		arguments.remove(argument);
		setArguments(arguments);
	}

	@Override
	public void removeArgument(int i) {
		removeArgument(getArgument(i));
	}

	@Override
	public FunctionParameterMetadata<Double> getArgument(String name) {
		for (FunctionParameterMetadata<Double> arg : getArguments()) {
			// Matches on getKey, not getName.
			if (arg.getKey().equals(name))
				return arg;
		}
		return null;
	}

	@Override
	public int getNumberOfArguments() {
		return arguments != null ? arguments.size() : 0;
	}

	@Override
	public boolean getSupportsArguments() {
		// An empty but non-null list also counts as not supporting arguments.
		return arguments != null && arguments.size() > 0;
	}

	public List<String> getArgumentNames() {
		if (arguments != null) {
			List<String> args = new ArrayList<String>(arguments.size());
			for (FunctionParameterMetadata<Double> arg : arguments)
				args.add(arg.getName());
			return args;
		}
		return Collections.emptyList();
	}

	@Override
	public void setArgumentName(int pos, String name) throws PropertyVetoException {
		// Validation runs before the argument is fetched. If fireVetoableChange throws
		// PropertyVetoException, the key stays unchanged and no property change fires.
		checkName(pos, name);

		FunctionParameterMetadata<Double> arg = arguments.get(pos);
		String old = arg.getKey();
		fireVetoableChange("argument-name", old, name);
		arg.setKey(name);
		firePropertyChange("argument-name", old, name);
		invalidate();
	}

	@Override
	public int getArgumentPosition(FunctionParameterMetadata<Double> argument) {
		// Returns -1 when the argument is not in the list.
		return arguments.indexOf(argument);
	}
}
