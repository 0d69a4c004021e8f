/*
 * Combo box that sets its tooltip from the selected item and shows tooltips through
 * ExtendedToolTipManager and an EcolegoToolTip. Every constructor calls configure, which installs
 * the listener that updates the tooltip on selection. configureList uses reflection to replace the
 * popup's list with a sorted EcolegoList.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicComboPopup;

import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;
import se.belbezo.facilialib.gui.component.BelbezoComboBox;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class EcolegoComboBox extends BelbezoComboBox {

	public EcolegoComboBox() {
		configure();
	}

	public EcolegoComboBox(ComboBoxModel model) {
		super(model);
		configure();
	}

	public EcolegoComboBox(Object[] items) {
		super(items);
		configure();
	}

	public EcolegoComboBox(Vector<?> items) {
		super(items);
		configure();
	}
	
	private void configure() {
		configureToolTips();
	}

	private void configureList() {
		// Assumes the first accessible child is a BasicComboPopup. Reflection then swaps its
		// private list field for the sorted list, reruns its configureList on that list, and
		// points its scroller at it. Any reflection failure is printed rather than rethrown.
		BasicComboPopup popup = (BasicComboPopup) getAccessibleContext().getAccessibleChild(0);
		EcolegoList list = new EcolegoList(getModel());
		list.setSorted(true);

		try {
			Field field = popup.getClass().getDeclaredField("list");
			field.setAccessible(true);
			field.set(popup, list);
			Method method = popup.getClass().getDeclaredMethod("configureList");
			method.setAccessible(true);
			method.invoke(popup);

			field = popup.getClass().getDeclaredField("scroller");
			field.setAccessible(true);
			JScrollPane scroller = (JScrollPane) field.get(popup);
			scroller.setViewportView(list);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void configureToolTips() {
		addItemListener(new ItemListener() {			
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events update the tooltip, so the deselection of the previous item
				// does not clear it in between.
				if(e.getStateChange() == ItemEvent.SELECTED) {
					setToolTipText(ToolTipTextFactory.getToolTip(getSelectedItem()));
				}
			}
		});
	}

	public JToolTip createToolTip() {
	    // The tip from EcolegoToolTip.instance() is bound to this combo box before it is returned.
	    JToolTip tip = EcolegoToolTip.instance();
	    tip.setComponent(this);
	    return tip;
	  }

	@Override
	public void setToolTipText(String text) {
    // Stores the text under the same "ToolTipText" client property that JComponent uses, but
    // registers with ExtendedToolTipManager. Registration happens only on a change from null to
    // non-null text, and null text unregisters the component.
    String oldText = getToolTipText();
    putClientProperty("ToolTipText", text);
    ExtendedToolTipManager toolTipManager = ExtendedToolTipManager.sharedInstance();
    if (text != null) {
      if (oldText == null)
        toolTipManager.registerComponent(this);
    } else {
      toolTipManager.unregisterComponent(this);
    }
	}
	
	public static void main(String[] args) {
		// Manual check with three unsorted items.
		EcolegoComboBox box = new EcolegoComboBox(new Object[] {"B","A","D"});
		JPanel panel = new JPanel();
		panel.add(box);
		GUIUtil.showPanel(panel);
	}
}
