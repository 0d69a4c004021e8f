/*
 * Swing form for one chart axis: name, logarithmic flag, auto range, minimum and maximum.
 * readValues copies a JFreeChart ValueAxis into the fields. storeValues builds a new axis through
 * PresentationObjectFactory instead of changing the one read, and applies min and max only when
 * auto range is off. The auto range box drives the enabled state of the min and max fields through
 * ComponentEnabler listeners.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.ValueAxis;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ComponentEnabler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class AxisPanel extends JPanel {
	JTextField nameTF;
	JCheckBox logCB;
	JCheckBox autoRangeCB;
	BoundedDoubleTextField minTF;
	BoundedDoubleTextField maxTF;

	public AxisPanel() {
		this(null);
	}

	/**
	 * A null label leaves the panel without a titled border.
	 */
	public AxisPanel(String label) {
		if (label != null) 
			setBorder(BorderFactory.createTitledBorder(label));
		createContent();
		buildPanel();
	}
	
	private void createContent() {
		nameTF = ComponentFactory.createTextField();
		logCB = ComponentFactory.createCheckBox();
		// Both bounds are infinite, so any finite double is accepted and min is not checked
		// against max.
		minTF = ComponentFactory.createBoundedDoubleTextField(
			Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		maxTF = ComponentFactory.createBoundedDoubleTextField(
			Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
		autoRangeCB = ComponentFactory.createCheckBox();
		// These listeners also react to setAutoRange, so readValues updates the min and max
		// fields' state as well.
		autoRangeCB.addItemListener(new ComponentEnabler(minTF,true));
		autoRangeCB.addItemListener(new ComponentEnabler(maxTF,true));
	}
	private void buildPanel() {
		FormLayout layout =
			new FormLayout("right:max(40dlu;pref), 3dlu, left:40dlu, 3dlu, pref:grow",
				"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref");
		// Passing this makes the builder fill the AxisPanel itself rather than a new panel.
		PanelBuilder builder = new BelbezoPanelBuilder(layout, this);
		CellConstraints cc = new CellConstraints();
		builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 1));
		builder.add(nameTF, cc.xyw(3, 1, 3));
		builder.addLabel(EcolegoLabels.LOGARITHMIC, cc.xy(1, 3));
		builder.add(logCB, cc.xyw(3, 3, 1));
		builder.addLabel(EcolegoLabels.AUTO_RANGE, cc.xy(1, 5));
		builder.add(autoRangeCB, cc.xyw(3, 5,1,"f,f"));
		builder.addLabel(EcolegoLabels.MIN, cc.xy(1, 7));
		builder.add(minTF, cc.xyw(3, 7,1,"f,f"));
		builder.addLabel(EcolegoLabels.MAX, cc.xy(1, 9));
		builder.add(maxTF, cc.xyw(3, 9,1,"f,f"));
	}
	public boolean isAutoRange() {
		return autoRangeCB.isSelected();
	}
	public void setAutoRange(boolean autoRange) {
		autoRangeCB.setSelected(autoRange);
	}
	public boolean isLog() {
		return logCB.isSelected();
	}
	public void setLog(boolean log) {
		logCB.setSelected(log);
	}
	/**
	 * May return null, which storeValues checks before applying the bound.
	 */
	public Double getMax() {
		return maxTF.getValue();
	}
	public void setMax(double max) {
		maxTF.setValue(max);
	}
	public Double getMin() {
		return minTF.getValue();
	}
	public void setMin(double min) {
		minTF.setValue(min);
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return nameTF.getText();
	}
	/**
	 * @param name
	 *          The name to set.
	 */
	public void setName(String name) {
		nameTF.setText(name);
	}
	public void readValues(ValueAxis axis) {
		// The log flag comes from the axis class alone: only a LogAxis instance sets it. The
		// bounds are copied even when the axis is auto-ranged.
		setLog(axis instanceof LogAxis);
		setAutoRange(axis.isAutoRange());
		setMin(axis.getLowerBound());
		setMax(axis.getUpperBound());
		setName(axis.getLabel());
	}
	/**
	 * Always a fresh axis. For example, auto range off with min 0 and an empty max field gives
	 * lower bound 0, while the upper bound stays as the factory created it.
	 */
	public ValueAxis storeValues() {
		ValueAxis axis = PresentationObjectFactory.createAxis(getName(), isLog(), isAutoRange());
		Double min = getMin();
		Double max = getMax();
		if(!isAutoRange()) {
			if(min != null)
				axis.setLowerBound(getMin());
			if(max != null)
				axis.setUpperBound(getMax());
		}
		return axis;
	}
  public static void main(String[] args) {
  	// Installs the application defaults before showing a standalone panel titled "Test".
  	EcolegoDefaults.install();
    GUIUtil.showPanel(new AxisPanel("Test"));
  }
}
