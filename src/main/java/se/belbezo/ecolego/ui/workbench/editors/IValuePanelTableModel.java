package se.belbezo.ecolego.ui.workbench.editors;

import javax.swing.table.TableModel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;

/**
 * Common interface for table models that support valuepanels
 * 
 * @param <V> the type of the value container entries
 */
public interface IValuePanelTableModel<V extends ValueContainerEntry> extends TableModel {

	void refresh();

	/**
	 * Binds the model to one container whose entries have the model's entry type V.
	 */
	void setContainer(EntryDataObject<V> container);

	EntryDataObject<V> getContainer();
}
