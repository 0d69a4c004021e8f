/*
 * Adds a "User interface" tab, backed by an ExternalModelUIPanel, to the subsystem editor.
 * readValues and storeValues both resolve the ExternalModel for the original subsystem through the
 * data model's finder and pass it to that panel. createContent must run first, because it creates
 * the panel the other methods use.
 */
package se.belbezo.ecolego.ui.workbench.editors.subsystem;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ExternalModelUIPanel;

public class ExternalSubSystemEditor extends SubSystemEditor {

	private ExternalModelUIPanel uiView;

	@Override
	public JPanel createContent() {
		JPanel view = super.createContent();
		uiView = new ExternalModelUIPanel();
		// Index 0 makes this tab the first one, ahead of the tabs the superclass built.
		tabbedPane.insertTab("User interface", null, uiView.getView(), "", 0);
		return view;
	}
	
	@Override
	public void readValues(DataModel dataModel, SubSystemBlock e) {
		super.readValues(dataModel, e);
		ExternalSubSystem original = (ExternalSubSystem)getOriginal();
		ExternalModel externalModel = dataModel.getFinder().getExternalModel(original);
		uiView.readValues(dataModel, externalModel);
	}
	
	@Override
	public boolean storeValues() {
		DataModel dataModel = model.getParent();
		ExternalSubSystem original = (ExternalSubSystem)getOriginal();
		ExternalModel externalModel = dataModel.getFinder().getExternalModel(original);
		// The panel's values are stored before the superclass store, and only the superclass's
		// result is returned.
		uiView.storeValues(dataModel, externalModel);
		return super.storeValues();
	}
	
	@Override
	public void disconnect() {
		super.disconnect();
		// The panel is released after the superclass disconnects.
		uiView.release();
	}
	
			
}
