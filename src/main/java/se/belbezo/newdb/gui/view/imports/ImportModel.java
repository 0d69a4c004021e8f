/*
 * Holds the state for importing instances from an Excel-backed database model into the default
 * database model. Each sheet of the source becomes a tab in the workbook model, backed by an inner
 * table model that rereads its rows from the source by sheet index and asks the matcher for each
 * row's matched target and errors. The selection model tracks the chosen source and target. The
 * matcher must be set through setMatcher before table values, rematch, canImport or importInstance
 * are used, since each of these dereferences it. importInstance copies a source that the matcher
 * maps to itself and otherwise updates its matched target.
 */
package se.belbezo.newdb.gui.view.imports;

import com.jgoodies.validation.ValidationResult;

import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.workbook.AbstractWorkbookModel;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * Model for importing Excel data to database.
 *
 */
class ImportModel {

	/**
	 * Holds one sheet table per source sheet; the tables are created by WorkbookModel.createModel
	 * as setDatabaseModel adds sheets.
	 */
	private final WorkbookModel workbookModel = new WorkbookModel();

	private ExcelDatabaseModel sourceDatabaseModel;

	/**
	 * Null until setMatcher is called; isNew treats a null matcher as "not new", while the table
	 * and import methods would fail on it.
	 */
	private DatabaseInstanceMatcher matcher;

	private final MatchSelectionModel<DatabaseInstance, DatabaseInstance> selectionModel = new MatchSelectionModel<DatabaseInstance, DatabaseInstance>();


	public ImportModel(ExcelDatabaseModel databaseModel) {
		setDatabaseModel(databaseModel);
	}

	public void setDatabaseModel(ExcelDatabaseModel databaseModel) {
		// Clearing first keeps sheets of a previous source from staying in the workbook next to
		// the new ones.
		clear();
		this.sourceDatabaseModel = databaseModel;
		int index = 0;
		// Sheet indexes follow the order of getSheetNames, so sheets "A" and "B" get indexes 0 and
		// 1, and each TableModel later passes its index to getInstances(int).
		for (String sheet : sourceDatabaseModel.getSheetNames()) {
			workbookModel.addSheet(index++, sheet);
		}
	}

	public DatabaseInstanceMatcher getMatcher() {
		return matcher;
	}

	public ExcelDatabaseModel getSourceDatabase() {
		return sourceDatabaseModel;
	}

	public void clear() {
		workbookModel.clear();
		this.selectionModel.clear();
	}

	public MatchSelectionModel<DatabaseInstance, DatabaseInstance> getSelectionModel() {
		return selectionModel;
	}

	public WorkbookModel getWorkbookModel() {
		return workbookModel;
	}

	public boolean hasSelectedSource() {
		return selectionModel.getSelectedSource() != null;
	}

	public boolean hasSelectedTarget() {
		return selectionModel.getSelectedTarget() != null;
	}

	/**
	 * Get the instance table model for the currently selected sheet in the workbook.
	 */
	public TableModel getCurrentModel() {
		int index = workbookModel.getSelectedIndex();
		return workbookModel.getSheet(index);
	}

	public void setMatcher(DatabaseInstanceMatcher matcher) {
		this.matcher = matcher;
	}

	public void rematch(Collection<DatabaseDefinition> sourceDefinitions) {
		for (DatabaseDefinition sourceDefinition : sourceDefinitions) {
			for (DatabaseInstance source : sourceDatabaseModel.getInstances(sourceDefinition))
				matcher.match(source);
		}
		// Only the table of the selected sheet is notified; tables of the other sheets get no
		// change event here.
		getCurrentModel().fireTableDataChanged();
	}

	/**
	 * Test if the given instance not matches an existing instance. I.e. if we can add this instance as
	 * a new instance (if it's not in error state)
	 */
	public boolean isNew(DatabaseInstance instance) {
		// The check is by identity: an instance counts as new only when the matcher reports that
		// very object as its own source.
		return instance != null && matcher != null && matcher.getSource(instance) == instance;
	}

	public boolean canImport() {
		return matcher.canImport();
	}

	public void importInstance(DatabaseInstance sourceInstance) {
		DatabaseInstance targetInstance = matcher.getTarget(sourceInstance);

		// Identity again picks the case: a target that is the source object itself is copied into
		// the default model as a new instance, while any other target is passed to updateInstance
		// with the source.
		if(targetInstance == sourceInstance)
			DatabaseUtil.copyInstance(sourceDatabaseModel, DefaultDatabaseModel.getModel(), sourceInstance);
		else
			DatabaseUtil.updateInstance(sourceDatabaseModel, DefaultDatabaseModel.getModel(), sourceInstance, targetInstance);
	}

	/**
	 * Has three fixed columns. Its rows are the source instances of sheet index `sheet`, fetched
	 * from the source model on every call rather than cached.
	 */
	class TableModel extends AbstractTableModel {

		public static final int COLUMN_EXCEL_INSTANCE = 0;

		public static final int COLUMN_DB_INSTANCE = 1;

		public static final int COLUMN_ERROR =2;

		int sheet;

		public TableModel(int sheet) {
			init(sheet);
		}

		private void init(int sheet) {
			this.sheet = sheet;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			// The size is read on each call, so it follows the source model's current instance
			// list for this sheet.
			return ImportModel.this.getSourceDatabase().getInstances(sheet).size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case COLUMN_EXCEL_INSTANCE: return Labels.EXCEL;
			case COLUMN_DB_INSTANCE: return Labels.DATABASE;
			case COLUMN_ERROR: return Labels.ERROR;
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex)
			{
			case COLUMN_EXCEL_INSTANCE:
				return DatabaseInstance.class;
			case COLUMN_DB_INSTANCE:
				return DatabaseInstance.class;
			case COLUMN_ERROR :
				return ValidationResult.class;
			}
			return null;
		}



		@Override
		public  boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_EXCEL_INSTANCE:
				return false;
			// The target cell can be edited only when the matcher's errors for the cell's value
			// are null or empty.
			case COLUMN_DB_INSTANCE: {
					DatabaseInstance sourceInstance = (DatabaseInstance)getValueAt(rowIndex, columnIndex);
					ValidationResult result = matcher.getErrors(sourceInstance);
					return result == null || result.size() == 0;
				}
			case COLUMN_ERROR:
				return false;
			}
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_DB_INSTANCE) {
			 	DatabaseInstance excelInstance = ImportModel.this.getSourceDatabase().getInstances(sheet).get(rowIndex);
			 	// Records the chosen instance as the match for this row's Excel instance and
			 	// repaints only this cell, so the error column of the row gets no event here.
			 	matcher.setTarget(excelInstance, (DatabaseInstance)aValue);
			 	fireTableCellUpdated(rowIndex, columnIndex);
			}
		}



		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			DatabaseInstance excelInstance = ImportModel.this.getSourceDatabase().getInstances(sheet).get(rowIndex);

			// Columns 0, 1 and 2 are the Excel instance, the matched target and the matcher's
			// errors, in the order of the column constants.
			if (columnIndex == 0)
				return excelInstance;

			DatabaseInstance dbInstance = matcher.getTarget(excelInstance);

			if (columnIndex == 1)
				return dbInstance;

			if (columnIndex == 2)
				return matcher.getErrors(excelInstance);

			return null;
		}


	}

	/**
	 * The title argument is not handed on; each table keeps only its sheet index.
	 */
	class WorkbookModel extends AbstractWorkbookModel<TableModel> {

		@Override
		protected TableModel createModel(int index, String title) {
			return new TableModel(index);
		}
	}

	public boolean canCreateDefinitions() {

		List<DatabaseInstance> selectedSources = selectionModel.getSelectedSources();

		// Needs the default model to allow new definitions and at least one selected source.
		boolean canCreate = DatabaseUtil.canCreateDefinition(DefaultDatabaseModel.getModel()) && !CollectionUtil.isEmpty(selectedSources);

		int i = 0;
		// Stops at the first selected source whose definition is not missing; with sources [a, b],
		// where a lacks a definition and b does not, the loop checks both and returns false.
		while(canCreate && i < selectedSources.size()) {
			canCreate = matcher.isDefinitionMissing(selectedSources.get(i));
			i++;
		}

		return canCreate;

	}





}
