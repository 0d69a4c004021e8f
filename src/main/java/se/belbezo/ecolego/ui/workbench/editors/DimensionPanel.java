/*
 * Edits the index-list dependencies of an entry object through a dimension combo, whose selected
 * index is the number of dependencies, and one combo per dependency that offers candidate index
 * lists, with a swap button between neighbouring combos. readValues must run first: it stores the
 * edited object and data model, fills the dimension combo, computes each dependency's candidates
 * and lays out the panel. The item handlers and the swap action write the chosen lists back with
 * setIndexLists and refresh the value panel. A shared quiet flag makes the handlers ignore
 * selection events caused by the code's own refilling of combo models.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.EValidationMode;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * The purpose of this panel is to maintain a set of combo boxes to edit the
 * dependencies of an EntryDataObject.
 */
public class DimensionPanel extends AbstractPanel {

	/**
	 * Labels for dimensions 0 and 1; readValues builds the labels for higher dimensions with
	 * String.format.
	 */
	private static final String SCALAR = EcolegoMessages.getString("IValuePanel.NoDependenciesLabel");
	private static final String VECTOR = EcolegoMessages.getString("IValuePanel.OneDependencyLabel");

	protected JComboBox dimensionCB;
	/**
	 * Entry i holds the candidates for dependency i, and its selected item is that dependency. The
	 * models are reused when the panel is rebuilt.
	 */
	protected List<DefaultComboBoxModel> indexModels;

	/**
	 * True while combo models are changed by code, so the resulting SELECTED events do not write
	 * back to the object.
	 */
	private boolean quiet;
	private EntryDataObject<?> editedObject;
	private DataModel dataModel;
	private final IValuePanel valuePanel;
	/**
	 * The lists the object had when read, always offered as candidates so the original choice
	 * stays selectable.
	 */
	private EcolegoIndexList[] initialIndexLists;
	private boolean editable = true;

	public DimensionPanel(IValuePanel valuePanel) {
		this.valuePanel = valuePanel;
		indexModels = new ArrayList<DefaultComboBoxModel>();
		// indexModels is still empty here, so only the separator and dimension combo are laid out.
		rebuildPanel();
	}

	/**
	 * Lays out the dimension combo followed by one combo per index list,
	 * with a switch button between neighbouring index list combos.
	 */
	private void rebuildPanel() {
		JPanel view = (JPanel) getView();
		// Old index combos get a fresh model before removal because their models are reused by the
		// new combos; otherwise the discarded combos would keep listening and fire
		// IndexSelectionHandler a second time.
		for (Component comp : view.getComponents()) {
			if (comp instanceof JComboBox && comp != dimensionCB)
				((JComboBox) comp).setModel(new DefaultComboBoxModel());
		}
		view.removeAll();

		// Column 1 holds the dimension combo and column 2 a gap; rows are separator, gap, combos.
		FormLayout layout = new FormLayout("right:max(40dlu;pref),10dlu",
				"pref, 3dlu, pref"); // 3 rows

		PanelBuilder builder = new BelbezoPanelBuilder(layout, view);
		CellConstraints cc = new CellConstraints();

		// For two dependencies the columns become: 1 dimension, 2 gap, 3 combo, 4 gap, 5 button, 6
		// gap, 7 combo, 8 gap, 9 grow.
		for (int i = 0; i < indexModels.size(); i++) {
			builder.appendColumn("max(40dlu;pref)");
			if (i < indexModels.size() - 1) {
				builder.appendColumn("3dlu");
				builder.appendColumn("pref");
			}
			builder.appendColumn("3dlu");
		}
		builder.appendColumn("0dlu:grow");

		builder.addSeparator(Labels.DIMENSION, cc.xyw(1, 1, builder.getColumnCount(), "f,f"));
		builder.add(dimensionCB, cc.xy(1, 3));

		ItemListener indexSelectionHandler = new IndexSelectionHandler();
		// pos steps by 2 to skip gap columns, giving combos at 3 and 7 and the button at 5 in the
		// two-dependency case.
		int pos = 3;
		for (int i = 0; i < indexModels.size(); i++) {
			JComboBox box = ComponentFactory.createComboBox(indexModels.get(i));
			box.addItemListener(indexSelectionHandler);
			box.setEnabled(editable);
			builder.add(box, cc.xy(pos, 3));
			pos += 2;
			if (i < indexModels.size() - 1) {
				AbstractButton button = ComponentFactory.createButton(new SwitchIndexListsAction(i, i + 1));
				button.setEnabled(editable);
				builder.add(button, cc.xy(pos, 3));
				pos += 2;
			}
		}

		// Needed because components are replaced after the panel may already be visible.
		view.revalidate();
		view.repaint();
	}

	/** Build the panel. The following elements are needed:
	 * <ol>
	 * <li>A combo to select dimension 0,1,2,3...
	 * <li>Combos for each dimension to select the corresponding index list.
	 * </ol>
	 */
	@Override
	protected void createComponents() {
		ItemListener dimensionHandler = new DimensionHandler();
		dimensionCB = ComponentFactory.createComboBox(new Object[0]);
		// The combo starts empty; readValues supplies the items.
		dimensionCB.addItemListener(dimensionHandler);
	}

	/**
	 * Release all resources.
	 */
	@Override
	public void release() {
		// Clean up references to the domain objects.
		editedObject = null;
		dataModel = null;
		dimensionCB.setModel(new DefaultComboBoxModel());
		indexModels.clear();
	}

	public void readValues(EntryDataObject<?> editedObject, DataModel model) {
		// Suppresses DimensionHandler while setSelectedIndex below changes the selection.
		quiet = true;
		this.editedObject = editedObject;
		initialIndexLists = editedObject.getIndexLists();
		dataModel = model;

		String[] dimensionItems = null;
		// The current dimension is included so it is always selectable; for dimension 3 with
		// highest allowed 2, max is 3 and four items are offered.
		int max = Math.max(editedObject.getDimension(), DataObjectFactory.findHighestAllowedDimension(editedObject, model.getIndexListModel()));

		dimensionItems = new String[max + 1];
		dimensionItems[0] = SCALAR;
		if (max > 0) {
			dimensionItems[1] = VECTOR;
			for (int i = 2; i < dimensionItems.length; i++) {
				dimensionItems[i] = String.format("%d dependencies",i);
			}
		}
		dimensionCB.setModel(new DefaultComboBoxModel(dimensionItems));
		int n = editedObject.getDimension();
		dimensionCB.setSelectedIndex(n);

		// Fill the index list models for this object
		setAvailableIndexLists();

		// Rebuild the panel. The number of dependencies may have changed
		// and the panel components are created on the fly.
		rebuildPanel();
		
		quiet = false;
	}

	/** Set available index lists for each index model.
	 * A priori we can use all index lists but they
	 * may not be valid together with some other selected
	 * index list.
	 */
	protected void setAvailableIndexLists() {
		quiet = true;
		// Available lists first, then any initial list not already present, appended at the end.
		List<EcolegoIndexList> availableLists = new ArrayList<EcolegoIndexList>(java.util.Arrays.asList(DataObjectFactory.getAvailableIndexLists(editedObject, dataModel.getIndexListModel())));
		for (EcolegoIndexList originalList : initialIndexLists) {
			if (!availableLists.contains(originalList)) {
				availableLists.add(originalList);
			}
		}
		// Read from the combo rather than the object, because DimensionHandler calls this before
		// writing the new lists.
		int dimension = dimensionCB.getSelectedIndex();

		EcolegoIndexList[] dependenciesBefore = editedObject.getIndexLists();
		EcolegoIndexList[] dependenciesAfter = new EcolegoIndexList[dimension];
		EcolegoIndexList allTransfers = dataModel.getIndexListModel().getAllTransfersIndexList();
		EcolegoIndexList allComps = dataModel.getIndexListModel().getAllCompartmentsIndexList();

		// Existing dependencies keep their positions and extra ones are dropped. A new slot takes
		// the first candidate whose root differs from every earlier slot's root, and an
		// all-transfers root never pairs with an earlier all-compartments root or the reverse. If
		// none fits, the slot stays null.
		for (int i = 0; i < dependenciesAfter.length; i++) {
			if (dependenciesBefore.length <= i) {
				nextCand:
				for (EcolegoIndexList candidate : availableLists) {
					boolean possibleCandidate = true;
					for (int j = 0; j < i; j++) {
						possibleCandidate &= candidate.getRootIndexList() != rootOf(dependenciesAfter[j]);
					}
					if (possibleCandidate && candidate.getRootIndexList() == allTransfers) {
						for (int j = 0; j < i; j++) {
							possibleCandidate &= rootOf(dependenciesAfter[j]) != allComps;
						}
					}
					if (possibleCandidate && candidate.getRootIndexList() == allComps) {
						for (int j = 0; j < i; j++) {
							possibleCandidate &= rootOf(dependenciesAfter[j]) != allTransfers;
						}
					}
					if (possibleCandidate) {
						dependenciesAfter[i] = candidate;
						break nextCand;
					}
				}
			} else {
				dependenciesAfter[i] = dependenciesBefore[i];
			}
		}

		// A candidate is listed if it shares this slot's root or differs from every slot's root.
		// The transfers/compartments exclusion checks only earlier slots.
		for (int i = 0; i < dependenciesAfter.length; i++) {
			DefaultComboBoxModel model;
			if (indexModels.size() > i) {
				model = indexModels.get(i);
			} else {
				model = new DefaultComboBoxModel();
				indexModels.add(model);
			}
			model.removeAllElements();
			for (EcolegoIndexList candidate : availableLists) {
				boolean possibleCandidate = true;
				if (candidate.getRootIndexList() != rootOf(dependenciesAfter[i])) {
					for (int j = 0; j < dependenciesAfter.length; j++) {
						possibleCandidate &= candidate.getRootIndexList() != rootOf(dependenciesAfter[j]);
					}
				}
				if (possibleCandidate && candidate.getRootIndexList() == allTransfers) {
					for (int j = 0; j < i; j++) {
						possibleCandidate &= rootOf(dependenciesAfter[j]) != allComps;
					}
				}
				if (possibleCandidate && candidate.getRootIndexList() == allComps) {
					for (int j = 0; j < i; j++) {
						possibleCandidate &= rootOf(dependenciesAfter[j]) != allTransfers;
					}
				}
				if (possibleCandidate) {
					model.addElement(candidate);
				}
			}
			model.setSelectedItem(dependenciesAfter[i]);
		}
		// Removes models beyond the new dimension, from the end so indices stay valid.
		for (int i = indexModels.size()-1; i >= dependenciesAfter.length; i--) {
			indexModels.remove(i);
		}
		quiet = false;
	}

	/**
	 * Null-safe because unfilled slots are null.
	 */
	private static EcolegoIndexList rootOf(EcolegoIndexList list) {
		return list == null ? null : list.getRootIndexList();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		dimensionCB.setEnabled(editable);
		// Rebuilding recreates the index combos and swap buttons with the new enabled state.
		rebuildPanel();
	}

	public EcolegoIndexList[] getIndexLists() {
		int n = dimensionCB.getSelectedIndex();

		// Length follows the dimension combo, so indexModels must already match it; entries may be
		// null.
		EcolegoIndexList[] indexLists = new EcolegoIndexList[n];
		for (int i = 0; i < n; i++) {
			indexLists[i] = (EcolegoIndexList) indexModels.get(i).getSelectedItem();
		}
		return indexLists;
	}

	public class DimensionHandler implements ItemListener {
		/**
		 * Method to handle combo-box selections.
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Only SELECTED is handled, so each change is processed once rather than also for
			// DESELECTED.
			if (e.getStateChange() == ItemEvent.SELECTED && !quiet) {
				// Slots are recomputed before being read, and rebuildPanel runs because the number
				// of index combos may have changed.
				setAvailableIndexLists();
				EcolegoIndexList[] indexLists = getIndexLists();
				JComponent c = valuePanel.getComponent();
				GUIUtil.stopEditing(c);
				editedObject.setIndexLists(indexLists);
				rebuildPanel();
				valuePanel.refresh();
			}
		}
	}

	public class IndexSelectionHandler implements ItemListener {
		/**
		 * Method to handle combo-box selections.
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED && !quiet) {
				// Kept quiet so the refill in setAvailableIndexLists below cannot re-enter this
				// handler.
				quiet = true;
				EcolegoIndexList[] indexLists = getIndexLists();
				GUIUtil.stopEditing(valuePanel.getComponent());
				editedObject.setIndexLists(indexLists);
				valuePanel.refresh();
				// Recomputed after the change so the other combos exclude a root just taken.
				setAvailableIndexLists();
				quiet = false;
			}
		}
	}

	public class SwitchIndexListsAction extends AbstractAction {
		/**
		 * Adjacent dependency positions, from the left and the right of the button.
		 */
		int from;
		int to;

		public SwitchIndexListsAction(int from, int to) {
			super();
			ActionRepository.decorate(this, "SwitchAction");
			this.from = from;
			this.to = to;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EcolegoIndexList[] oldIndexLists = editedObject.getIndexLists();
			// The swap is done on a copy so both old entries stay readable.
			EcolegoIndexList[] newIndexLists = oldIndexLists.clone();
			newIndexLists[from] = oldIndexLists[to];
			newIndexLists[to] = oldIndexLists[from];
			// Trigger editing notification and editing stop while
			// still having old order for the index lists.
			GUIUtil.stopEditing(valuePanel.getComponent());
			EValidationMode old = ValidationManager.getInstance().getValidationMode();
			try {
				// Validation is switched off for the swap and restored in finally even if
				// setIndexLists throws.
				ValidationManager.getInstance().setValidationMode(EValidationMode.NONE);
				editedObject.setIndexLists(newIndexLists);
			} finally {
				ValidationManager.getInstance().setValidationMode(old);
			}
			// Models are swapped too, so each slot's candidates follow its list to the new
			// position.
			DefaultComboBoxModel oldModel = indexModels.get(from);
			indexModels.set(from, indexModels.get(to));
			indexModels.set(to, oldModel);
			rebuildPanel();
			valuePanel.refresh();
		}
	}
}
