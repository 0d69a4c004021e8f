/*
 * Edits a general variable: a chooser below lets the user pick which entry objects the variable
 * may refer to, and the target table above offers those picks in a drop-down for its
 * equation-typed cells. readValues fills the chooser's candidates with every other entry object
 * sorted by name, then loads the variable's own picks, and storeValues writes the picks back. A
 * listener on the picked list refills the drop-down whenever the picks change, muted by the silent
 * flag while the panel loads or clears itself. The drop-down's combo box converts between entry
 * objects and single-reference equations, so the table only ever receives equations.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXComboBox;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.ChooseFromListPanel;
import se.belbezo.ecolego.ui.component.EcolegoComboBox;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.StringUtil;

public class GeneralVariableValuePanel extends AbstractValuePanel {
	private ChooseFromListPanel availableObjectsP;
	/**
	 * True while readValues or release changes the chooser itself, so AvailableObjectsHandler does
	 * not rebuild the drop-down from a half-loaded pick list.
	 */
	private boolean silent;
	private DropDownEditor equationEditor;
	private NameAndSubSystemFilterPanel<JXList> filterP;
	/**
	 * Shared text for equation cells and drop-down rows: an equation shows the display name of the
	 * object its first token refers to, any other non-null value shows its own display name, and
	 * null or a token-less equation shows a single space.
	 */
	private static final StringValue stringValue = new StringValue() {
		public String getString(final Object value) {
			if (value != null) {
				if (!(value instanceof Equation)) {
					return RendererUtil.getDisplayName((IDataObject) value, true, false);
				}
				final List<Object> tokens = ((Equation) value).getTokens();
				if (!StringUtil.isEmpty(tokens)) {
					// Only the first token is read, and the cast requires it to be an
					// InventoryReference.
					final InventoryReference ref = (InventoryReference) tokens.get(0);
					return RendererUtil.getDisplayName(ref.getInventory(), true, false);
				}
			}
			return " ";
		}
	};

	/**
	 * Order matters here: candidates first, then the picks under silent, then one explicit
	 * drop-down refresh, so the drop-down is built once from the cleaned pick list rather than on
	 * every list event.
	 */
	public void readValues(final DataModel model, final IDataObject d) {
		super.readValues(model, d);
		final List<EntryDataObject<?>> objects = new ArrayList<EntryDataObject<?>>(100);
		for (final EntryDataObject<?> edo : dataModel.getFinder().getEntryDataObjects().values()) {
			// The edited variable is left out so it never appears among its own candidates.
			if (!edo.equals(editedObject)) {
				objects.add(edo);
			}
		}
		// Sorted by name ignoring case, e.g. "alpha" comes before "Beta".
		Collections.sort(objects, new EntryDataObjectComparator());
		availableObjectsP.setItems(objects);
		silent = true;
		final List<EntryDataObject<?>> available = ((GeneralVariable) editedObject).getAvailableObjects();
		if (available != null) {
			// Null entries are removed in place from the list the variable returned, before that
			// list reaches the chooser and the drop-down.
			for (final Iterator<EntryDataObject<?>> i = available.iterator(); i.hasNext();) {
				if (i.next() == null) {
					i.remove();
				}
			}
			availableObjectsP.setChosenItems(available);
		}
		// Also runs when available is null; the drop-down then holds only its empty entry.
		equationEditor.init(available);
		filterP.readValues(model, d.getSubSystem());
		silent = false;
	}

	public void storeValues(final DataModel model, final IDataObject d) {
		((GeneralVariable) editedObject).setAvailableObjects((List) availableObjectsP.getChosenItems());
	}

	public void release() {
		super.release();
		// Clearing the chooser is done under silent so any list events it fires do not refill the
		// drop-down.
		silent = true;
		availableObjectsP.clearItems();
		filterP.release();
		silent = false;
	}

	protected void createComponents() {
		super.createComponents();
		setBeanModel(new GeneralVariableBeanModel());
		equationEditor = new DropDownEditor();
		// Equation-typed cells get the drop-down editor and the shared renderer, so they show
		// object names while holding equations.
		getTable().setDefaultEditor(Equation.class, equationEditor);
		getTable().setDefaultRenderer(Equation.class, new DefaultTableRenderer(stringValue));
		availableObjectsP = EcolegoComponentFactory.createChooseFromListPanel(EcolegoLabels.AVAILABLE, EcolegoLabels.SELECTED);
		// Listens to the chosen list, not the candidate list, so only changes to the picks refill
		// the drop-down.
		availableObjectsP.getChosenList().getModel().addListDataListener(new AvailableObjectsHandler());
		filterP = new NameAndSubSystemFilterPanel<JXList>();
		filterP.setFiltersEnabled(true);
		// The name and subsystem filter narrows the candidate list only.
		filterP.setFilteredComponent(availableObjectsP.getAvailableList());
	}

	protected JPanel createView() {
		dimensionP = new DimensionPanel(this);
		// One column; row 1 dimension panel, 3 target separator, 5 table, 7 available separator, 9
		// chooser, 11 filter. The 3dlu rows are gaps, and rows 5 and 9 both grow from 20dlu and
		// share extra height.
		final FormLayout layout = new FormLayout("0dlu:grow", "pref, 3dlu, pref, 3dlu, 20dlu:grow, 3dlu, pref, 3dlu, 20dlu:grow, 3dlu, pref");
		final PanelBuilder builder = new BelbezoPanelBuilder(layout);
		final CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();
		builder.add(dimensionP, cc.xy(1, 1, "f,f"));
		builder.addSeparator(EcolegoLabels.TARGET, cc.xy(1, 3));
		builder.add(tableP.getView(), cc.xy(1, 5, "fill,fill"));
		builder.addSeparator(EcolegoLabels.AVAILABLE, cc.xy(1, 7));
		builder.add(availableObjectsP, cc.xy(1, 9, "fill,fill"));
		builder.add(filterP.getView(), cc.xy(1, 11, "f,f"));
		return builder.getPanel();
	}

	/**
	 * Table model with a tick column that is true only for rows equal to selectedObject; the other
	 * columns show the object, its unit and its type name, and only the tick column is editable.
	 */
	private static class TargetTableModel extends AbstractTableModel {
		List<EntryDataObject<?>> data;
		EntryDataObject<?> selectedObject;

		public void init(final EntryDataObject<?> selected, final List<EntryDataObject<?>> available) {
			selectedObject = selected;
			init(available);
		}

		public void init(final List<EntryDataObject<?>> available) {
			// The caller's list is kept and sorted in place, not copied.
			data = available;
			if (data != null) {
				Collections.sort(data, new EntryDataObjectComparator());
				// A selection that is no longer among the rows is dropped, e.g. after that object
				// was removed from the picks.
				if (selectedObject != null && !available.contains(selectedObject)) {
					selectedObject = null;
				}
			}
			// Fired even when data is null, so the table then shows no rows.
			fireTableDataChanged();
		}

		public EntryDataObject<?> getSelectedObject() {
			return selectedObject;
		}

		public int getColumnCount() {
			return 4;
		}

		public int getRowCount() {
			return data == null ? 0 : data.size();
		}

		public List<EntryDataObject<?>> getData() {
			return data;
		}

		public Object getValueAt(final int rowIndex, final int columnIndex) {
			final EntryDataObject<?> o = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return selectedObject != null && selectedObject.equals(o);
			case 1:
				return o;
			case 2:
				return o.getUnit();
			case 3:
				return DataObjectFactory.getTypeName(o.getClass());
			}
			return null;
		}

		public void setValueAt(final Object selected, final int rowIndex, final int columnIndex) {
			// Ticking a row moves the selection there; unticking any row clears it, whichever row
			// held it.
			if (Boolean.TRUE.equals(selected)) {
				selectedObject = data.get(rowIndex);
			} else {
				selectedObject = null;
			}
			// A full data change, since the previously ticked row must repaint as well.
			fireTableDataChanged();
		}

		public String getColumnName(final int col) {
			switch (col) {
			case 0:
				return "";
			case 1:
				return EcolegoLabels.OBJECT;
			case 2:
				return EcolegoLabels.UNIT;
			case 3:
				return EcolegoLabels.TYPE;
			}
			return null;
		}

		public Class<?> getColumnClass(final int col) {
			switch (col) {
			case 0:
				return Boolean.class;
			case 1:
				return DefaultDataObject.class;
			case 2:
				return IUnit.class;
			case 3:
				return String.class;
			}
			return null;
		}

		public boolean isCellEditable(final int rowIndex, final int columnIndex) {
			return columnIndex == 0;
		}
	}

	/**
	 * Every kind of change to the picked list is handled the same way: the drop-down is rebuilt
	 * from the whole current list.
	 */
	private class AvailableObjectsHandler implements ListDataListener {
		public void contentsChanged(final ListDataEvent e) {
			handleChange();
		}

		public void intervalAdded(final ListDataEvent e) {
			handleChange();
		}

		public void intervalRemoved(final ListDataEvent e) {
			handleChange();
		}

		private void handleChange() {
			if (!silent) {
				// The unchecked cast relies on the chooser holding only entry objects, as
				// readValues gives it.
				final List<EntryDataObject<?>> available = (List<EntryDataObject<?>>) availableObjectsP.getChosenItems();
				equationEditor.init(available);
			}
		}
	}

	private static class EntryDataObjectComparator implements Comparator<EntryDataObject<?>> {
		public int compare(final EntryDataObject<?> o1, final EntryDataObject<?> o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}

	/**
	 * Stand-alone demo: builds a random project, gives a new general variable the first eight
	 * entry objects as picks with the fourth selected, and shows the panel.
	 */
	public static void main(final String[] args) {
		EcolegoDefaults.install();
		final EcolegoProject p = new EcolegoProject("Hello");
		TestUtil.randomizeModel(p, 3, 4, 100, 34, 100);
		final DataModel dataModel = p.getDataModel();
		final GeneralVariable i = dataModel.getFactory().createGeneralVariable();
		final List<EntryDataObject<?>> available = new ArrayList<EntryDataObject<?>>();
		int c = 0;
		for (final EntryDataObject<?> edo : dataModel.getFinder().getEntryDataObjects().values()) {
			available.add(edo);
			// Stops after eight objects; get(3) below needs the random model to hold at least
			// four.
			if (++c == 8) {
				break;
			}
		}
		i.setAvailableObjects((List) available);
		i.setSelectedObject(available.get(3));
		dataModel.getBlockModel().add(i);
		final GeneralVariableValuePanel panel = new GeneralVariableValuePanel();
		final JPanel content = panel.createView();
		panel.readValues(dataModel, i);
		GUIUtil.showPanel(content);
	}

	/**
	 * Cell editor whose combo box lists an empty entry followed by the current picks, in pick
	 * order.
	 */
	private class DropDownEditor extends DefaultCellEditor {
		public DropDownEditor() {
			super(new DelegateComboBox(new DefaultComboBoxModel()));
			final JXComboBox box = (JXComboBox) getComponent();
			box.setRenderer(new DefaultListRenderer(stringValue));
			box.setEditable(false);
		}

		public void init(final List<EntryDataObject<?>> available) {
			final JComboBox box = (JComboBox) getComponent();
			final DefaultComboBoxModel model = (DefaultComboBoxModel) box.getModel();
			model.removeAllElements();
			// The null entry lets a cell be cleared; it renders as a single space through
			// stringValue.
			model.addElement(null);
			if (available != null) {
				GUIUtil.copyInto(model, available);
			}
		}
	}

	// Holds entry objects but exposes the selection as an equation referring to the chosen object
	private static class DelegateComboBox extends EcolegoComboBox {
		public DelegateComboBox(final DefaultComboBoxModel defaultComboBoxModel) {
			super(defaultComboBoxModel);
		}

		/**
		 * A new Equation is built from the object's id on every call, so the editor hands the
		 * table an equation rather than the object; no selection gives null.
		 */
		public Object getSelectedItem() {
			final EntryDataObject<?> edo = (EntryDataObject<?>) super.getSelectedItem();
			if (edo == null) {
				return null;
			}
			return new Equation(edo.getId());
		}

		/**
		 * Reverse of getSelectedItem: an equation whose single token references an entry object
		 * selects that object, any other equation selects the empty entry, and non-equations pass
		 * through unchanged.
		 */
		public void setSelectedItem(final Object anObject) {
			if (anObject instanceof Equation) {
				final Equation e = (Equation) anObject;
				EntryDataObject<?> edo = null;
				if (e != null && e.getTokens() != null) {
					final List tokens = e.getTokens();
					// Equations with no tokens or with two or more select the empty entry.
					if (tokens.size() == 1) {
						final InventoryReference ref = (InventoryReference) tokens.get(0);
						if (ref.getInventory() instanceof EntryDataObject<?>) {
							edo = (EntryDataObject<?>) ref.getInventory();
						}
					}
				}
				super.setSelectedItem(edo);
			} else {
				super.setSelectedItem(anObject);
			}
		}
	}
}
