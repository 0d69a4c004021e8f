/*
 * Serves materials as a tree table: MaterialBeanModel supplies the columns and
 * MaterialTreeNodeFactory builds the rows under the material model root. One listener is attached
 * to both the material model and the decay model of the current data model, and it refreshes the
 * whole table on their changes.
 */
package se.belbezo.ecolego.ui.workbench.views.material;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.views.BeanTreeTableModelAdapter;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.model.DataObjectModel;

public class MaterialTreeTableModel extends BeanTreeTableModelAdapter<IMaterial> {

  PropertyChangeListener refreshHandler;

  public MaterialTreeTableModel() {
    super(new MaterialBeanModel());
    MaterialTreeNodeFactory treeNodeFactory = new MaterialTreeNodeFactory();
    setTreeNodeFactory(treeNodeFactory);
    this.refreshHandler = new RefreshHandler();
  }

  @Override
  public void setModel(DataModel model) {
    // Listeners are removed only when null is passed. They are taken off the old model before
    // super.setModel runs, while getModel still returns that model.
    if (model == null) {
      DataModel oldModel = getModel();
      if (oldModel != null) {
        oldModel.getMaterialModel().removePropertyChangeListener(refreshHandler);
        oldModel.getNuclideDecayModel().removePropertyChangeListener(refreshHandler);
      }
    }

    super.setModel(model);

    if (model != null) {
      model.getMaterialModel().addPropertyChangeListener(refreshHandler);
      model.getNuclideDecayModel().addPropertyChangeListener(refreshHandler);
    }
  }

  public Object getRootObject() {
    // Reads the inherited model field, so a data model must be set before this is called.
    return model.getMaterialModel();
  }

  private class RefreshHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Changes from a data object model, a decay pair or a material each trigger a full refresh.
      // Events from any other source are ignored.
      if (evt.getSource() instanceof DataObjectModel) {
        refresh();
      } else if (evt.getSource() instanceof NuclideDecayPair) {
        refresh();
      } else if (evt.getSource() instanceof IMaterial) {
        refresh();
      }
    }
  }
}
