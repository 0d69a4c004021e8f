/*
 * Contract for value editor panels that read values from and store them into an IDataObject of a
 * DataModel, and that expose a view and a component. The constants are display labels for zero to
 * four dependencies.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * Interface for value editors
 * 
 */
public interface IValuePanel {

	/**
	 * The labels for zero to three dependencies are looked up from the message bundle by key; the
	 * four-dependency label below is a fixed literal.
	 */
	public static final String SCALAR = EcolegoMessages.getString("IValuePanel.NoDependenciesLabel"); //$NON-NLS-1$
	public static final String VECTOR = EcolegoMessages.getString("IValuePanel.OneDependencyLabel"); //$NON-NLS-1$
	public static final String MATRIX = EcolegoMessages.getString("IValuePanel.TwoDependenciesLabel"); //$NON-NLS-1$
	public static final String TENSOR = EcolegoMessages.getString("IValuePanel.ThreeDependenciesLabel"); //$NON-NLS-1$
	public static final String TUNSOR = "4 dependencies";

	void readValues(DataModel dataModel, IDataObject dataObject);

	void storeValues(DataModel dataModel, IDataObject dataObject);

	void release();

	JComponent getView();

	void refresh();

	JComponent getComponent();

}
