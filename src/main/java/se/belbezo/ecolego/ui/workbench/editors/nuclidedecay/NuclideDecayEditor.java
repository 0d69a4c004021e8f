/*
 * Edits one parent-to-daughter nuclide decay pair in a form with two nuclide combo boxes, a
 * bounded branching-ratio field and a comment area. createContent builds the widgets and must run
 * before readValues, which fills both combo boxes with the nuclides of the material model, picks
 * the working copy and loads its values into the fields. While nuclides are being chosen, an item
 * handler fires a "validity" property change. storeValues writes the fields back into the working
 * copy and puts it into the decay model in place of the original, and disconnect empties the combo
 * boxes and drops the model references.
 */
package se.belbezo.ecolego.ui.workbench.editors.nuclidedecay;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.CommentTextArea;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

public class NuclideDecayEditor extends AbstractEditor<DataModel, NuclideDecayPair> {
	/**
	 * Decay model taken from the data model in readValues; the item handler and storeValues both
	 * call it, so they depend on readValues having run and disconnect not yet having cleared it.
	 */
	protected NuclideDecayModel nuclideDecayModel;
	private JComboBox parentCB;
	private JComboBox daughterCB;
	private BoundedDoubleTextField ratioTF;
	private CommentTextArea commentTA;
	private MaterialModel materialModel;

	@Override
	public JPanel createContent() {
		parentCB = EcolegoComponentFactory.createComboBox();
		daughterCB = EcolegoComponentFactory.createComboBox();
		// One handler instance serves both boxes, because validity depends on the parent and
		// daughter selections together.
		ItemListener itemHandler = new CombinationItemHandler();
		parentCB.addItemListener(itemHandler);
		daughterCB.addItemListener(itemHandler);

		// The field bounds the branching ratio between 1.0e-50 and 1.0.
		ratioTF = EcolegoComponentFactory.createBoundedDoubleTextField(
				1.0e-50, 1.0);
		commentTA = EcolegoComponentFactory.createCommentTextArea();
		return buildPanel();
	}

	private JPanel buildPanel() {

		// Columns are label, gap, a 60dlu field column, gap and a growing column. Rows are the
		// separator, three field rows and a comment row that grows from 20dlu; the comment area
		// spans columns 3 to 5.
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, 60dlu, 3dlu, min:grow",
				"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, 20dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();
		builder.addSeparator(EcolegoLabels.DECAY, cc.xyw(1, 1, 5));
		builder.addLabel(EcolegoLabels.PARENT_NUCLIDE, cc.xy(1, 3));
		builder.add(parentCB, cc.xy(3, 3));
		builder.addLabel(EcolegoLabels.DAUGHTER_NUCLIDE, cc.xy(1, 5));
		builder.add(daughterCB, cc.xy(3, 5));
		builder.addLabel(EcolegoLabels.BRANCHING_RATIO, cc.xy(1, 7));
		builder.add(ratioTF, cc.xy(3, 7));
		builder.addLabel(EcolegoLabels.COMMENT, cc.xy(1, 9, "right,top"));
		builder.add(EcolegoComponentFactory.createScrollPane(commentTA), cc
				.xyw(3, 9, 3, "fill,fill"));
		return builder.getPanel();
	}

	@Override
	public Dimension getInitialSize() {
		return new Dimension(500, 300);
	}

	@Override
	public void readValues(DataModel model, NuclideDecayPair pair) {
		nuclideDecayModel = model.getNuclideDecayModel();
		materialModel = model.getMaterialModel();
		setModel(model);
		setOriginal(pair);
		// In EDIT mode a clone is edited, so the original pair in the model stays unchanged until
		// storeValues swaps it out. In other modes the passed pair itself is the working copy.
		if (getMode().equals(AbstractEditor.Mode.EDIT)) {
			setWorkingCopy(DataObjectFactory.clone(pair));
		} else {
			setWorkingCopy(pair);
		}
		getWorkingCopy().setParent(nuclideDecayModel);
		// The working copy and decay model are set before the boxes are refilled, because adding
		// the first item to an empty box selects it and fires the item handler, which reads both.
		parentCB.removeAllItems();
		daughterCB.removeAllItems();
		// Only materials that are INuclide are listed, and both boxes get the same list in the
		// same order.
		for (IMaterial material : materialModel) {
			if (material instanceof INuclide) {
				parentCB.addItem(material);
				daughterCB.addItem(material);
			}
		}
		// A null nuclide leaves the box on whatever item was selected automatically while filling
		// it.
		if (getWorkingCopy().getParentNuclide() != null) {
			parentCB.setSelectedItem(getWorkingCopy().getParentNuclide());
		}
		if (getWorkingCopy().getDaughterNuclide() != null) {
			daughterCB.setSelectedItem(getWorkingCopy().getDaughterNuclide());
		}
		ratioTF.setValue(getWorkingCopy().getRatio());
		commentTA.setText(getWorkingCopy().getDescription());

		// A non-editable pair disables all four inputs, so the values are shown read-only.
		boolean editable = getWorkingCopy().isEditable();
		parentCB.setEnabled(editable);
		daughterCB.setEnabled(editable);
		ratioTF.setEnabled(editable);
		commentTA.setEnabled(editable);
	}

	@Override
	public boolean storeValues() {
		DataModel dataModel = getModel();
		// The previous validation setting is saved here and restored in finally, so the
		// remove-then-add below runs without validation even if a step throws.
		boolean wasAdjusting = dataModel.isValidationEnabled();
		try {
			dataModel.setValidationEnabled(false);
			DefaultNuclide parent = (DefaultNuclide) parentCB.getSelectedItem();
			DefaultNuclide daughter = (DefaultNuclide) daughterCB
					.getSelectedItem();
			double ratio = ratioTF.getValue();

			getWorkingCopy().setParentNuclide(parent);
			getWorkingCopy().setDaughterNuclide(daughter);
			getWorkingCopy().setRatio(ratio);
			getWorkingCopy().setDescription(commentTA.getText());
			// Removing the original first keeps a single entry for this pair. In non-EDIT mode the
			// original and the working copy are the same object, so the pair is removed and then
			// added back with its new values.
			if (nuclideDecayModel.contains(getOriginal())) {
				nuclideDecayModel.remove(getOriginal());
			}
			nuclideDecayModel.add(getWorkingCopy());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Resources.log("Error storing nuclide decay pair", e);
			return false;
		} finally {
			dataModel.setValidationEnabled(wasAdjusting);
		}
	}

	@Override
	public void disconnect() {
		super.disconnect();
		// Clearing the boxes and nulling the models leaves the editor needing readValues again
		// before reuse.
		daughterCB.removeAllItems();
		parentCB.removeAllItems();
		materialModel = null;
		nuclideDecayModel = null;
	}

	/**
	 * Marks the selection invalid when either nuclide is missing, both are the same, the decay
	 * model reports a cycle for daughter then parent, or another pair with these nuclides exists.
	 * Example: editing A to B and reselecting A and B finds an existing pair, but update is true,
	 * so the selection stays valid; choosing A and A is invalid as same.
	 */
	private class CombinationItemHandler implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Only SELECTED events count, so the DESELECTED event that precedes each new selection
			// does not trigger a check.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				INuclide parent = (INuclide) parentCB.getSelectedItem();
				INuclide daughter = (INuclide) daughterCB.getSelectedItem();
				boolean same = parent != null && parent.equals(daughter);
				boolean exists = nuclideDecayModel
						.getPair(parent, daughter) != null;
				// True when the selection matches the working copy's own nuclides, so a pair
				// finding itself through getPair is not treated as a duplicate.
				boolean update = getWorkingCopy().getParentNuclide() != null
						&& getWorkingCopy().getDaughterNuclide() != null &&
					getWorkingCopy().getParentNuclide().equals(parent)
						&& getWorkingCopy().getDaughterNuclide()
						.equals(daughter);
				boolean cyclic = nuclideDecayModel.isCyclic(daughter, parent);
				if ((parent == null || daughter == null) || same || cyclic
						|| (exists && !update)) {
					firePropertyChange("validity", true, false);
				} else {
					firePropertyChange("validity", false, true);
				}
			}
		}
	}

	/**
	 * Installs the defaults and shows only the built form; readValues is not called, so no model
	 * is loaded.
	 */
	public static void main(String args[]) {
		EcolegoDefaults.install();
		GUIUtil.showPanel(new NuclideDecayEditor().createContent());
	}

}
