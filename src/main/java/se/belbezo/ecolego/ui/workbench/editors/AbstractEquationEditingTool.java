/*
 * Builds an editing tool that shows a calculator, a function panel and a glossary side by side in
 * a multi-split pane, with this tool registered as receiver of each. Toggle actions show or hide
 * single panels, and each toggle rebuilds the split layout from whichever panels are then visible.
 * buildPanel creates the panels, so it must run before createActions, readValues, setCurrentWord
 * or getAutoCompleteOptions, which all dereference them. Subclasses supply the simulation stage.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.ui.component.FunctionPanel;
import se.belbezo.ecolego.ui.component.GlossaryPanel;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.gui.component.CalculatorPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.AbstractEditingTool;

public abstract class AbstractEquationEditingTool extends AbstractEditingTool {
    FunctionPanel functionPanel;
    GlossaryPanel glossaryPanel;
    CalculatorPanel calculatorPanel;
    JXMultiSplitPane splitPane;

    public abstract ESimulationStage getSimulationType();

    /**
     * Returns one toggle action per tool panel; each action reads its panel's visibility when
     * constructed, so the panels must already exist.
     */
    protected Action[] createActions() {

        if (Initializer.isParameterDB()) {
            return new Action[] { new ShowPanelAction("ShowCalculatorToolAction", calculatorPanel),
                  new ShowPanelAction("ShowFunctionToolAction", functionPanel),
                  new ShowPanelAction("ShowInventoryToolAction", glossaryPanel) };
        }
        else {
            return new Action[] { new ShowPanelAction("ShowCalculatorToolAction", calculatorPanel),
                  new ShowPanelAction("ShowFunctionToolAction", functionPanel),
                  new ShowPanelAction("ShowInventoryToolAction", glossaryPanel) };

        }
    }

    /**
     * Toggles the visibility of one of the tool panels and rebuilds the split pane layout.
     */
    public class ShowPanelAction extends AbstractStateAction {

        JComponent comp;

        /**
         * The initial selected state mirrors the panel's current visibility so the toggle and the
         * layout start in agreement.
         */
        public ShowPanelAction(String key, JComponent comp) {
            super(key);
            this.comp = comp;
            setSelected(comp.isVisible());
        }

        public void actionSelected(ItemEvent e) {
            comp.setVisible(true);
            // The layout must be rebuilt after the visibility change, because checkSplitPane only
            // includes panels that are visible at that moment.
            checkSplitPane();

        }

        public void actionUnselected(ItemEvent e) {
            comp.setVisible(false);
            checkSplitPane();
        }

    }

    public JPanel buildPanel() {

        calculatorPanel = new CalculatorPanel();
        functionPanel = new FunctionPanel();
        glossaryPanel = new GlossaryPanel();
        calculatorPanel.setReceiver(this);
        functionPanel.setReceiver(this);
        glossaryPanel.setReceiver(this);

        JPanel panel = ComponentFactory.createPanel(new BorderLayout());

        splitPane = new JXMultiSplitPane();
        // The layout model is set before the panels are added; the leaf names used there must
        // match the constraints "calc", "function" and "inventory" passed to add below.
        checkSplitPane();

        splitPane.add(calculatorPanel, "calc");
        splitPane.add(functionPanel, "function");
        splitPane.add(glossaryPanel, "inventory");
        panel.add(splitPane);
        return panel;

    }

    /**
     * Rebuilds the layout model from visible panels in fixed order; with all three shown the model
     * is "(ROW(LEAF name=calc weight=0)(LEAF name=function weight=0)(LEAF name=inventory
     * weight=1.0))", so only the glossary takes extra width.
     */
    private void checkSplitPane() {
        // Build layout
        StringBuilder layout = new StringBuilder("(ROW");
        if (calculatorPanel.isVisible()) {
            layout.append("(LEAF name=calc weight=0)");
        }
        if (functionPanel.isVisible()) {
            layout.append("(LEAF name=function weight=0)");
        }
        if (glossaryPanel.isVisible()) {
            layout.append("(LEAF name=inventory weight=1.0)");
        }

        MultiSplitLayout.Node modelRoot = MultiSplitLayout.parseModel(layout.toString());
        splitPane.getMultiSplitLayout().setModel(modelRoot);

    }

    /**
     * Expects a DataModel and an EntryDataObject; other types fail with a ClassCastException in
     * the casts.
     */
    @Override
    public void readValues(Object dataModel, Object editedValue) {
        glossaryPanel.readValues((DataModel) dataModel, (EntryDataObject) editedValue);
        functionPanel.readValues((DataModel) dataModel);
    }

    /**
     * Opens the tool on a randomized project and prints how many seconds readValues takes for the
     * first block.
     */
    public static void main(String[] args) throws Exception {
        Initializer.init(false);
        EcolegoProject project = new EcolegoProject("adsf");
        TestUtil.randomizeModel(project, 3, 50, 150, 50, 50);

        AbstractEquationEditingTool editor = new PostProcessingEquationEditingTool();

        DataModel model = project.getDataModel();
        GUIUtil.showPanel(editor.buildPanel());
        System.out.println("Started");
        Clock clock = new Clock();
        clock.start();
        editor.readValues(model, model.getBlockModel().get(0));
        clock.stop();

        System.out.println(clock.getElapsedTime(Clock.TimeUnit.SECONDS));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * se.belbezo.facilialib.gui.workbench.AbstractEditingTool#setValue(java.lang.Object
     * , java.lang.Object)
     */
    @Override
    public void setValue(Object bean, Object value) {
        // Values set from the panels are only written to standard error here.
        System.err.println(value);
    }

    @Override
    public void setCurrentWord(String word) {
        // The typed word becomes the glossary's filter pattern.
        glossaryPanel.setPattern(word);
    }

    @Override
    public List<String> getAutoCompleteOptions() {
        // The list stays empty while the glossary is hidden, since only that panel supplies
        // completion options.
        List<String> options = new ArrayList<String>();
        if (glossaryPanel.isVisible()) {
            options.addAll(glossaryPanel.getAutoCompleteOptions());
        }
        return options;
    }
}
