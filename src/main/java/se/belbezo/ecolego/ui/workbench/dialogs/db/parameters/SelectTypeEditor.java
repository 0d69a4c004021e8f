/*
 * A table cell editor that offers the entry data object classes from DataObjectFactory in a combo
 * box, each shown by its type name through TypeStringValue.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jdesktop.swingx.renderer.DefaultListRenderer;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class SelectTypeEditor extends DefaultCellEditor {

	@SuppressWarnings("unchecked")
	public SelectTypeEditor() {
		super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));

		((JComboBox<?>) editorComponent).setRenderer(new DefaultListRenderer(new TypeStringValue()));
		// The model is raw, hence the suppressed unchecked warning; its items are Class objects.
		DefaultComboBoxModel model = (DefaultComboBoxModel) ((JComboBox<?>) editorComponent).getModel();
		GUIUtil.copyInto(model, DataObjectFactory.getEntryDataObjectClasses());
	}
}
