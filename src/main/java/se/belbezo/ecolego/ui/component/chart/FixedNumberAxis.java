/*
 * Subclass of the chart library's number axis that adds no behaviour of its own.
 */
package se.belbezo.ecolego.ui.component.chart;

import org.jfree.chart.axis.NumberAxis;

public class FixedNumberAxis extends NumberAxis {
}
