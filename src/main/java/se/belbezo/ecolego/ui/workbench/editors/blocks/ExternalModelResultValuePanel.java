/*
 * Edits the time dependence of a result object inside a value panel that inherits its common
 * fields from AbstractValuePanel. createComponents builds a two-choice combo box and a dimension
 * panel, and createView lays them out. readValues copies the object's setting into the combo, and
 * storeValues copies the selected entry back. setEditable toggles only the combo. main shows the
 * panel on its own, on a model with three materials, four compartments and one delay block.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * Panel containing fields for editing an ExternalModel result.
 * Fields for Dimension and TimeDependence.
 */
public class ExternalModelResultValuePanel extends AbstractValuePanel {
	/**
	 * Offers exactly two choices, not time dependent and time dependent; storeValues casts its
	 * selected item back to ETimeDependence.
	 */
	protected JComboBox timeDependenceCB;
	
	public void readValues(DataModel model, IDataObject d) {
		// The base class reads its fields first; the time dependence is then taken from the
		// inherited editedObject.
		super.readValues(model, d);
		timeDependenceCB.setSelectedItem(editedObject.getTimeDependence());	
	}

	public void storeValues(DataModel model, IDataObject d) {
		super.storeValues(model, d);
		editedObject.setTimeDependence((ETimeDependence) timeDependenceCB.getSelectedItem());
	}
	
	@Override
	protected void createComponents() {
		super.createComponents();
		timeDependenceCB = EcolegoComponentFactory.createComboBox(new ETimeDependence[]{ETimeDependence.NOT_TIME_DEPENDENT, 
							ETimeDependence.TIME_DEPENDENT});
		dimensionP = new AbstractValuePanel.DimensionPanel(this);
	}

	@Override
	protected JPanel createView() {
		// Seven columns hold labels in column 1 and the combo in column 3, with gaps between. Row
		// 1 holds the dimension panel across all seven columns, row 3 a separator, and row 5 the
		// time row.
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(100dlu;pref), 3dlu, 0dlu:grow, 3dlu, pref",
		"pref,3dlu,pref,3dlu,pref,3dlu,pref,0dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();

		builder.add(dimensionP, cc.xyw(1, 1, 7, "f,f"));
		builder.addSeparator(EcolegoLabels.SETTINGS, cc.xyw(1, 3, 7));
		int y = 5; 
		builder.addLabel(EcolegoLabels.TIME, cc.xy(1, y));builder.add(timeDependenceCB, cc.xy(3, y));
		
		return builder.getPanel();
	}
	
	@Override
	protected void setEditable(boolean editable) {
		// Only the combo is toggled here; the base class is not called.
		timeDependenceCB.setEnabled(editable);
	}
	
	public static void main(String[] args) {
		EcolegoDefaults.install();
		
		DataModel dataModel = new DataModel();
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Hej"));
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Och"));
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial("Hå"));
		
		Delay d  = dataModel.getFactory().createDelay();
		
		TestUtil.createCompartment(dataModel);
		TestUtil.createCompartment(dataModel);
		TestUtil.createCompartment(dataModel);
		TestUtil.createCompartment(dataModel);
		dataModel.getBlockModel().add(d);
		
		ExternalModelResultValuePanel panel = new ExternalModelResultValuePanel();
		JPanel p = panel.createView();
		panel.readValues(dataModel, d);
		
		GUIUtil.showPanel(p);
	}
	
}
