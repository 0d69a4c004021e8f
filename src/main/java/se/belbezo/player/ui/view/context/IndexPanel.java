/*
 * Shows the indices of one index list in a table, so they can be edited there and added or
 * removed. The first three columns hold each index's enabled flag, name and description. After
 * those comes one column for each mapped list whose root is the shown list, holding the element
 * each index maps to. readValues collects those mapped lists from the list's parent model and
 * hands them with the list to IndexTableModel. It then installs a mapping editor per extra column
 * and refreshes the add and remove actions. The add and remove actions call into the same table
 * model, which switches validation off on the owning data model while it changes the list.
 */
package se.belbezo.player.ui.view.context;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.ui.workbench.editors.indexlists.IndexListMappingPanel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class IndexPanel extends AbstractPanel {
	private static final String ACTION_REMOVE_INDEX = "remove-index";
	private static final String ACTION_ADD_INDEX = "add-index";

	JXTable table;
	IndexTableModel tableModel;

	public IndexPanel() {
	}

	public void readValues(EcolegoIndexList indexList) {
		List<EcolegoIndexList> mappedLists = new ArrayList<EcolegoIndexList>();
		EcolegoIndexListModel model = indexList.getParent();
		// Walks every list in the shown list's parent model, using a raw iterator and a cast.
		for (Iterator iter = model.iterator(); iter.hasNext();) {
			EcolegoIndexList list = (EcolegoIndexList) iter.next();

			// The auto-managed test is on the iterated list, so auto-managed mapped lists get
			// no column. The root check compares by
			// identity.
			if (!model.isAutoManaged(list) && list.isMapped()
					&& list.getRootIndexList() == indexList) {
				mappedLists.add(list);
			}

		}

		tableModel.readValues(indexList, mappedLists);

		// tableModel.readValues fires a structure change first, so the columns exist by now;
		// mapped list i sits at column i + 3, after the three fixed columns.
		for (int i = 0; i < mappedLists.size(); i++) {
			table.getColumn(i + 3).setCellEditor(
					new IndexListMappingPanel.IndexCellEditor(mappedLists.get(i)));
		}
		// Runs after the data is set so Add and Remove reflect whether the new list is editable.
		validateActions();
	}

	/**
	 * Add needs only an editable list; Remove also needs a selected row, where -1 means no
	 * selection.
	 */
	public void validateActions() {
		getActionMap().get(ACTION_ADD_INDEX).setEnabled(tableModel.canAdd());
		getActionMap().get(ACTION_REMOVE_INDEX).setEnabled(tableModel.canRemove()
				&& table.getSelectedRow() != -1);
	}

	protected void createActions() {
		getActionMap().put(ACTION_ADD_INDEX, new AddIndexAction());
		getActionMap().put(ACTION_REMOVE_INDEX, new RemoveIndexAction());
	}

	protected int getToolBarLocation() {
		return 3;
	}

	protected JToolBar createToolBar() {
		JToolBar tb = ComponentFactory.createToolBar();
		tb.add(ComponentFactory.createButton(getActionMap().get(ACTION_ADD_INDEX)));
		tb.add(ComponentFactory.createButton(getActionMap().get(ACTION_REMOVE_INDEX)));
		return tb;
	}

	protected JComponent createView() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(ComponentFactory.createScrollPane(table));
		return panel;
	}

	/**
	 * Sorting and filtering are switched off so view row indices equal model row indices, which
	 * remove and getValueAt use directly as positions in the list.
	 */
	protected void createComponents() {
		tableModel = new IndexTableModel();
		table = ComponentFactory.createTable(tableModel);
		table.setAutoCreateRowSorter(false);
		table.setSortsOnUpdates(false);
		table.setRowSorter(null);
		table.setRowFilter(null);
		GUIUtil.bindToActionValidator(table, this);

	}

	/**
	 * Before readValues the list is null, giving zero rows and three columns; mappedLists is only
	 * read once a list is set.
	 */
	class IndexTableModel extends AbstractTableModel {
		EcolegoIndexList list;
		List<EcolegoIndexList> mappedLists;

		public IndexTableModel() {
		}

		public void readValues(EcolegoIndexList list, List<EcolegoIndexList> mappedLists) {
			this.list = list;
			this.mappedLists = mappedLists;
			fireTableStructureChanged();
		}

		public boolean canAdd() {
			return list != null && list.isEditable();
		}

		public boolean canRemove() {
			return list != null && list.isEditable();
		}

		/**
		 * Looks up every IIndex object before removing any, so earlier removals don't shift later
		 * positions: for rows {1, 3} the items first at 1 and 3 go, not the one that moved into
		 * position 3. An empty selection skips the data model but still fires a data change.
		 * Validation is restored in finally even if a removal throws.
		 */
		public void remove(int[] rows) {
			List<IIndex> indexList = new ArrayList<IIndex>();
			for (int r : rows) {
				indexList.add(list.get(r));
			}
			if (indexList.size() > 0) {
				DataModel dataModel=DataModel.getDataModel(list);
				dataModel.setValidationEnabled(false);
				try {
					for (IIndex index : indexList) {
						list.remove(index);
					}	
				} finally {
					dataModel.setValidationEnabled(true);
				}				
			}
			fireTableDataChanged();
		}

		/**
		 * The new index's name comes from DataObjectFactory.createName, given the list's name and
		 * the list itself. Validation is off while adding and is restored in finally.
		 */
		public void add() {
			DataModel dataModel=DataModel.getDataModel(list);
			dataModel.setValidationEnabled(false);
			try {
				String name = DataObjectFactory.createName(list.getName(), list);
				DefaultIndex index = new DefaultIndex(name);
				list.add(index);
				fireTableDataChanged();
			} finally {
				dataModel.setValidationEnabled(true);
			}
		}

		@Override
		public int getRowCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public int getColumnCount() {
			// With a list set and two mapped lists this gives 5 columns; columns 3 and 4 read
			// mappedLists 0 and 1.
			return list != null ? 3 + mappedLists.size() : 3;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			IIndex index = list.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return index.isEnabled();
			case 1:
				return index.toString();

			case 2:
				return index.getDescription();
			default:
				// Mapping columns show the element the mapped list's mapping holds for this index.
				return mappedLists.get(columnIndex - 3).getMapping().getElement(index);

			}
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Labels.ENABLED;
			case 1:
				return Labels.NAME;
			case 2:
				return Labels.DESCRIPTION;

			default:
				return mappedLists.get(column - 3).getName();

			}
		}

		/**
		 * IIndex is the class of every mapping column, matching the IndexCellEditor installed on
		 * each of them in readValues.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Boolean.class;
			case 1:
				return String.class;
			case 2:
				return HTMLText.class;
			default:
				return IIndex.class;
			}
		}

		/**
		 * Every column is editable whenever the list is editable; there is no per-column rule.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return list != null && list.isEditable();
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			IIndex index = list.get(rowIndex);
			switch (columnIndex) {
			case 0:
				index.setEnabled((Boolean) aValue);
				break;

			case 1:
				try {
					index.setName((String) aValue);
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				index.setComment((String) aValue);
				break;
			default:
				// Casts the edited value to IIndex and stores it as this index's mapping in the
				// column's mapped list.
				mappedLists.get(columnIndex - 3).getMapping()
						.putMapping(index, (IIndex) aValue);
				break;

			}
		}
	}

	/**
	 * Starts disabled; validateActions turns it on once the list is editable and a row is
	 * selected.
	 */
	private class RemoveIndexAction extends AbstractAction {
		public RemoveIndexAction() {
			super("Remove");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			tableModel.remove(GUIUtil.getSelectedRows(table));
		}
	}

	/**
	 * Text and icon come from the repository's "AddAction" entry; it starts disabled until
	 * validateActions runs.
	 */
	private class AddIndexAction extends AbstractAction {
		public AddIndexAction() {
			ActionRepository.decorate(this, "AddAction");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			tableModel.add();
		}
	}
}
