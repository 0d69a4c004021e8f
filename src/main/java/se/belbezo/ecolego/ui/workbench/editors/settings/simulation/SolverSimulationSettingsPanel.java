/*
 * Shows a combo box of solver setting pages for the current server type, together with a sub-panel
 * for that solver's parameters and its description. Only one sub-panel exists at a time. When the
 * choice changes, storeSettings writes the shown page into the shared settings object and discards
 * it, and then readSettings builds and fills a new one. The silent flag stops the combo listener
 * from reacting while the code itself repopulates or selects entries. readValues subscribes to
 * server-type changes on the SimulationManager, and disconnect unsubscribes.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanel;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanelBuilder;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class SolverSimulationSettingsPanel {
    /* The panel view */
    JPanel view;

    DefaultComboBoxModel solverCBModel;
    JComboBox solverCB;

    JPanel settingPContainer;
    SettingPagePanel settingP;

    SettingPagePanelBuilder settingPanelBuilder;

    SimulationSettings settings;

    JEditorPane descriptionEP;

    private boolean silent;
    private PropertyChangeListener serverChangeHandler;

    public SolverSimulationSettingsPanel() {
	super();
	buildView();
    }

    private void buildView() {
	settingPanelBuilder = new SettingPagePanelBuilder();

	solverCBModel = new DefaultComboBoxModel<>();
	initSolverComboBoxModel();
	solverCB = ComponentFactory.createComboBox(solverCBModel);
	solverCB.addItemListener(new ItemListener() {
	    public void itemStateChanged(ItemEvent e) {
		// Only SELECTED events act, so the DESELECTED event of the old item causes no rebuild.
		// Store comes before read so the old sub-panel's edits reach settings before it is
		// replaced.
		if (!silent && e.getStateChange() == ItemEvent.SELECTED) {
		    storeSettings();
		    readSettings((SolverSettingPage) solverCB.getSelectedItem());
		}
	    }
	});

	settingPContainer = ComponentFactory.createPanel(new BorderLayout());

	descriptionEP = ComponentFactory.createEditorPane();
	descriptionEP.setPreferredSize(new Dimension(200, 100));

	// Build the panel
	FormLayout layout = new FormLayout(
		"right:max(40dlu;pref),3dlu,max(300dlu;pref),3dlu,0dlu:grow",
		"pref,3dlu,pref,3dlu,pref,3dlu,pref:grow");
	PanelBuilder builder = new BelbezoPanelBuilder(layout);
	builder.setDefaultDialogBorder();

	CellConstraints cc = new CellConstraints();
	builder.addSeparator(EcolegoLabels.SOLVER, cc.xyw(1, 1, 3));
	builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 3));
	builder.add(solverCB, cc.xy(3, 3, "f,f"));
	builder.add(settingPContainer, cc.xyw(1, 5, 3, "f,f"));
	builder.addSeparator(EcolegoLabels.DESCRIPTION, cc.xy(5, 1));
	builder.add(ComponentFactory.createScrollPane(descriptionEP), cc.xywh(5, 3, 1, 5, "f,f"));

	view = builder.getPanel();
    }

    /**
     * Get the panel view
     */
    public JPanel getView() {
	return view;
    }

    private void initSolverComboBoxModel() {
	// With no server type the model stays empty and nothing can be selected.
	solverCBModel.removeAllElements();
	EServerType serverType = SimulationUtil.getServerType();
	if (serverType != null) {
	    GUIUtil.copyInto(solverCBModel, SolverSettingPage.getSolverInfos(serverType));
	}
    }

    /**
     * Read the values from the settings
     */
    public void readValues(SimulationSettings settings) {
	this.settings = settings;

	// The handler is created once and reused, so disconnect removes the same instance it added.
	if (serverChangeHandler == null) {
	    serverChangeHandler = new ServerChangeHandler();
	}
	SimulationManager.getInstance().addPropertyChangeListener("server-type", serverChangeHandler);

	// silent stays true until the page is built. Otherwise setSelectedItem would run the
	// listener's store-then-rebuild step, which needs an existing sub-panel.
	silent = true;
	initSolverComboBoxModel();
	// Selects the solver stored for the current server type, then builds its page directly instead
	// of through the listener.
	SolverSettingPage info = settings.getSolver(SimulationUtil.getServerType());
	solverCB.setSelectedItem(info);
	readSettings(info);
	silent = false;
    }

    private void readSettings(SolverSettingPage info) {
	settingP = settingPanelBuilder.buildPanel(info);
	settingP.readValues(settings);
	settingPContainer.add(settingP, BorderLayout.CENTER);
	settingPContainer.invalidate();

	// The description is replaced only for a non-null page; with null, the previous text remains.
	if (info != null) {
	    descriptionEP.setText(info.getDescription());
	}

	view.revalidate();
    }

    /**
     * Store the values in the settings
     */
    public void storeValues(SimulationSettings settings) {
	// The selection is recorded in the given settings under the current server type. The parameter
	// values go to the settings object kept from readValues.
	settings.setSolver(SimulationUtil.getServerType(), (SolverSettingPage) solverCB.getSelectedItem());
	storeSettings();
    }

    /**
     * Save settings for the currently displayed parameter sub panel.
     */
    public void storeSettings() {
	// Needs a displayed sub-panel. settingP is null after disposeSettingPanel, so each call must
	// follow a readSettings.
	settingP.storeValues(settings);
	disposeSettingPanel();
    }

    /**
     * Removes the currently visible parameter sub panel.
     */
    private void disposeSettingPanel() {
	if (settingP != null) {
	    settingPContainer.removeAll();
	    settingP.removeAll();
	    settingP = null;
	}
    }

    /**
     * Disconnect from the model
     */
    public void disconnect() {
	// Discards the sub-panel without storing its values.
	disposeSettingPanel();
	SimulationManager.getInstance().removePropertyChangeListener("server-type", serverChangeHandler);
	settings = null;
    }

    /**
     * Testing
     */
    public static void main(String[] args) {
	EcolegoDefaults.install();
	SolverSimulationSettingsPanel panel = new SolverSimulationSettingsPanel();
	panel.readValues(new SimulationSettings());
	GUIUtil.showPanel(panel.getView());
    }

    public class ServerChangeHandler implements PropertyChangeListener {
	public void propertyChange(PropertyChangeEvent evt) {
	    // Repopulation and selection are silenced. The current page is then stored and the page
	    // for the selected solver is built, whether or not the selection changed.
	    silent = true;
	    initSolverComboBoxModel();

	    // The new selection is whatever the settings hold for the new server type.
	    SolverSettingPage info = settings.getSolver(SimulationUtil.getServerType());
	    solverCB.setSelectedItem(info);
	    silent = false;

	    storeSettings();
	    readSettings((SolverSettingPage) solverCB.getSelectedItem());
	}

    }
}
