package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.validation.ValidationResult;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * This model is used to store information about data import from
 * database to the model.
 */
public class ImportModel<T extends IDatabaseModel> extends AbstractBlockExportModel<T> {

	/**
	 * Fired with the old and new row index being checked, or -1 when idle.
	 */
	public static final String UP_TO_DATE_SEARCH_ROW = "up-to-date-search-row"; //$NON-NLS-1$

	/** Data table. */
	private final ImportTableModel tableModel;

	/** Collected errors. */
	private final Map<ImportInfo, ValidationResult> errors = new WeakHashMap<ImportInfo, ValidationResult>();

	/** If <code>true</code> then the database must be cleared before importing any new parameters. */
	private boolean clearBeforeImport;

	private int upToDateSearchRow;

	public ImportModel(final T databaseModel) {
		super(databaseModel);
		tableModel = new ImportTableModel();
	}

	/**
	 * Default constructor.
	 */
	public ImportModel() {
		// Creates the model without a database model.
		this(null);
	}

	public class ImportTableModel extends AbstractTableModel {

		/**
		 * These indices are the ones tested in getValueAt, getColumnName, getColumnClass and
		 * isCellEditable.
		 */
		public static final int COLUMN_INSTANCE = 0;
		public static final int COLUMN_LINK = 1;
		public static final int COLUMN_UP_TO_DATE = 2;
		public static final int COLUMN_PARAMETER = 3;
		public static final int COLUMN_SCENARIO = 4;
		public static final int COLUMN_ERROR = 5;

		public static final String PROPERTY_HAS_ERRORS = "has-errors"; //$NON-NLS-1$

		/** Data rows. */
		List<ImportInfo> rows = new ArrayList<ImportInfo>();
		/** List of rows left to check. */
		LinkedBlockingQueue<ImportInfo> rowsToCheck = new LinkedBlockingQueue<ImportInfo>();
		/** Thread checking that link and database are up to date. */
		Thread upToDateCheckingThread;
		
		/**
		 * Returns the import entries.
		 * 
		 * @return the list of entries
		 */
		private List<ImportInfo> getEntries() {
			return rows;
		}

		/**
		 * Clears this model.
		 */
		public void clear() {
			// Nulling the thread below lets the next addRow start a fresh checker.
			rows = new ArrayList<ImportInfo>();
			rowsToCheck.clear();
			setHasErrors(false);
			if (upToDateCheckingThread != null) {
				upToDateCheckingThread.interrupt();
			}
			upToDateCheckingThread = null;
			setUpToDateSearchRow(-1);
			fireTableDataChanged();
		}

		/** {@inheritDoc} */
		public int getRowCount() {
			return rows != null ? rows.size() : 0;
		}

		/** {@inheritDoc} */
		public int getColumnCount() {
			return 6;
		}

		/** {@inheritDoc} */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows past the end yield null instead of throwing.
			if (getRowCount() <= rowIndex) {
				return null;
			}
			ImportInfo row = rows.get(rowIndex);
			if (columnIndex == COLUMN_INSTANCE) {
				return row.instance;
			} else if (columnIndex == COLUMN_PARAMETER) {
				return row.block;
			} else if (columnIndex == COLUMN_LINK) {
				return row.link;
			} else if (columnIndex == COLUMN_UP_TO_DATE) {
				// Yellow means no link, gray means not yet checked, green means up to date and red
				// means out of date.
				if (row.link == null) {
					return Color.YELLOW;
				} else if (row.upToDate == null) {
					return Color.gray;
				} else if (row.upToDate) {
					return Color.green;
				}
				return Color.red;
			} else if (columnIndex == COLUMN_SCENARIO) {
				return row.scenario;
			} else if (columnIndex == COLUMN_ERROR) {
				return errors.get(row);
			} else {
				return null;
			}
		}

		/**
		 * Returns the row at the given position.
		 * 
		 * @param row
		 * @return
		 */
		public ImportInfo getEntryAt(final int row) {
			return rows.get(row);
		}

		/**
		 * Returns the database for the given row index.
		 * 
		 * @param row
		 * @return
		 */
		public DatabaseInstance getInstance(final int row) {
			return rows.get(row).instance;
		}

		/**
		 * Returns the inventory reference for the given row index.
		 */
		public InventoryReference getBlock(final int row) {
			ImportInfo info = rows.get(row);
			if (info.block != null) {
				if (info.scenario != null) {
					// The scenario becomes an index of the reference only when one is set.
					return new InventoryReference(info.block, info.scenario);
				}
				return new InventoryReference(info.block);
			}
			return null;
		}

		/**
		 * Adds a row to the list of rows.
		 * 
		 * @param row
		 *            The <code>ImportInfo</code> to add.
		 */
		public void addRow(final ImportInfo row) {
			rows.add(row);
			rowsToCheck.add(row);
			assertCheckingThreadIsRunning();
			checkHasErrors();
			// The new row is always appended, so the insert event covers only the last index.
			fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		}

		/**
		 * Starts at most one checker, lazily on the first added row. clear() resets the field so a
		 * new one can start later.
		 */
		private void assertCheckingThreadIsRunning() {
			if (upToDateCheckingThread == null) {
				upToDateCheckingThread = new Thread(new UpToDateCheckingRunnable());
				upToDateCheckingThread.setPriority(Thread.MIN_PRIORITY);
				upToDateCheckingThread.start();
			}
		}

		/**
		 * Removes the row belonging to the provided database instance.
		 * 
		 * @param instance
		 *            The instance to use.
		 */
		public void removeInstance(final DatabaseInstance instance) {
			ImportInfo row = getRow(instance);
			// The index is taken before removal so the delete event reports the row's old
			// position.
			int index = rows.indexOf(row);
			rows.remove(index);
			rowsToCheck.remove(row);
			checkHasErrors();
			fireTableRowsDeleted(index, index);
		}

		public void removeBlock(final InventoryReference ref) {
			ImportInfo row = getRow(ref);
			int index = rows.indexOf(row);
			rows.remove(index);
			rowsToCheck.remove(row);
			checkHasErrors();
			fireTableRowsDeleted(index, index);
		}

		/* Returns the row containing the provided instance. */
		private ImportInfo getRow(final DatabaseInstance instance) {
			for (ImportInfo row : rows) {
				if (row.instance == instance) {
					return row;
				}
			}
			return null;
		}

		/* Returns the row containing the provided inventory reference. */
		private ImportInfo getRow(final InventoryReference ref) {
			for (ImportInfo row : rows) {
				if (row.block == ref.getInventory() &&
						((ref.getNumberOfIndices() == 0 && row.scenario == null) ||
							(ref.getNumberOfIndices() == 1 && row.scenario == ref.getIndex(0)))) {
					return row;
				}
			}
			return null;
		}

		/** {@inheritDoc} */
		public String getColumnName(int columnIndex) {
			if (columnIndex == COLUMN_INSTANCE) {
				return EcolegoLabels.DATABASE;
			} else if (columnIndex == COLUMN_PARAMETER) {
				return EcolegoLabels.BLOCKS;
			} else if (columnIndex == COLUMN_LINK) {
				return EcolegoLabels.LINK;
			} else if (columnIndex == COLUMN_UP_TO_DATE) {
				return EcolegoLabels.UP_TO_DATE;
			} else if (columnIndex == COLUMN_SCENARIO) {
				return EcolegoLabels.SCENARIO;
			} else if (columnIndex == COLUMN_ERROR) {
				return EcolegoLabels.ERRORS;
			}
			return null;
		}

		/** {@inheritDoc} */
		public Class<?> getColumnClass(final int columnIndex) {
			if (columnIndex == COLUMN_INSTANCE) {
				return DatabaseInstance.class;
			} else if (columnIndex == COLUMN_PARAMETER) {
				return EntryDataObject.class;
			} else if (columnIndex == COLUMN_LINK) {
				return String.class;
			} else if (columnIndex == COLUMN_UP_TO_DATE) {
				return Color.class;
			} else if (columnIndex == COLUMN_SCENARIO) {
				return IIndex.class;
			} else if (columnIndex == COLUMN_ERROR) {
				return ValidationResult.class;
			}
			return null;
		}

		/** {@inheritDoc} */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			ImportInfo row = rows.get(rowIndex);
			if (columnIndex == COLUMN_INSTANCE) {
				// A database can only be chosen once a block is set, and a block only once a
				// database is set.
				return row.block != null;
			} else if (columnIndex == COLUMN_PARAMETER) {
				return row.instance != null;
			} else if (columnIndex == COLUMN_ERROR || columnIndex == COLUMN_UP_TO_DATE || columnIndex == COLUMN_LINK) {
				// These are not user settable.
				return false;
			} else if (columnIndex == COLUMN_SCENARIO) {
				// A scenario is only editable for scenario-dependent blocks.
				return (row.block != null) && row.block.isScenarioDependent();
			}
			return true;
		}

		/** {@inheritDoc} */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ImportInfo row = rows.get(rowIndex);

			// Retrieve the new or old database instance.
			DatabaseInstance instance = null;
			if (columnIndex == COLUMN_INSTANCE) {
				instance = (DatabaseInstance) aValue;
			} else {
				instance = row.instance;
			}

			// Retrieve the new or old block.
			EntryDataObject<?> edo = null;
			if (columnIndex == COLUMN_PARAMETER) {
				edo = (EntryDataObject<?>) aValue;
			} else {
				edo = row.block;
			}

			// Retrieve the new or old scenario.
			IIndex scenario = null;
			if (columnIndex == COLUMN_SCENARIO) {
				scenario = (IIndex) aValue;
			} else {
				scenario = row.scenario;
			}

			// Create a new row.
			ImportInfo newRow = new ImportInfo(instance, edo, scenario, null);
			rows.set(rowIndex, newRow);

			// Reset the errors for the new row.
			errors.remove(row);
			// A null value makes checkHasErrors treat the row as unchecked and rebuild its
			// validation result.
			errors.put(newRow, null);

			// Remove the old row from the up-to-date checking thread queue.
			rowsToCheck.remove(row);

			// Add the new row to the up-to-date checking thread queue.
			if (instance != null && edo != null) {
				// Only rows with both a database and a block are queued, since the checker ignores
				// anything else.
				rowsToCheck.add(newRow);
			}

			checkHasErrors();

			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		/* Reuse this row to indicate if the up-to-date check determined that the instance and the link are synchronized. */
		private void setIsUpToDate(final ImportInfo row, final boolean upToDate) {
			row.upToDate = upToDate;
			int index = rows.indexOf(row);
			fireTableCellUpdated(index, COLUMN_UP_TO_DATE);
		}


		/**
		 * This class checks if the rows in the import table are synchronized.
		 */
		private class UpToDateCheckingRunnable implements Runnable {

			/** {@inheritDoc} */
			public void run() {
				while (!Thread.interrupted()) {
					try {

						// Reports idle before the blocking take below, so listeners see no search
						// in progress while the thread waits for work.
						if (rowsToCheck.peek() == null) {
							setUpToDateSearchRow(-1);
						}

						// Blocks until a row is queued. The interrupt sent by clear() ends the
						// wait with InterruptedException, which stops the thread.
						final ImportInfo row = rowsToCheck.take();

						// Publishes which row is being compared. If the row was removed after
						// being queued, indexOf yields -1, which reads as not searching.
						setUpToDateSearchRow(rows.indexOf(row));

						if (row.instance != null && row.block != null) {
							// The comparison runs on this background thread at minimum priority.
							// Only the resulting flag is passed to the event dispatch thread,
							// where the table event is fired.
							final boolean upToDate = EcolegoDatabaseUtil.compare(
									row.getReference(), getDatabaseModel(), row.instance);

							// Update the control view in the event dispatcher thread.
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									setIsUpToDate(row, upToDate);
								}
							});
						}

					} catch (InterruptedException e) {
						return; // Just return if we have been interrupted.
					}
				}
				setUpToDateSearchRow(-1);
			}
		}
	}

	@Override
	public void checkHasErrors() {
		boolean hasErrors = false;

		for (ImportInfo info : tableModel.getEntries()) {
			// A cached result is reused. Entries in the WeakHashMap go away once the ImportInfo
			// key is no longer referenced elsewhere.
			ValidationResult result = errors.get(info);
			if (result == null) {
				result = new ValidationResult();
				// A missing block is reported first. The missing-instance error is only checked
				// when a block exists, so a row gets at most one message.
				if (info.block == null) {
					result.addError(EcolegoMessages.getString("ImportInfo.NoBlockSelectedErrorMessage")); //$NON-NLS-1$
				} else {
					if (info.instance == null) {
						result.addError(EcolegoMessages.getString("ImportInfo.NoInstanceSelectedErrorMessage")); //$NON-NLS-1$
					}
				}

				// Replaces an empty result with the shared ValidationResult.EMPTY instance.
				if (result.isEmpty()) {
					// Optimize a bit.
					result = ValidationResult.EMPTY;
				}

				errors.put(info, result);
			}

			// |= on booleans: the result is true if either operand is true.
			hasErrors |= result.hasMessages();
		}

		setHasErrors(hasErrors);
	}

	@Override
	protected void checkOkToExport() {
		// Export needs at least one row and no validation messages on any row.
		setOkToExport(tableModel.getRowCount() > 0 && (!hasErrors()));
	}

	public ImportTableModel getTableModel() {
		return tableModel;
	}

	public void setClearBeforeImport(final boolean clearBefore) {
		this.clearBeforeImport = clearBefore;
	}

	public boolean isClearBeforeImport() {
		return clearBeforeImport;
	}

	private void setUpToDateSearchRow(final int searchRow) {
		int old = upToDateSearchRow;
		upToDateSearchRow = searchRow;
		support.firePropertyChange(UP_TO_DATE_SEARCH_ROW, old, upToDateSearchRow);
	}

	public boolean isUpToDateSearching() {
		// -1 means no up-to-date search is running.
		return upToDateSearchRow != -1;
	}

	public int getUpToDateSearchRow() {
		return upToDateSearchRow;
	}

}
