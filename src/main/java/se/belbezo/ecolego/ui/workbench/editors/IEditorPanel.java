package se.belbezo.ecolego.ui.workbench.editors;

import java.beans.PropertyVetoException;

import javax.swing.JComponent;

/**
 * The interface for different editors.
 * 
 */
public interface IEditorPanel<M, V> {

	/**
	 * Read values to editor.
	 */
	void readValues(M dataModel, V owner);

	/**
	 * Store the data in the editor.
	 */
	void storeValues(M dataModel, V owner) throws PropertyVetoException;

	/**
	 * builds the panel for the editor
	 */
	JComponent buildPanel();

}
