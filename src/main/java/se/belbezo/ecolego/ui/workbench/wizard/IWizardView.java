package se.belbezo.ecolego.ui.workbench.wizard;

import javax.swing.JComponent;

/**
 * Views which live in a wizard should implement this interface. 
 */
public interface IWizardView {

	/**
	 * Also used as the card name, so it must be unique within a wizard.
	 */
	String getViewTitle();
	
	JComponent getView();
	
	InfoPanelData getInfoPanelData();

}
