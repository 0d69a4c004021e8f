/*
 * Edits a sub-system block through four tabs: properties, appearance, and the model input and
 * output attached to it. readValues must follow createContent. It gives the panels a working copy,
 * which in EDIT mode comes from DataObjectFactory.clone and in other modes is the given block
 * itself. storeValues writes the panels into the working copy, adds it to or updates it in the
 * block model, and adds a newly created input or output only when that object holds interface
 * objects. Validity changes from the properties and appearance panels are re-fired as this
 * editor's own validity events.
 */
package se.belbezo.ecolego.ui.workbench.editors.subsystem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.BlockUIPanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.ModelInterfaceValuePanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Editor for sub-systems
 *
 */

public class SubSystemEditor extends AbstractEditor<DataModel, SubSystemBlock>
	implements PropertyChangeListener {
    /* The model */
    protected BlockModel model;

    /* The different sub panels in the dialog */
    protected PropertiesPanel propertiesP;
    protected BlockUIPanel blockUIP;
    protected JTabbedPane tabbedPane;
    private ModelInterfaceValuePanel modelInputP;
    private ModelInterfaceValuePanel modelOutputP;
    private ModelInput input;
    private ModelOutput output;

    public JPanel createContent() {
	JPanel panel = ComponentFactory.createPanel(new BorderLayout());
	tabbedPane = EcolegoComponentFactory.createTabbedPane();

	/*
	 * Create the different panels
	 */
	propertiesP = buildPropertiesPanel();
	// Validity changes from this panel are forwarded by propertyChange below.
	propertiesP.addPropertyChangeListener("validity", this);
	tabbedPane.add(EcolegoLabels.PROPERTIES, propertiesP.getView());
	// Mnemonic indexes are fixed at 0 to 3 and must match the order in which the tabs are added
	// here.
	tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);

	blockUIP = new BlockUIPanel();
	blockUIP.addPropertyChangeListener("validity", this);
	tabbedPane.add(EcolegoLabels.APPEARANCE, blockUIP.buildPanel());
	tabbedPane.setMnemonicAt(1, KeyEvent.VK_A);

	modelInputP = new ModelInterfaceValuePanel();
	tabbedPane.add(EcolegoLabels.INPUTS, modelInputP.getView());
	tabbedPane.setMnemonicAt(2, KeyEvent.VK_I);

	modelOutputP = new ModelInterfaceValuePanel();
	tabbedPane.add(EcolegoLabels.OUTPUTS, modelOutputP.getView());
	tabbedPane.setMnemonicAt(3, KeyEvent.VK_O);

	panel.add(tabbedPane, BorderLayout.CENTER);

	return panel;
    }

    /**
     * Create the panel for the properties
     *
     */
    protected PropertiesPanel buildPropertiesPanel() {
	PropertiesPanel panel = new PropertiesPanel();
	panel.buildSubSystemPanel();
	return panel;
    }

    public Dimension getInitialSize() {
	return new Dimension(600, 600);
    }

    public void readValues(DataModel dataModel, SubSystemBlock subSystem) {
	model = dataModel.getBlockModel();
	setModel(dataModel);
	setOriginal(subSystem);
	IBlock orig = (IBlock) dataModel.getFinder().getByGUID(subSystem.getGUID());
	// In EDIT mode storeValues later passes the original and the working copy to model.update. In
	// CREATE mode the working copy itself is added to the model.
	if (getMode().equals(Mode.EDIT)) {
	    setWorkingCopy( DataObjectFactory.clone(subSystem) );
	} else {
	    setWorkingCopy( subSystem );
	}
	getWorkingCopy().setParent(model);

	// Read values to the panels
	propertiesP.readValues(dataModel, getWorkingCopy());
	blockUIP.readValues(dataModel, getWorkingCopy());

	// A missing input is created here but not added to the model; storeValues decides whether to
	// add it.
	input = dataModel.getFinder().getModelInput(subSystem);
	if (input == null) {
	    input = dataModel.getFactory().createModelInput(subSystem);
	    input.setParent(model);
	}
	modelInputP.readValues(dataModel, input);

	output = dataModel.getFinder().getModelOutput(subSystem);
	if (output == null) {
	    output = dataModel.getFactory().createModelOutput(subSystem);
	    output.setParent(model);
	}
	modelOutputP.readValues(dataModel, output);
    }

    public boolean storeValues() {
	// model is set by readValues and nulled by disconnect, so this must run between those two
	// calls.
	DataModel dataModel = model.getParent();
	boolean wasAdjusting = dataModel.isValidationEnabled();
	dataModel.setValidationEnabled( false );

	// The outer finally restores the earlier validation flag on every path, including the veto
	// return.
	try {
	    try {
		// Store the values (values could be invalidated here)
		propertiesP.storeValues(model.getParent(), getWorkingCopy());
		blockUIP.storeValues(model.getParent(), getWorkingCopy());

		if (getMode().equals(Mode.CREATE)) {
		    model.add(getWorkingCopy());
		} else {
		    model.update(getOriginal(), getWorkingCopy());
		}

		// Adds the input only if none was found for the original sub-system and it has interface
		// objects. An unused new input is therefore dropped.
		if (dataModel.getFinder().getModelInput(getOriginal()) == null
			&& !CollectionUtil.isEmpty(input.getInterfaceObjects())) {
		    model.add(input);
		}

		if (dataModel.getFinder().getModelOutput(getOriginal()) == null
			&& !CollectionUtil.isEmpty(output.getInterfaceObjects())) {
		    model.add(output);
		}
	    } catch (PropertyVetoException e) {
		Resources.log("Sub-system change vetoed", e);
		EcolegoDialogs.showNameInUseDialog(this);
		return false;
	    }

	    return true;
	} finally {
	    dataModel.setValidationEnabled( wasAdjusting );
	}
    }

    public void disconnect() {
	super.disconnect();
	propertiesP.release();
	blockUIP.release();
	model = null;
    }

    public void propertyChange(PropertyChangeEvent evt) {
	// Re-fires the panel's validity change as this editor's validity property, with the same old
	// and new values.
	firePropertyChange( "validity" , evt.getOldValue(), evt.getNewValue());
    }



}
