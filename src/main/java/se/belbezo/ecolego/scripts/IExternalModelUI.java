/*
 * Contract for a Swing component view paired with read and store calls taking an IExternalModel.
 */
package se.belbezo.ecolego.scripts;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.IExternalModel;

public interface IExternalModelUI {
	
	JComponent getView();
	
	void read(IExternalModel externalModel);
	
	void store(IExternalModel externalModel);
	
}
