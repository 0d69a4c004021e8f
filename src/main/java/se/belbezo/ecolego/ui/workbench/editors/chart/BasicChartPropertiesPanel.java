/*
 * Extends the chart properties form with X and Y axis panels placed side by side. readValues and
 * storeValues first handle title, subtitle and legend through the superclass. Only when the
 * chart's plot is an XYPlot do they then move its range and domain axes into or out of the two
 * AxisPanels; for other plot types the axis panels are left as they were.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyVetoException;

import javax.swing.JPanel;

import org.jfree.chart.plot.XYPlot;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

public class BasicChartPropertiesPanel extends ChartPropertiesPanel {
	AxisPanel domainAxisP;
	AxisPanel rangeAxisP;
	public BasicChartPropertiesPanel() {
		// The superclass constructor has already run this class's createContent once. This
		// replaces propertySupport and builds every component again, so the second set is what
		// buildPanel and the listeners use.
		propertySupport = new BelbezoPropertyChangeSupport(this);
		createContent();
	}
  protected void createContent() {
  	super.createContent();
  	domainAxisP = new AxisPanel(EcolegoLabels.X_AXIS);
  	rangeAxisP = new AxisPanel(EcolegoLabels.Y_AXIS);
  }
	public JPanel buildPanel() {
		FormLayout layout =
			new FormLayout(
				"right:max(40dlu;pref), 3dlu, 100dlu:grow, 3dlu, 100dlu:grow",
				"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		// Same grid as the superclass form, plus row 9 holding the two axis panels.
		builder.addSeparator(EcolegoLabels.APPEARANCE,cc.xyw(1,1,5));
		
		builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 3));
		builder.add(nameTF,cc.xyw(3,3,3));
		builder.addLabel(EcolegoLabels.SUB_TITLE, cc.xy(1, 5,"r,t"));
		builder.add(commentTF, cc.xyw(3,5,3));
		
		builder.addLabel(EcolegoLabels.LEGEND, cc.xy(1, 7));
		builder.add(legendCB, cc.xy(3, 7));

		builder.addLabel(EcolegoLabels.AXIS, cc.xy(1, 9,"r,t"));
		builder.add(domainAxisP, cc.xyw(3, 9,1,"f,f"));
		builder.add(rangeAxisP, cc.xyw(5, 9,1,"f,f"));
		return builder.getPanel();
	}
	public void readValues(PresentationModel dataModel, Chart chart) {
		super.readValues(dataModel, chart);
		if (chart.getPlot() instanceof XYPlot) {
			XYPlot plot = (XYPlot) chart.getPlot();
			rangeAxisP.readValues(plot.getRangeAxis());	
			domainAxisP.readValues(plot.getDomainAxis());	
		}
	}
	public void storeValues(PresentationModel dataModel, Chart chart) 
		throws PropertyVetoException {
		super.storeValues(dataModel,chart);
		if (chart.getPlot() instanceof XYPlot) {
			XYPlot plot = (XYPlot) chart.getPlot();
			// The plot gets new axis objects from AxisPanel.storeValues rather than having its
			// current axes changed.
			plot.setRangeAxis(rangeAxisP.storeValues());
			plot.setDomainAxis(domainAxisP.storeValues());
		}
		
	}
  /**
   * No resources to free; AbstractChartEditor.disconnect calls this.
   */
  public void release() {
  }
}
