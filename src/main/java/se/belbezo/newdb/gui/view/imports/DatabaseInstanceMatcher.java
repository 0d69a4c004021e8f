/*
 * Pairs each workbook instance with a target in the database and records the pair with its
 * validation result through the inherited match result. match picks the target by GUID, then by
 * definition and tag names, then the source itself; setTarget lets a caller change that pick and
 * revalidates it. Every check needs the source's definition name to exist in the database.
 * canImport then reports whether the collected pairs are free of errors.
 */
package se.belbezo.newdb.gui.view.imports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Matches the instances of a workbook to those of the database: by GUID first, then by
 * definition name and tags. A source without a database instance is matched to itself, meaning
 * it is imported as a new instance.
 */
public class DatabaseInstanceMatcher extends DatabaseMatchResult<DatabaseInstance, DatabaseInstance> {

	private final DefaultDatabaseModel database;

	private final ExcelDatabaseModel excel;

	public DatabaseInstanceMatcher(DefaultDatabaseModel database, ExcelDatabaseModel excel) {
		this.database = database;
		this.excel = excel;
	}

	public ExcelDatabaseModel getSourceDatabase() {
		return excel;
	}

	public boolean isDefinitionMissing(DatabaseInstance source) {
		// Looks the source's definition up in the database by name only.
		return database.getDefinition(source.getDefinition().getName()) == null;
	}

	/**
	 * The database instances of the source's definition.
	 */
	public List<DatabaseInstance> getPossibleMatches(DatabaseInstance source) {
		DatabaseDefinition definition = database.getDefinition(source.getDefinition().getName());
		if (definition == null)
			return Collections.emptyList();
		List<DatabaseInstance> instances = database.getInstances(definition);
		// A null result from the database is returned as an empty list.
		return instances != null ? instances : Collections.<DatabaseInstance> emptyList();
	}

	public void match(DatabaseInstance source) {
		DatabaseInstance target = null;
		if (!isDefinitionMissing(source)) {
			if (source.getGuid() != null) {
				target = database.getInstance(source.getGuid());
			}
			if (target == null) {
				List<String> names = new ArrayList<String>();
				for (DatabaseTag tag : source.getTags())
					names.add(tag.getName());
				// Takes the first instance of that definition found for the source's tag names.
				List<DatabaseInstance> found = database.getInstances(database.getDefinition(source.getDefinition().getName()), names, true);
				if (found != null && !found.isEmpty())
					target = found.get(0);
			}
			if (target == null)
				target = source;
		}
		// With a missing definition the target stays null and the item carries the definition
		// error.
		add(new MatchItem<DatabaseInstance, DatabaseInstance>(source, target, validate(source, target)));
	}

	/**
	 * Re-targets the source and checks the new pair.
	 */
	@Override
	public void setTarget(DatabaseInstance source, DatabaseInstance target) {
		super.setTarget(source, target);
		// A new item is only added for a source already matched here and still in the workbook.
		if (getSources().contains(source) && excel.getInstances().contains(source))
			add(new MatchItem<DatabaseInstance, DatabaseInstance>(source, target, validate(source, target)));
	}

	private ValidationResult validate(DatabaseInstance source, DatabaseInstance target) {
		ValidationResult result = new ValidationResult();
		if (isDefinitionMissing(source)) {
			result.addError("No definition " + source.getDefinition().getName() + " in the database");
		} else if (target != null && target != source) {
			List<DatabaseIndexList> a = source.getDefinition().getIndexLists();
			List<DatabaseIndexList> b = target.getDefinition().getIndexLists();
			// Index lists must agree in count and, position by position, in name: lists A, B
			// against A, C give one error, "Index list B does not match C".
			if (a.size() != b.size()) {
				result.addError("Different number of index lists");
			} else {
				for (int i = 0; i < a.size(); i++) {
					if (!a.get(i).getName().equals(b.get(i).getName()))
						result.addError("Index list " + a.get(i).getName() + " does not match " + b.get(i).getName());
				}
			}
			// A target whose usability type does not allow import is also refused.
			if (!DatabaseUtil.checkUsabilityCanImport(target.getUsabilityType()))
				result.addError("The database instance is " + target.getUsabilityType() + " and cannot be changed");
		}
		return result;
	}

	/**
	 * True when there is something to import and no match has errors.
	 */
	public boolean canImport() {
		// An empty match set cannot be imported even without errors.
		return !getSources().isEmpty() && !hasErrors();
	}
}
