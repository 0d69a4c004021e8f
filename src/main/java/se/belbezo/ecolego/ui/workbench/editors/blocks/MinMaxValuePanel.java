/*
 * Extends the block value panel with a MinMax block's operation choice and reset-every-simulation
 * flag, reading and storing them after the base class handles its own fields. The view puts an
 * Options section holding the operation combo above the base class's view, and both MinMax
 * controls follow the editable flag.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

/**
 * The value panel for MinMax blocks
 */
public class MinMaxValuePanel extends BlockValuePanel {


	private JComboBox operationCB;

	private JCheckBox resetSimulationCB;

	@Override
	public JPanel createView() {
        // Eight columns; the base view spans all of them in row 5, which takes the spare height.
        FormLayout layout = new FormLayout(
        		"right:max(40dlu;pref),3dlu,pref,10dlu," +
        		"right:max(40dlu;pref),3dlu,pref," +
        		"pref:grow",
                "pref,3dlu,pref, 3dlu, 0dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.setDefaultDialogBorder();

        JPanel mainP = super.createView();
        // The outer builder already draws the dialog border, so the nested view's border is
        // removed.
        mainP.setBorder(BorderFactory.createEmptyBorder());

        builder.addSeparator(EcolegoLabels.OPTIONS, cc.xyw(1, 1, 8));
        builder.addLabel(EcolegoLabels.OPERATION, cc.xy(1, 3));
        builder.add(operationCB, cc.xy(3, 3));
        builder.add(mainP, cc.xyw(1, 5, 8, "f,f"));

		return builder.getPanel();
	}

	@Override
	public void readValues(DataModel dataModel, IDataObject container) {
		super.readValues(dataModel, container);
		MinMax minMax = (MinMax) container;
		resetSimulationCB.setSelected(minMax.isResetEverySimulation());
		operationCB.setSelectedItem(minMax.getOperation());

	}

	@Override
	protected void createComponents() {
		super.createComponents();
		setBeanModel(new RecorderEntryBeanModel());
		operationCB = ComponentFactory.createComboBox(MinMax.Operation.values());
		resetSimulationCB = ComponentFactory.createCheckBox();
	}

	@Override
	public void storeValues(DataModel model, IDataObject editedObject) {
		super.storeValues(model, editedObject);
		MinMax minMax = (MinMax) editedObject;
		// Both MinMax settings are written after the base class stores its values, the same order
		// readValues reads them in.
		minMax.setResetEverySimulation(resetSimulationCB.isSelected());
		minMax.setOperation((MinMax.Operation) operationCB.getSelectedItem());
	}

	@Override
	protected void setEditable(boolean editable) {
		// The base class sets its own controls first, then both MinMax controls follow the same
		// flag.
		super.setEditable(editable);
		resetSimulationCB.setEnabled(editable);
		operationCB.setEnabled(editable);
	}

}
