/*
 * Shows a calculator and a unit conversion panel side by side, each with this tool as its
 * receiver. readValues sets the converter's target unit from the unit of a given entry, and
 * setValue only prints what it is given to standard error. The two actions toggle the visibility
 * of each panel. buildPanel must run before createActions, and before readValues gets a non-null
 * entry, since both use the panels it creates.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValidatableUnit;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.component.UnitConversionPanel;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.CalculatorPanel;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.AbstractEditingTool;

/**
 * An editing tool for calculator and unit conversion.
 */
public class ValueEditingTool extends AbstractEditingTool {

    CalculatorPanel calculatorPanel;
    UnitConversionPanel unitConversionPanel;

    /**
     * A ShowPanelAction calls isVisible on its component when constructed, so this throws
     * NullPointerException if buildPanel has not yet created the panels.
     */
    protected Action[] createActions() {
        return new Action[] {
                new ShowPanelAction("ShowCalculatorToolAction", calculatorPanel),
                new ShowPanelAction("ShowUnitConversionToolAction", unitConversionPanel.getView())
        };
    }

    /**
     * Toggle action whose selected state starts from the component's current visibility; selecting
     * shows the component and unselecting hides it.
     */
    public class ShowPanelAction extends AbstractStateAction {

        JComponent comp;

        public ShowPanelAction(String key, JComponent comp) {
            super(key);
            this.comp = comp;
            setSelected(comp.isVisible());
        }

        public void actionSelected(ItemEvent e) {
            comp.setVisible(true);
        }

        public void actionUnselected(ItemEvent e) {
            comp.setVisible(false);
        }

    }

    public JPanel buildPanel() {

        calculatorPanel = new CalculatorPanel();
        unitConversionPanel = new UnitConversionPanel();
        calculatorPanel.setReceiver(this);
        unitConversionPanel.setReceiver(this);

        // Two columns at preferred width and one row that grows vertically; the fill,fill
        // constraints stretch each panel over its whole cell.
        FormLayout layout = new FormLayout("pref, pref",
                "pref:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(calculatorPanel, cc.xy(1, 1, "fill,fill"));
        builder.add(unitConversionPanel.getView(), cc.xy(2, 1, "fill,fill"));

        return builder.getPanel();
    }

    @Override
    public void readValues(Object dataModel, Object val) {
        // A null entry is ignored; a non-null one must be an EntryDataObject, and a unit that is
        // not a ValidatableUnit leaves the current target unit unchanged.
        if (val != null) {
            IUnit unit = ((EntryDataObject) val).getUnit();
            if (unit instanceof ValidatableUnit) {
                unitConversionPanel.setTargetUnit((ValidatableUnit) unit);
            }
        }
    }

    @Override
    public void setValue(Object bean, Object value) {
        // Prints the value and changes no state.
        System.err.println(value);
    }

    /**
     * Test launcher: fills a project with random content, shows the panel and times one readValues
     * call on the first block, printing the elapsed seconds.
     */
    public static void main(String[] arg) throws Exception {
        Initializer.init(false);

        EcolegoProject p = new EcolegoProject("adsf");

        TestUtil.randomizeModel(p, 3, 50, 150, 50, 50);
        final ValueEditingTool tool = new ValueEditingTool();
        DataModel m = p.getDataModel();
        GUIUtil.showPanel(tool.buildPanel());
        System.out.println("Started");
        Clock clock = new Clock();
        clock.start();
        tool.readValues(m, m.getBlockModel().get(0));
        clock.stop();
        System.out.println(clock.getElapsedTime(Clock.TimeUnit.SECONDS));
    }
}
