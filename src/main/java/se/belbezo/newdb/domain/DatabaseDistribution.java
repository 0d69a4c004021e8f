package se.belbezo.newdb.domain;

import java.util.List;

/**
 * A distribution known to the database: its name (the metadata group), parser symbol, version and
 * arguments in order.
 */
@SuppressWarnings("serial")
public class DatabaseDistribution extends AbstractDatabaseObject {

	private final String fullName;

	private final String symbol;

	private final int version;

	private final List<DatabaseDistributionArgument> arguments;

	public DatabaseDistribution(int id, String fullName, String symbol, int version, List<DatabaseDistributionArgument> arguments) {
		super(id);
		this.fullName = fullName;
		this.symbol = symbol;
		this.version = version;
		this.arguments = arguments;
	}

	public String getFullName() {
		return fullName;
	}

	public String getSymbol() {
		return symbol;
	}

	public int getVersion() {
		return version;
	}

	public List<DatabaseDistributionArgument> getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		return fullName;
	}
}
