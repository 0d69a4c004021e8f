package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.message.SimpleValidationMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.ValidationUtil;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.PersistentPropertyModel;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.imports.DatabaseMatchResult;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * A model to keep the parameters to be exported to the database.
 * <p>
 * The model handles a list of {@link InventoryReference}s and
 * tries to match them with definitions in the {@link IDatabaseModel}.
 * <p>
 * Each {@link InventoryReference} is either added to the list 
 * and matched - or not.
 * <p>
 * If a match is made, the list must be checked again if it is fit
 * to export. This is registered with a {@link PropertyChangeEvent} on
 * the {@link #PROPERTY_OK_TO_EXPORT} field.
 * <p>
 * When matching, the user might choose between several alternative
 * {@link DatabaseInstance}:s as a match. The selection of the 
 * chosen instance is registered in a {@link MatchSelectionModel}.
 * 
 * The following validation results are defined:
 * <ul>
 * <li>{@link #ERROR_NO_DEFINITION} - no matching definition in the model could be found.</li>
 * <li>{@link #ERROR_WRONG_DIMENSION} - the definition has the wrong dimension.</li>
 * <li>{@link #ERROR_INCOMPATIBLE_INDEX_LISTS} - The underlying index lists does not match.</li>
 * <li>{@link #ERROR_NO_INSTANCE_SELECTED} - No instance is selected.</li>
 * </ul>
 */
public class DatabaseExportModel {

    /** The model */
    private final TableModel tableModel;
    
    /** The database model we are exporting to */
    private IDatabaseModel databaseModel;
    
    /** Keeps different properties */
    private final PersistentPropertyModel propertyModel;
    
    /** The selection model exposed to the outside */
    private final MatchSelectionModel<InventoryReference, DatabaseInstance> selectionModel;

    /** The matcher */
    private DatabaseMatchResult<InventoryReference, DatabaseInstance> matcher;
    
    /** The property change support */
    private final BelbezoPropertyChangeSupport support = new BelbezoPropertyChangeSupport(this);
    
    /** Keep track of whether is is ok to export the list */
    private boolean okToExport;
    
    /** This is a set of custom tags that we should also put to the instances */
    private Set<String> customTags;

    /**
     * Each ERROR_* constant is a single shared ValidationResult holding one ERROR message, built
     * once when the class loads.
     */
    private static final ValidationResult ERROR_NO_DEFINITION = new ValidationResult();
    static {
    	
    	ERROR_NO_DEFINITION.add(new SimpleValidationMessage(EcolegoMessages.getString("DatabaseExportModel.NoDefinitionErrorMessage"), Severity.ERROR));
    }
    
    private static final ValidationResult ERROR_WRONG_DIMENSION = new ValidationResult();
    static {
    	ERROR_WRONG_DIMENSION.add(new SimpleValidationMessage(EcolegoMessages.getString("DatabaseExportModel.WrongDimensionErrorMessage"), Severity.ERROR));
    }
    
    private static final ValidationResult ERROR_INCOMPATIBLE_INDEX_LISTS = new ValidationResult();
    static {
    	ERROR_INCOMPATIBLE_INDEX_LISTS.add(new SimpleValidationMessage(EcolegoMessages.getString("DatabaseExportModel.IncompatibleIndexListsErrorMessage"), Severity.ERROR));
    }
    
    private static final ValidationResult ERROR_NO_INSTANCE_SELECTED = new ValidationResult();
    static {
    	ERROR_NO_INSTANCE_SELECTED.add(new SimpleValidationMessage(EcolegoMessages.getString("DatabaseExportModel.NoInstanceErrorMessage"), Severity.ERROR));
    }
    
    /**
     * The property keeping track of whether is is OK to
     * export the list or not.
     *  
     */
    protected static final String PROPERTY_OK_TO_EXPORT = "ok-to-export";
    
    /**
     * Creates a new model.
     * 
     * @param databaseModel the database model to export to.
     */
	public DatabaseExportModel(IDatabaseModel databaseModel) {
		super();
		setDatabaseModel(databaseModel);
		this.tableModel = new TableModel();
		this.propertyModel = new PersistentPropertyModel();
		this.selectionModel = new MatchSelectionModel<InventoryReference, DatabaseInstance>();
		
		// Make sure that we update the tags when changing tag properties
		DatabaseExportModel.TagHandler tagHandler = new TagHandler();
		// Changing either tag property rebuilds the tags of all unsaved instances through
		// updateTags; "export-enabled-only" has no listener because it does not affect tags.
		propertyModel.addPropertyChangeListener("create-scenario-tag", tagHandler);
		propertyModel.addPropertyChangeListener("create-sub-system-tags", tagHandler);
		
		
		// The constructor always creates a matcher, but setMatcher can replace it later, so
		// checkOkToExport still tests for null.
		this.matcher = new DatabaseMatchResult<InventoryReference, DatabaseInstance>();
	}
	
	/**
	 * Returns the matcher containing all the matches.
	 * 
	 * @return the result.
	 */
	public DatabaseMatchResult<InventoryReference, DatabaseInstance> getMatcher() {
		return matcher;
	}
	
	/**
	 * Sets the current database model.
	 * 
	 * @param databaseModel
	 */
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
	}

	/**
	 * Sets the matcher to use.
	 * 
	 * @param matcher
	 */
	public void setMatcher(DatabaseMatchResult<InventoryReference, DatabaseInstance> matcher) {
		this.matcher = matcher;
	}
	
	/**
	 * Gets the current database model this class exports to.
	 * 
	 * @return a database model.
	 */
	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	/**
	 * Returns the current property model with different properties.
	 * 
	 * @return a property model.
	 */
	public PersistentPropertyModel getPropertyModel() {
		return propertyModel;
	}
	
	/**
	 * Returns the selection model we are using.
	 * 
	 * @return the selection model.
	 */
	public MatchSelectionModel<InventoryReference, DatabaseInstance> getSelectionModel() {
		return selectionModel;
	}
	
	/**
	 * Adds a match to the model.
	 * <p>
	 * The match is registered in the matcher and its source
	 * is added to the internal table.
	 * 
	 * @param info the match.
	 */
	public void addMatch(DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> info) {
		// The match must be in the matcher before the row is inserted, because the insert event
		// makes views call getValueAt, which reads the target and errors from the matcher.
		matcher.add(info);
		
		// Add to the model
		tableModel.add(info.source);
		// Every added match can change the export state, for example from no sources to one.
		checkOkToExport();
	}

	/**
	 * Updates a match that is already added.
	 * <p>
	 * The matcher is called to register the new match. Then it is 
	 * registered to the table model. Finally, the {@link #checkOkToExport()}
	 * method is called.
 	 * 
	 * @param info the match.
	 */
	public void updateMatch(DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> info) {
		// The source must already be a row in the table; only the target or errors change, so only
		// that row is repainted.
		matcher.add(info);
		tableModel.update(info.source);
		checkOkToExport();
	}
	
	/**
	 * Clears all info in the model.
	 */
	public void clear() {
		// Clear the model
		selectionModel.clear();
		if (tableModel != null) {
			tableModel.clear();
			matcher.clear();
		}
		checkOkToExport();
	}
	
	/**
	 * Goes through all the entries and sees if it is OK to
	 * export - and informs the listeners. If necessary.
	 * 
	 * 
	 */
	protected void checkOkToExport() {
		// Export is allowed only with a matcher, at least one source and no match errors. An empty
		// matcher gives false.
		setOkToExport(matcher != null && matcher.getSources().size() > 0 && !matcher.hasErrors());		
	}

	/**
	 * Sets the state of the model - and informs the
	 * listeners if necessary.
	 * 
	 * @param ok
	 */
	private void setOkToExport(boolean ok) {
		// Listeners are told only on a real change. okToExport starts false, so an empty model
		// fires nothing.
		if (okToExport != ok) {
			boolean old = okToExport;
			okToExport = ok;
			support.firePropertyChange(PROPERTY_OK_TO_EXPORT, old, okToExport);
		}
	}

	/**
	 * Finds a match for a given reference.
	 * <p>
	 * Checks to see so a definition exists for the InventoryReference.
	 * If none could be found, the match contains an error.
     * <p> 
     * Checks to see so the dimensions are the same. If not,
     * the match contains an error.
     * <p>
     * Validates the dependent index list - if not equal, 
     * the match contains an error.
     * <p>
     * If all goes well, the match contains a newly created instance.
	 * 
	 * @param ref
	 * @return the result.
	 */
	public DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> match(InventoryReference ref) {
		
		// The inventory must be an EntryDataObject; any other type throws ClassCastException here.
		EntryDataObject<?> edo = (EntryDataObject<?>)ref.getInventory();
		String name = edo.getName();
		DatabaseDefinition def = databaseModel.getDefinition(name);

		ValidationResult result = null;
		DatabaseInstance target = null;
		// The checks run in order: definition, then dimension, then index lists. The first failure
		// becomes the error and the target stays null, so a match holds either a target or an
		// error, never both.
		if (def == null) {
			result = ValidationUtil.createError(ref, String.format(EcolegoMessages.getString("DatabaseExportModel.NoMatchingDefinitionErrorMessage"), edo.getName()));
		} else if (edo.getDimensionForScenario() != def.getDimension()) {
			result = ValidationUtil.createError(ref, String.format(EcolegoMessages.getString("DatabaseExportModel.WrongDimensionsErrorMessage")));
		} else if (!EcolegoDatabaseUtil.hasMatchingIndexLists(edo, def)) {
			result = ValidationUtil.createError(ref, String.format(EcolegoMessages.getString("DatabaseExportModel.DependenciesDoNotMatchErrorMessage")));
		} else { // Create a new instance
			// createNewInstance looks up the definition again by the same name, so it finds the
			// def checked above.
			target = createNewInstance(ref);
		}
		
		// Put the result of the match
		return new DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance>(ref, target, result);
		
	}

	/**
	 * Creates a new instance to the given reference.
	 * <p>
	 * The method will first check for a {@link DatabaseDefinition}
	 * that matches the name of the {@link InventoryReference}. If
	 * a match is found, we create a new instance using the 
	 * {@link DatabaseInstance#DatabaseInstance(int, DatabaseDefinition, List)} 
	 * constructor. The list of tags is built using the
	 * {@link #createTemporaryTags(InventoryReference)} method.
	 * 
	 * 
	 * @param ref a reference to the object we want to export.
	 * 
	 * @return the created instance, or <code>null</code> if no definition was found.
	 */
	public DatabaseInstance createNewInstance(InventoryReference ref) {
		DatabaseDefinition def = databaseModel.getDefinition(ref.getInventory().getName());
		if (def != null) {
			List<DatabaseTag> tags = createTemporaryTags(ref);
			// The id -1 marks an instance that is not yet stored. updateTags and
			// getAvailableTargets use it to tell new instances from existing ones.
			return new DatabaseInstance(-1, def, tags);
		}
		return null;
	}

	/**
	 * This presents a table with all the sources in the left
	 * column, the matched databaseInstances for each of the
	 * sources in the middle - if any - and the errors in the right.
	 *
	 */
	class TableModel extends AbstractTableModel {

		public static final int COLUMN_ECOLEGO_REFERENCE = 0;
		public static final int COLUMN_DB_INSTANCE = 1;
		public static final int COLUMN_ERROR = 2;
		/**
		 * Rows keep insertion order, and a row index here is a model index.
		 */
		List<InventoryReference> sources = new ArrayList<InventoryReference>();
		
		public void clear() {
			sources.clear();
			fireTableDataChanged();
		}
		
		public int getRowCount() {
			return sources.size();
		}
		
		public TableModel() {
			super();
		}
		
		public int getColumnCount() {
			return 3;
		}
		@Override
		public String getColumnName(int column) {
			switch (column) {
			case COLUMN_DB_INSTANCE: return EcolegoLabels.DATABASE;
			case COLUMN_ECOLEGO_REFERENCE: return EcolegoLabels.ECOLEGO;
			case COLUMN_ERROR: return EcolegoLabels.ERROR;
			}
			return null;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_ECOLEGO_REFERENCE: return InventoryReference.class;
			case COLUMN_DB_INSTANCE: return DatabaseInstance.class;
			case COLUMN_ERROR: return ValidationResult.class;
			}
			return null;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_ECOLEGO_REFERENCE: return false;
			case COLUMN_DB_INSTANCE:
				
				// A row whose match has errors has no target, so its instance cell cannot be
				// edited.
				InventoryReference ref = sources.get(rowIndex);
				ValidationResult result = matcher.getErrors(ref);
				return result == null || result.size() == 0;
				
			case COLUMN_ERROR: return false;
			}
			return false;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_DB_INSTANCE) {
				// Update the model
				InventoryReference ref = sources.get(rowIndex);
				// The previous target is fetched before it is replaced, so it can be compared with
				// the current selection.
				DatabaseInstance old = matcher.getTarget(ref);
				matcher.setTarget(ref, (DatabaseInstance)aValue);
				// The selection follows the edit only when the replaced target was the selected
				// one. The comparison is by identity.
				if (selectionModel.getSelectedTarget() == old) {
					selectionModel.setSelectedTarget((DatabaseInstance)aValue);					
				}
				fireTableCellUpdated(rowIndex, columnIndex);
				// A new target can change the export state, so it is rechecked after every edit.
				checkOkToExport();
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			// The reference column is answered from the list alone; the other columns ask the
			// matcher.
			InventoryReference ref = sources.get(rowIndex);
			if (columnIndex == COLUMN_ECOLEGO_REFERENCE) {
				return ref;
			}

			DatabaseInstance dbInstance = matcher.getTarget(ref);
			if (columnIndex == COLUMN_DB_INSTANCE) {
				return dbInstance;
			}
			if (columnIndex == COLUMN_ERROR) {
				return matcher.getErrors(ref);
			}
			return null;
		}
		
		public void add(InventoryReference ref) {
			// n is the index the new row will get, taken before the add.
			int n = getRowCount();
			sources.add(ref);
			fireTableRowsInserted(n, n);
		}
		
		public void update(InventoryReference ref) {
			// Find the row for the object
			int row = sources.indexOf(ref);
			fireTableRowsUpdated(row, row);
		}

		public void removeParameters(InventoryReference[] objects) {
			for (InventoryReference ref : objects) {
				// Each reference must be in the table. indexOf gives -1 for a missing one, and
				// remove(-1) throws.
				int row = sources.indexOf(ref);
				sources.remove(row);
				// Clearing the target drops the removed reference's instance from the matcher.
				matcher.setTarget(ref, null);
				fireTableRowsDeleted(row, row);
				// The check runs once per removed row, but setOkToExport fires only when the state
				// flips.
				checkOkToExport();
			}				
		}
		
		public List<InventoryReference> getSources() {
			// This returns the live list, so changing it changes the rows without any table event.
			return sources;
		}
	}
	
	/**
	 * Returns the current table model.
	 * 
	 * @return the model
	 */
	public TableModel getTableModel() {
		return tableModel;
	}
	
	/**
	 * Removing a list of parameters.
	 * 
	 */
	public void removeParameters(InventoryReference[] objects) {
		tableModel.removeParameters(objects);
	}

	/**
	 * Checks to see if there are entries to export
	 * 
	 * @return <code>true</code> if the table has rows.
	 */
	public boolean hasParameters() {
		return tableModel.getRowCount() > 0;
	}
	
	/**
	 * Gets the current parameter set.
	 * 
	 * @return a list of objects to be exported.
	 */
	public InventoryReference[] getParameters() {
		List<InventoryReference> entries = tableModel.getSources();
		// Callers get a copy in an array, so changing it does not affect the table.
		return entries.toArray(new InventoryReference[entries.size()]);		
	}

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		support.addPropertyChangeListener(propertyChangeListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		support.removePropertyChangeListener(propertyChangeListener);
	}

	
	public boolean isOkToExport() {
		return okToExport;
	}

	/**
	 * Tests if we should create sub system tags as well. This method
	 * returns <code>true</code> if the property "create-sub-system-tags"
	 * is <code>true</code>.
	 * 
	 * @return the value.
	 */
	public boolean isSubSystemTags() {
		return getPropertyModel().acceptProperty("create-sub-system-tags");
	}

	/**
	 * Tests to see if a scenario tag should be added. 
	 * <p>
	 * This method returns <code>true</code> if the property "create-scenario-tag"
	 * is <code>true</code>
	 * @return the value.
	 */
	public boolean isScenarioTag() {
		return getPropertyModel().acceptProperty ("create-scenario-tag");
	}

	/**
	 * Tests to see if we are supposed to export only usables indices.
	 * <p>
	 * This method returns <code>true</code> if the property "export-enabled-only"
	 * is <code>true</code>
	 *
	 * @return the value.
	 */
	public boolean isEnabledIndicesOnly() {
		return getPropertyModel().acceptProperty ("export-enabled-only");

	}



	public List<String> getCustomTags() {
		return Collections.emptyList();

	}
	
	/**
	 * Checks if it is possible to create a definition from the 
	 * current selected parameters. This is possible if definitions
	 * can be created in the database, there are selected parameters
	 * <b>and</b> none of them already has a definition.
	 */
	public boolean canCreateDefinition() {
		List<InventoryReference> selectedSources = selectionModel.getSelectedSources();
		boolean canCreate = DatabaseUtil.canCreateDefinition(DefaultDatabaseModel.getModel()) && !CollectionUtil.isEmpty(selectedSources);
		// The loop stops at the first selected source that already has a definition; one such
		// source is enough to forbid creating.
		for (int i=0; canCreate && i < selectedSources.size(); i++) {
			String name = selectedSources.get(i).getInventory().getName();
			canCreate = databaseModel.getDefinition(name) == null;
		}
		return canCreate;
	}

	/**
	 * Set the custom tags we should put to new instances.
	 * 
	 * @param customTags
	 */
	public void setCustomTags(Set<String> customTags) {
		// The set is kept by reference and read again each time tags are built.
		this.customTags = customTags;
		
		// Update all new DatabaseInstances
		updateTags();
	}
	
	/**
	 * Updates the tags of the new instances.
	 * 
	 */
	public void updateTags() {
		
		for (InventoryReference ref : matcher.getSources()) {
			DatabaseInstance instance = matcher.getTarget(ref);
			// Only unsaved instances (id -1) get new tags; stored instances chosen in the editor
			// keep their own tags.
			if (instance != null && instance.getId() == -1) {
				List<DatabaseTag> tags = createTemporaryTags(ref);
				instance.setTags(tags);
			}
		}
		// Every row may have changed, so the whole table is refreshed.
		tableModel.fireTableDataChanged();
	}

	/**
	 * Simple property change listener for processing tag updates.
	 * 
	 *
	 */
	private class TagHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			updateTags();
		}
		
	}

	/**
	 * Creates (or fetches) tags from the database model.
	 * <p> 
	 * This uses <code>ref</code> to set up a list of tags with {@link EcolegoDatabaseUtil#findTagNames(InventoryReference, boolean, boolean)}
	 * and uses the "create-sub-system-tags" and "create-scenario-tag" properties
	 * and the custom tags to see what names to look for. 
	 * <p>
	 * Once it has the list of names, it creates a list of {@link DatabaseTag}.
	 * If the name are found in the underlying {@link #databaseModel}, the
	 * existing tag is fetched and used. If not, a new {@link DatabaseTag} is
	 * created with the id set to -1 and the name put as string.
	 * 
	 * @param ref the reference to create the list from.
	 * 
	 * @return the newly created list of tags.
	 */
	public List<DatabaseTag> createTemporaryTags(InventoryReference ref) {
		DatabaseProject project = databaseModel.getCurrentProject();
		boolean subSystem = propertyModel.acceptProperty("create-sub-system-tags");
		boolean scenario = propertyModel.acceptProperty("create-scenario-tag");
		// The returned list must be mutable because custom tags are appended to it.
		List<String> tagNames = EcolegoDatabaseUtil.findTagNames(ref, subSystem, scenario);
		
		if (!CollectionUtil.isEmpty(customTags)) {
			// Duplicates are not removed, so a custom tag equal to a found name appears twice.
			tagNames.addAll(customTags);
		}
		
		List<DatabaseTag> tags = new ArrayList<DatabaseTag>();
		for (String name : tagNames) {
			// An existing tag with the same name is reused; otherwise an unsaved tag with id -1 is
			// made for the current project.
			DatabaseTag tag = databaseModel.getTag(name);
			if (tag == null) {
				tag = new DatabaseTag(-1, project, name);
			}
			tags.add(tag);
		}
		return tags;
	}

	/**
	 * Gets a source from the underlying match table. This method calls
	 * {@link javax.swing.table.TableModel#getValueAt(int, int)} on
	 * the model and converts the result into {@link InventoryReference}. 
	 * 
	 * @param row the model row for the value.
	 * @return the {@link InventoryReference}, or <code>null</code> if that column is empty.
	 */
	public InventoryReference getSourceAt(int row) {
		// row is a model row, not a view row.
		return (InventoryReference)tableModel.getValueAt(row, TableModel.COLUMN_ECOLEGO_REFERENCE);
	}

	/**
	 * Gets a target - {@link DatabaseInstance} from the underlying match table. 
	 * This method calls {@link javax.swing.table.TableModel#getValueAt(int, int)} on
	 * the model and converts the result into {@link DatabaseInstance}. 
	 * 
	 * @param row the model row for the value.
	 * @return the {@link DatabaseInstance}, or <code>null</code> if that column is empty.
	 */
	public DatabaseInstance getTargetAt(int row) {
		// A row whose match has errors gives null.
		return (DatabaseInstance)tableModel.getValueAt(row, TableModel.COLUMN_DB_INSTANCE);
	}

	/**
	 * Gets a list of possible {@link DatabaseInstance}s to choose from
	 * for a given {@link InventoryReference}. This is used by the 
	 * combo box editor.
	 * 
	 * @param source
	 * @return the new instance followed by the editable instances of the
	 *         current target's definition, or an empty list if there is no target.
	 */
	public List<DatabaseInstance> getAvailableTargets(InventoryReference source) {

		DatabaseInstance currentTarget = matcher.getTarget(source);
		// Without a target, the match has errors, so the editor has nothing to offer.
		if (currentTarget == null) {
			return Collections.emptyList();
		}
		DatabaseDefinition targetDefinition = currentTarget.getDefinition();
		
		// We need a new instance for new stuff.
		DatabaseInstance newInstance = null;
		// An unsaved target is reused so the current choice stays the same object. Otherwise a
		// fresh unsaved instance is made so the user can switch back to "new".
		if (currentTarget.getId() == -1) {
			newInstance = currentTarget;
		} else {
			newInstance = DatabaseExportModel.this.createNewInstance(source);
		}
		
		List<DatabaseInstance> instances = DatabaseUtil.getEditableInstances(targetDefinition, databaseModel);
		// Sorting happens before the new instance is inserted, so the new instance is always first
		// in the list.
		DatabaseUtil.sort(instances, newInstance);
		instances.add(0, newInstance);
		return instances;
	}
	
}
