package se.belbezo.math.common;

/**
 * Metadata of a probability distribution. Each distribution class declares its metadata as a
 * nested subclass of this one (e.g. Norm.NormMetadata inside Norm); the distribution class itself
 * is found as the enclosing class. Distributions that differ only in their parameterisation share
 * a group (e.g. "Logn") and are told apart by their version (1, 2, ...).
 */
public abstract class FunctionDistributionMetadata extends FunctionMetadata {
	private final String group;
	private final int version;

	protected FunctionDistributionMetadata(final String key, final String displayName, final String description,
			final String group, final int version, final FunctionParameterMetadata<?>... parameters) {
		super(key, displayName, EFunctionType.STATISTICAL, description, parameters);
		this.group = group;
		this.version = version;
	}

	/** Version 1 of a group named like the key. */
	protected FunctionDistributionMetadata(final String key, final String displayName, final String description,
			final FunctionParameterMetadata<?>... parameters) {
		this(key, displayName, description, key, 1, parameters);
	}

	public String getGroup() {
		return group;
	}

	public int getVersion() {
		return version;
	}

	/** The distribution class this metadata describes: the class it is nested in. */
	public Class<?> getDistributionClass() {
		return getClass().getEnclosingClass();
	}
}
