package se.belbezo.newdb.domain;

/**
 * An argument of a distribution, stored as a value type of the entry that uses the distribution.
 */
@SuppressWarnings("serial")
public class DatabaseDistributionArgument extends DatabaseValueType {

	private final String symbol;

	public DatabaseDistributionArgument(int id, String name, String symbol, Class<?> type, String description) {
		super(id, name, type, description);
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
