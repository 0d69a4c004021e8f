/*
 * Contract for a chart panel that supplies an AWT component and stores a named JFreeChart value
 * axis.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import java.awt.Component;

import org.jfree.chart.axis.ValueAxis;

public interface IAxisPanel {

    public Component getView();

    public void setAxisName(String name);

    public void setAxis(ValueAxis axis);

    public ValueAxis getAxis();

    public String getAxisName();

}
