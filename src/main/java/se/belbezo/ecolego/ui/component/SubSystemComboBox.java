package se.belbezo.ecolego.ui.component;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.Labels;

/**
 * Combo box of sub systems. Each entry in the drop-down list is indented by its depth in the
 * hierarchy.
 */
public class SubSystemComboBox extends EcolegoComboBox {

	public SubSystemComboBox() {
		super(new SubSystemComboBoxModel());
		setRenderer(new SubSystemListCellRenderer());
	}

	@Override
	public SubSystemComboBoxModel getModel() {
		return (SubSystemComboBoxModel) super.getModel();
	}

	public void setSubSystem(ISubSystem subSystem) {
		super.setSelectedItem(subSystem);
	}

	public ISubSystem getSubSystem() {
		return (ISubSystem) super.getSelectedItem();
	}

	public void readValues(DataModel dataModel) {
		if (dataModel == null) {
			// A missing data model still goes through the list path, so the box is emptied instead
			// of keeping stale entries.
			readValues(Collections.<ISubSystem> emptyList());
		} else {
			readValues(dataModel.getFinder().getFullSubSystemHierarchy());
		}
	}

	public void readValues(List<ISubSystem> subSystems) {
		getModel().readValues(subSystems);
	}

	public static class SubSystemComboBoxModel extends DefaultComboBoxModel {
		public void readValues(List<ISubSystem> subSystems) {
			// Clearing first makes a reload replace the entries rather than append to them.
			// DefaultComboBoxModel selects the first element added after a clear.
			removeAllElements();
			for (ISubSystem next : subSystems) {
				addElement(next);
			}
		}
	}

	@SuppressWarnings("serial")
	public class SubSystemListCellRenderer extends DefaultListRenderer {

		public SubSystemListCellRenderer() {
			super(new StringValue() {
				@Override
				public String getString(Object value) {
					ISubSystem s = (ISubSystem) value;
					if (s == null) {
						return "";
					} else if (s.getId() == null) {
						return Labels.TOP;
					} else {
						return RendererUtil.getDisplayName(s, true, false);
					}
				}
			});
		}

		/**
		 * Returns the component used for drawing this cell, indented
		 * according to the depth of the sub system in the hierarchy.
		 * 
		 * @param list
		 *            list - the JList we're painting
		 * @param value
		 *            value - the value returned by the cell's representing
		 *            item.getModel().getElementAt(index)
		 * @param index
		 *            Cell index
		 * @param isSelected
		 *            Is the cell selected
		 * @param cellHasFocus
		 *            Does the cell have focus
		 * @return Component Component to be rendered
		 */
		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			JComponent c = (JComponent) super.getListCellRendererComponent(list,
					value, index, isSelected, cellHasFocus);

			// The selected item shown in the combo box itself is not indented
			int depth = (index == -1) ? 0 : DomainUtil
					.getDepth((ISubSystem) value) - 1;
			// Each level below depth 1 adds 10 pixels on the left. For example, depth 3 gives a
			// left inset of 1 + 2 * 10 = 21.
			Border border = BorderFactory.createEmptyBorder(1, 1 + depth * 10,
					1, 1);
			c.setBorder(border);					

			return c;
		}

	}
}
