/*
 * Adds named keys and typed accessors for the current sub-system, data objects, output references,
 * contexts and matrix cell to the workbench selection store. Every write goes through
 * setSelection, which drops unchanged values, ignores most changes while the data model is
 * changing, and after a project or sub-system change makes sure the selected sub-system belongs to
 * the selected project.
 */
package se.belbezo.ecolego.ui.workbench;

import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.workbench.SelectionManager;

public class EcolegoSelectionManager extends SelectionManager {

  public final static String SELECTED_SUB_SYSTEM =
      "selected-sub-system";
  public final static String SELECTED_DATA_OBJECTS = "selected-data-objects";
  public final static String SELECTED_OUTPUT_REFERENCES =
      "selected-output-references";
  public final static String SELECTED_CONTEXTS = "selected-contexts";
  public final static String SELECTED_MATRIX_CELL =
      "selected-matrix-position";

  public DataModel getDataModel() {
    return getSelectedProject() == null
        ? null
        : getSelectedProject().getDataModel();
  }
  
  public EcolegoProject getSelectedProject() {
    return (EcolegoProject)super.getSelectedProject();
  }

  public void setSubSystem(ISubSystem model) {
    setSelection(SELECTED_SUB_SYSTEM, model);
  }

  public ISubSystem getSubSystem() {
    return (ISubSystem) getSelection(SELECTED_SUB_SYSTEM);
  }

  public void setSelectedDataObjects(List<? extends IDataObject> dataObjects) {
    // An empty list is stored as null, so readers see null both for no selection and for an empty
    // one.
    if (dataObjects != null && dataObjects.size() == 0)
      dataObjects = null;
    if (dataObjects != null) {
      // Only the first object's sub-system is consulted, and it is selected before the objects
      // themselves; checkSubSystem may replace it with the project's root sub-system.
      ISubSystem subSystem = dataObjects.get(0).getSubSystem();
      setSubSystem(subSystem);
    }
    setSelection(SELECTED_DATA_OBJECTS, dataObjects);
  }

  @SuppressWarnings("unchecked")
  public List<IDataObject> getSelectedDataObjects() {
    return (List<IDataObject>) getSelection(SELECTED_DATA_OBJECTS);
  }

  public void setSelectedOutputReference(
      List<OutputReference> outputReference) {
    if (outputReference != null && outputReference.size() == 0)
      outputReference = null;
    setSelection(SELECTED_OUTPUT_REFERENCES, outputReference);
  }

  @SuppressWarnings("unchecked")
  public List<OutputReference> getSelectedOutputReference() {
    return (List<OutputReference>) getSelection(SELECTED_OUTPUT_REFERENCES);
  }

  public void setSelectedContexts(
      Set<ContextReference> outputReference) {
    if (outputReference != null && outputReference.size() == 0)
      outputReference = null;
    setSelection(SELECTED_CONTEXTS, outputReference);
  }

  @SuppressWarnings("unchecked")
  public Set<ContextReference> getSelectedContexts() {
    return (Set<ContextReference>) getSelection(SELECTED_CONTEXTS);
  }

  public void setSelection(String type, Object object) {

    Object oldSelection = getSelection(type);
    if (Util.safeEquals(oldSelection, object)) {
      return;
    }
    
    EcolegoProject selectedProject = getSelectedProject();
    
    // Only a change under the "selected-project" key or the sub-system key triggers the follow-up
    // check, and both compare by reference rather than with the equality test above.
    boolean projectChanging =
        "selected-project".equals(type)  && selectedProject != object;
    boolean subSystemChanging =
        SELECTED_SUB_SYSTEM.equals(type) && getSubSystem() != object;
    boolean dataChanging = selectedProject != null
        && getSelectedProject().getDataModel().isDataChanging(); 

    // While the data model reports that it is changing, every selection change except a project
    // switch is dropped silently; with no project selected, nothing is blocked.
    if (projectChanging || dataChanging == false) {
      super.setSelection(type, object);

      if (projectChanging || subSystemChanging) {
        checkSubSystem();
      }
    }
    
  }

  /**
   * Falls back to the root sub-system when the current one is missing, has no parent, or belongs
   * to another data model. For example, switching projects leaves the old project's sub-system
   * selected; its data model differs, so the new root is selected, that call re-enters here, and
   * if the root is selected again the equality test in setSelection ends the recursion.
   */
  private void checkSubSystem() {
    EcolegoProject project = getSelectedProject();
    if (project == null) {
      setSubSystem(null);
    } else {
      ISubSystem subSystem = getSubSystem();
      if (subSystem == null || subSystem.getParent() == null || 
          DataModel.getDataModel(subSystem) != project.getDataModel()) {
        setSubSystem(project.getDataModel().getRootSubSystem());
      }
    }
  }

  public PresentationModel getPresentationModel() {
    return getSelectedProject() == null
        ? null
        : getSelectedProject().getPresentationModel();
  }
  
}
