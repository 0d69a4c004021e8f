/*
 * Edits a chart's date axis through a name field, an auto-range check box and two date pickers for
 * the minimum and maximum dates. Item listeners tie both pickers to the check box. setAxis copies
 * an existing axis's range settings into the widgets, and getAxis builds a new axis from them. A
 * String model, when present, becomes a titled border.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;
import org.jfree.chart.axis.DateAxis;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.ComponentEnabler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class DateAxisPanel extends AbstractPanel {

	JTextField nameTF;
	JCheckBox autoRangeCB;
	JXDatePicker minTF;
	JXDatePicker maxTF;

	public DateAxisPanel() {
		this(null);
	}

	public DateAxisPanel(String label) {
		super(label);
	}

	protected void createComponents() {
		nameTF = ComponentFactory.createTextField();
		minTF = ComponentFactory.createDatePicker();
		maxTF = ComponentFactory.createDatePicker();
		autoRangeCB = ComponentFactory.createCheckBox();
		// Each picker gets its own listener, so both follow the check box's state.
		autoRangeCB.addItemListener(new ComponentEnabler(minTF, true));
		autoRangeCB.addItemListener(new ComponentEnabler(maxTF, true));
	}

	@Override
	protected JPanel createView() {
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, left:60dlu, 3dlu, pref:grow", //$NON-NLS-1$
				"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref"); //$NON-NLS-1$
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addLabel(Labels.NAME, cc.xy(1, 1));
		builder.add(nameTF, cc.xyw(3, 1, 3));
		builder.addLabel(Labels.AUTO_RANGE, cc.xy(1, 3));
		builder.add(autoRangeCB, cc.xyw(3, 3, 1, "f,f")); //$NON-NLS-1$
		builder.addLabel(Labels.MIN, cc.xy(1, 5));
		builder.add(minTF, cc.xyw(3, 5, 1, "f,t")); //$NON-NLS-1$
		builder.addLabel(Labels.MAX, cc.xy(1, 7));
		builder.add(maxTF, cc.xyw(3, 7, 1, "f,t")); //$NON-NLS-1$
		JPanel panel = builder.getPanel();
		// A null model means the panel gets no border.
		final String title = (String) getModel();
		if (title != null) {
			panel.setBorder(BorderFactory.createTitledBorder(title));
		}
		return panel;

	}

	public boolean isAutoRange() {
		return autoRangeCB.isSelected();
	}

	public void setAutoRange(boolean autoRange) {
		autoRangeCB.setSelected(autoRange);
	}

	public Date getMax() {
		return maxTF.getDate();
	}

	public void setMax(Date max) {
		maxTF.setDate(max);
	}

	public Date getMin() {
		return minTF.getDate();
	}

	public void setMin(Date min) {
		minTF.setDate(min);
	}

	public String getAxisName() {
		final String name = nameTF.getText();
		// An empty field maps back to null. So setAxisName(null) stores "" and getAxisName then
		// returns null again.
		return name.length() > 0 ? name : null;
	}

	public void setAxisName(String name) {
		nameTF.setText(name != null ? name : ""); //$NON-NLS-1$
	}

	/**
	 * Only the auto-range flag and the bounds are copied. The name field is left unchanged.
	 */
	public void setAxis(DateAxis axis) {
		setAutoRange(axis.isAutoRange());
		setMin(axis.getMinimumDate());
		setMax(axis.getMaximumDate());
	}

	public DateAxis getAxis() {
		// The axis gets an empty label, because the name field is not applied here.
		final DateAxis axis = PresentationObjectFactory.createDateAxis("", //$NON-NLS-1$
				isAutoRange());
		final Date min = getMin();
		final Date max = getMax();
		// The bounds are set only when auto-range is off, and a null picker date leaves that bound
		// as the factory made it. For example, with auto-range off, a minimum picked and the
		// maximum empty, only setMinimumDate is called.
		if (!isAutoRange()) {
			if (min != null)
				axis.setMinimumDate(min);
			if (max != null)
				axis.setMaximumDate(max);
		}
		return axis;
	}

	public static void main(String[] args) {
		// Defaults are installed before the panel is built, so the standalone view gets the
		// application's look.
		EcolegoDefaults.install();
		GUIUtil.showPanel(new DateAxisPanel("Test").getView()); //$NON-NLS-1$
	}
}
