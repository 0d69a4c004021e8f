/*
 * Creates one new data object through the subclass's create hook and files it in the data model
 * collection that matches its type. Callers may preset a name, subsystem and category before
 * firing the action. actionPerformed uses these presets once and then clears all three, so they
 * apply only to the next object. Validation is switched off for the whole creation and restored
 * afterwards, and the new object is then selected.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public abstract class AbstractCreateAction<T extends IDataObject> extends AbstractAction {

	private String name;
	
	private ISubSystem subSystem;

	private ICategory category;
	
	/**
	 * Returns the new object for the given subsystem, or null to abort; the caller then assigns
	 * the name and category and adds the object to a model.
	 */
	abstract public T create(DataModel dataModel, ISubSystem s);
	
	public void setNameForNextObject(final String n) {
		name = n;
	}
	
	public void setSubSystemForNextObject(final ISubSystem s) {
		subSystem = s;
	}
	
	public void setCategoryForNextObject(final ICategory c) {
		category = c;
	}
	
	public void actionPerformed(final ActionEvent ae) {
		final EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		if (project == null)
			return;
		T o = null;
		final DataModel model = project.getDataModel();
		final boolean wasEnabled = model.isValidationEnabled();
		try {
			model.setValidationEnabled(false);
			// With no preset subsystem, the first selected data object is used if it is a
			// subsystem; otherwise the selection manager's current subsystem is used.
			if (subSystem == null) {
				final List<IDataObject> dataObjects = ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSelectedDataObjects();
				if (dataObjects != null && dataObjects.size() > 0 && dataObjects.get(0) instanceof ISubSystem) {
					subSystem = (ISubSystem) dataObjects.get(0);		
				} else {
					subSystem = EcolegoWorkbench.getSelectionManager().getSubSystem();
				}
			}

			o = create(model, subSystem);
			if (o == null)
				return;

			if (!StringUtil.isEmpty(name)) {
				String validName = name;
				// A name already in use as an id is replaced by one the factory derives from it
				// within the subsystem.
				if (model.getFinder().getById(validName) != null) {
					validName = model.getFactory().createName(name, subSystem);
				}
				try {
					o.setName(validName);
				} catch (PropertyVetoException shouldNeverHappenButIknowItWill) {
					Resources.log("Failed to create", shouldNeverHappenButIknowItWill);
					shouldNeverHappenButIknowItWill.printStackTrace();
				}
			}
			o.setCategory(category);
			DataObjectModel parent = null;
			// Only blocks, materials, index lists, nuclide decay pairs and scenarios are added to
			// a model; an object of any other type is created but not added.
			if (o instanceof IBlock) {
				parent = model.getBlockModel();
			} else if (o instanceof IMaterial) {
				parent = model.getMaterialModel();
			} else if (o instanceof IIndexList) {
				parent = model.getIndexListModel();
			} else if (o instanceof NuclideDecayPair) {
				parent = (DataObjectModel) model.getNuclideDecayModel();
			} else if (o instanceof Scenario) {
				parent = model.getScenarioModel();
			}
			if (parent != null) {
				parent.add(o);
			}
		} finally {
			// Runs even on the early return for a null object, so neither the validation state nor
			// the presets carry over to the next call.
			model.setValidationEnabled(wasEnabled);
			// Reset action
			subSystem = null;
			category = null;
			name = null;
		}
		// Selects the new object on its own, after validation has been restored.
		if (o != null) {
			((EcolegoSelectionManager)Workbench.getSelectionManager()).setSelectedDataObjects(Arrays.asList(new IDataObject[] { o }));
		}
	}
	
}
