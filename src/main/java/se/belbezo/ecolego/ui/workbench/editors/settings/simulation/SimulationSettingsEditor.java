/*
 * Builds a tabbed dialog for editing simulation settings and routes reads and writes through one
 * panel per tab. createContent must run before readValues because it creates the panels. The
 * solver and batch panels exist only when Initializer.isODE() is true, and every later step skips
 * them when they are null. readValues gives the settings to each panel and the data model to the
 * outputs panel, and storeValues writes them back in the same order while model validation is off.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.gui.component.ComponentFactory;

/**
 * Editor for simulation settings
 *
 */

public class SimulationSettingsEditor extends AbstractEditor<DataModel, SimulationSettings> {
    /* The different panels */
    private GeneralSimulationSettingsPanel generalP;
    private OutputsSimulationSettingsPanel outputsP;
    private AdvancedSimulationSettingsPanel advancedP;
    private SolverSimulationSettingsPanel solverP;
    private BatchSimulationSettingsPanel batchP;

    public SimulationSettingsEditor() {
	setTitle(EcolegoMessages.getString("SimulationSettingsEditor.Title"));
	setSize(800, 500);
	setLocationRelativeTo(null);
    }

    public JPanel createContent() {
	JTabbedPane tabbedPane = EcolegoComponentFactory.createTabbedPane();
	/*
	 * Create the different setting panels
	 */

	generalP = createGeneralPanel();

	solverP = createSolverPanel();

	outputsP = createSelectedOutputsPanel();

	advancedP = createServerPanel();

	batchP = createBatchPanel();

	// Build content of the dialog
	int t = 0;
	if (generalP != null) {
	    tabbedPane.addTab(EcolegoLabels.GENERAL, generalP.getView());
	    tabbedPane.setMnemonicAt(t++, KeyEvent.VK_G);
	}
	if (outputsP != null) {
	    tabbedPane.addTab(EcolegoLabels.OUTPUTS, outputsP.getView());
	    tabbedPane.setMnemonicAt(t++, KeyEvent.VK_O);
	}
	if (solverP != null) {
	    tabbedPane.addTab(EcolegoLabels.SOLVER, solverP.getView());
	    tabbedPane.setMnemonicAt(t++, KeyEvent.VK_S);

	}

	if (batchP != null) {
	    tabbedPane.addTab(EcolegoMessages.getString("SimulationSettingsEditor.BatchesLabel"), batchP.getView());
	    tabbedPane.setMnemonicAt(t++, KeyEvent.VK_B);
	}

	if (advancedP != null) {
	    tabbedPane.addTab(EcolegoLabels.ADVANCED, advancedP.getView());
	    tabbedPane.setMnemonicAt(t++, KeyEvent.VK_A);
	}

	JPanel panel = ComponentFactory.createPanel(new BorderLayout());
	panel.add(tabbedPane);
	return panel;
    }

    /**
     * @return The advanced window
     */
    protected AdvancedSimulationSettingsPanel createServerPanel() {
	return new AdvancedSimulationSettingsPanel();
    }

    /**
     * @return The output window
     */
    protected OutputsSimulationSettingsPanel createSelectedOutputsPanel() {
	return new OutputsSimulationSettingsPanel();
    }

    protected SolverSimulationSettingsPanel createSolverPanel() {
	// Returns null when Initializer.isODE() is false. That drops the Solver tab and makes
	// readValues, storeValues and disconnect skip this panel.
	if (Initializer.isODE()) {
	    return new SolverSimulationSettingsPanel();
	} else {
	    return null;
	}
    }

    protected BatchSimulationSettingsPanel createBatchPanel() {
	// Follows the same ODE rule as the solver panel: null removes the Batches tab.
	if (Initializer.isODE()) {
	    return new BatchSimulationSettingsPanel();
	} else {
	    return null;
	}
    }

    /**
     * @return The default window
     */
    protected GeneralSimulationSettingsPanel createGeneralPanel() {
	return new GeneralSimulationSettingsPanel();
    }

    /**
     * The settings argument is ignored; the title is the same fixed message the constructor sets.
     */
    protected void setTitle(SimulationSettings settings) {
	setTitle(EcolegoMessages.getString("SimulationSettingsEditor.Title"));
    }

    public void readValues(DataModel model, SimulationSettings settings) {
	setOriginal(settings);
	setModel(model);
	// generalP and outputsP are used without null checks, so createContent must have run first.
	// The outputs panel reads from the data model, not from the settings.
	generalP.readValues(settings);
	if (solverP != null) {
	    solverP.readValues(settings);
	}
	outputsP.readValues(model);
	if (batchP != null) {
	    batchP.readValues(settings);
	}
	if (advancedP != null) {
	    advancedP.readValues(settings);
	}
    }

    /**
     * Store the values edited
     */
    public void storeValues(DataModel model, SimulationSettings settings) {
	generalP.storeValues(settings);
	if (solverP != null) {
	    solverP.storeValues(settings);
	}
	outputsP.storeValues(model);
	if (batchP != null) {
	    batchP.storeValues(settings);
	}
	if (advancedP != null) {
	    advancedP.storeValues(settings);
	}
    }

    public boolean storeValues() {
	DataModel model = getModel();
	// The previous flag, not simply true, is restored in finally, so a caller that already had
	// validation disabled keeps it disabled, even if a panel throws.
	boolean wasAdjusting = model.isValidationEnabled();
	model.setValidationEnabled(false);

	try {
	    storeValues( model, getOriginal() );
	} finally {
	    model.setValidationEnabled(wasAdjusting);
	}

	// Always reports success; an exception from a panel propagates after the flag is restored.
	return true;
    }

    public void disconnect() {
	super.disconnect();
	if (batchP != null) {
	    batchP.release();
	}
	if (solverP != null) {
	    solverP.disconnect();
	}
	outputsP.disconnect();
    }
}
