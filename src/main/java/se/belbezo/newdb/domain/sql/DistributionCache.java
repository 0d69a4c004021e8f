/*
 * Caches distributions and their ordered arguments, which are value types reached through the
 * distribution argument cache. addParserDistributions brings the database in line with the
 * distribution parser. For each parser metadata entry not yet stored under its group name and
 * version, it gathers the parameters plus the two truncation bounds, registers each as an argument
 * (reusing one already stored under that name) and adds the distribution. The lookup by name and
 * version and the iterator select ids only and resolve the objects through the cache.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.stat.samp.AbstractDistribution;
import se.belbezo.newdb.domain.DatabaseCollection;

import se.belbezo.newdb.domain.DatabaseDistribution;
import se.belbezo.newdb.domain.DatabaseDistributionArgument;

@SuppressWarnings("serial")
public class DistributionCache extends AbstractDatabaseCache<DatabaseDistribution> {

	@Override
	protected DatabaseDistribution read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseDistribution>() {
			@Override
			public DatabaseDistribution read(ResultSet rs) throws SQLException {
				int id = rs.getInt("id");
				// The argument ids are read in stored position order, so the list matches the
				// order add wrote.
				List<DatabaseDistributionArgument> args = database.getDistributionArgumentCache().getByIds(
						queryIds("SELECT valueTypeId FROM tblDistributionArguments WHERE distributionId = ? ORDER BY position", id));
				return new DatabaseDistribution(id, rs.getString("fullName"), rs.getString("symbol"), rs.getInt("version"), args);
			}
		}, "SELECT id, fullName, symbol, version FROM tblDistributions WHERE id = ?", id);
	}

	public DatabaseDistribution add(String fullName, String symbol, int version, List<DatabaseDistributionArgument> arguments) throws SQLException {
		DatabaseDistribution dist = new DatabaseDistribution(newId(), fullName, symbol, version, arguments);
		update("INSERT INTO tblDistributions (id, fullName, symbol, version) VALUES (?, ?, ?, ?)", dist.getId(), fullName, symbol, version);
		// Positions are the list indexes from 0; the distribution is cached only after every
		// argument row is in.
		for (int i = 0; i < arguments.size(); i++)
			update("INSERT INTO tblDistributionArguments (distributionId, valueTypeId, position) VALUES (?, ?, ?)", dist.getId(),
					arguments.get(i).getId(), i);
		put(dist);
		return dist;
	}

	/**
	 * Adds the distributions the distribution parser knows and the database lacks, each with its
	 * parameters and the two truncation bounds as arguments. The name is the metadata group and
	 * the symbol the parser key; array parameters are stored as collections.
	 */
	public void addParserDistributions() throws SQLException {
		DistributionParser parser = DistributionParser.getInstance();
		DistributionArgumentCache argumentCache = database.getDistributionArgumentCache();
		for (FunctionDistributionMetadata metadata : parser.getAvailableMetadata()) {
			int version = parser.getVersion(metadata);
			// A distribution already stored with this group name and version is skipped, so a
			// repeated run adds only new ones.
			if (!query("SELECT id FROM tblDistributions WHERE fullName = ? AND version = ?", metadata.getGroup(), version).isEmpty())
				continue;
			List<DatabaseDistributionArgument> args = new ArrayList<DatabaseDistributionArgument>();
			// Copied into an ArrayList because the list from Arrays.asList cannot grow; the two
			// bounds go at the end, after the distribution's own parameters.
			List<FunctionParameterMetadata<?>> parameters = new ArrayList<FunctionParameterMetadata<?>>(Arrays.asList(metadata.getParameterMetadata()));
			parameters.add(AbstractDistribution.TR_MIN_METADATA);
			parameters.add(AbstractDistribution.TR_MAX_METADATA);
			for (FunctionParameterMetadata<?> parameter : parameters) {
				// double[] parameters become collections, Integer stays Integer, and every other
				// type is stored as Double.
				Class<?> type = parameter.getParameterType() == double[].class ? DatabaseCollection.class
						: parameter.getParameterType() == Integer.class ? Integer.class : Double.class;
				// argumentCache.add returns the argument already stored under that name if there
				// is one, so distributions with the same parameter name share one argument.
				args.add(argumentCache.add(parameter.getName(), parameter.getKey(), type, parameter.getDescription()));
			}
			add(metadata.getGroup(), metadata.getKey(), version, args);
		}
	}

	/**
	 * The distribution of this name and version, or null (also when the database cannot be read).
	 */
	public DatabaseDistribution getByNameAndVersion(String fullName, int version) {
		// SQL errors are printed and turned into null, so a caller cannot tell a missing
		// distribution from a failed read.
		try {
			List<DatabaseDistribution> list = query("SELECT id FROM tblDistributions WHERE fullName = ? AND version = ?", fullName, version);
			return list.isEmpty() ? null : list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getCount() throws SQLException {
		return queryInt("SELECT COUNT(*) FROM tblDistributions");
	}

	public AbstractDatabaseIterator<DatabaseDistribution> iterate() throws SQLException {
		// Ordered by name and then by version; each distribution is resolved as its row is read.
		return iterate("SELECT id FROM tblDistributions ORDER BY fullName, version");
	}
}
