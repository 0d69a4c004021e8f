/*
 * Edits the appearance of an XY chart by adding line and shape visibility checkboxes to the
 * inherited title, subtitle, legend and axis controls. The constructor sets up property change
 * support and then creates the controls. buildPanel lays the controls out, readValues copies the
 * renderer state into the checkboxes, and storeValues writes that state back by installing a new
 * renderer. The checkboxes only take part when the chart's plot is an XYPlot whose renderer is an
 * XYLineAndShapeRenderer.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyVetoException;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

public class LineAndShapeChartPropertiesPanel extends BasicChartPropertiesPanel {

    JCheckBox shapeCB;
    JCheckBox lineCB;

    /**
     * Because createContent is called here, both checkboxes exist once construction returns, and
     * buildPanel and readValues can rely on them.
     */
    public LineAndShapeChartPropertiesPanel() {
        propertySupport = new BelbezoPropertyChangeSupport(this);
        createContent();
    }

    @Override
    protected void createContent() {
        // The inherited controls (nameTF, commentTF, legendCB and the two axis panels) are created
        // first, and buildPanel places them alongside the two checkboxes added here.
        super.createContent();
        shapeCB = EcolegoComponentFactory.createCheckBox();
        lineCB = EcolegoComponentFactory.createCheckBox();
    }

    @Override
    public JPanel buildPanel() {
        // There are five columns: labels, a gap, and two growing 100dlu columns that the domain
        // and range axis panels share side by side. The thirteen rows are seven content rows
        // separated by 3dlu gaps, so content sits on the odd rows 1 to 13.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, 100dlu:grow, 3dlu, 100dlu:grow",
                "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");

        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();

        CellConstraints cc = new CellConstraints();
        builder.addSeparator(EcolegoLabels.APPEARANCE, cc.xyw(1, 1, 5));

        builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 3));
        builder.add(nameTF, cc.xyw(3, 3, 3));

        builder.addLabel(EcolegoLabels.SUB_TITLE, cc.xy(1, 5, "r,t"));
        builder.add(commentTF, cc.xyw(3, 5, 3));

        builder.addLabel(EcolegoLabels.LEGEND, cc.xy(1, 7));
        builder.add(legendCB, cc.xy(3, 7));

        builder.addLabel(EcolegoLabels.LINES, cc.xy(1, 9));
        builder.add(lineCB, cc.xy(3, 9));

        builder.addLabel(EcolegoLabels.SHAPES, cc.xy(1, 11));
        builder.add(shapeCB, cc.xy(3, 11));

        builder.addLabel(EcolegoLabels.AXIS, cc.xy(1, 13, "r,t"));
        // Each axis panel spans a single column and fills its cell both ways, so the two panels
        // split the width between columns 3 and 5.
        builder.add(domainAxisP, cc.xyw(3, 13, 1, "f,f"));
        builder.add(rangeAxisP, cc.xyw(5, 13, 1, "f,f"));

        return builder.getPanel();
    }

    @Override
    public void readValues(PresentationModel dataModel, Chart chart) {
        super.readValues(dataModel, chart);
        if (chart.getPlot() instanceof XYPlot) {
            XYPlot plot = (XYPlot) chart.getPlot();
            // If the plot or renderer is some other type, the checkboxes keep whatever state they
            // already had.
            if (plot.getRenderer() instanceof XYLineAndShapeRenderer) {
                XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
                lineCB.setSelected(renderer.getBaseLinesVisible());
                shapeCB.setSelected(renderer.getBaseShapesVisible());
            }
        }
    }

    @Override
    public void storeValues(PresentationModel dataModel, Chart chart) throws PropertyVetoException {
        super.storeValues(dataModel, chart);
        if (chart.getPlot() instanceof XYPlot) {
            XYPlot plot = (XYPlot) chart.getPlot();
            if (plot.getRenderer() instanceof XYLineAndShapeRenderer) {
                // The current renderer is not modified. The factory builds a new renderer from the
                // lines and shapes checkbox states, and that renderer replaces the existing one on
                // the plot.
                plot.setRenderer(PresentationObjectFactory.createLineAndShapeRenderer(lineCB.isSelected(), shapeCB.isSelected()));
            }
        }
    }

}
