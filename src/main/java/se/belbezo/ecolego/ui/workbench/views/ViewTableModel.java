/*
 * A table model that listens to its bean list and turns the property change events it receives
 * into row insert, delete or update events. setBeans moves the listener from the old list to the
 * new one, so each bean list must be an IListenableList. While setDataChanging(true) is in effect,
 * single events are ignored; switching it back to false fires one full data-changed event instead.
 */
package se.belbezo.ecolego.ui.workbench.views;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.util.EventUtil;

/**
 * Table model used in views. Monitors the table contents using property change
 * events and automatically updates the table when values change.
 */
public class ViewTableModel<V> extends BeanTableModelAdapter<V> {
  /**
   * A single handler instance, so the exact listener added to one list can later be removed from
   * it.
   */
  private final BeansHandler beansHandler = new BeansHandler();

  private boolean dataChanging;

  private int rowCountBeforeChange;

  /**
   * When false, additions and removals are also reported as row updates. The one-argument
   * constructor sets it to true, while the no-argument constructor leaves it false.
   */
  private boolean eventsForInsertRemove;

  public ViewTableModel() {
  }

  public ViewTableModel(IBeanModel<V> beanModel) {
    this(beanModel, true);
  }

  public ViewTableModel(IBeanModel<V> beanModel, boolean eventsForInsertRemove) {
    super(beanModel);
    this.eventsForInsertRemove = eventsForInsertRemove;
  }

  @Override
  public void setBeans(List<V> beans) {
    // Passing the same list again returns early, so the listener is never added twice.
    if (this.beans == beans) {
      return;
    }

    if (this.beans != null) {
      ((IListenableList<?>) this.beans).removePropertyChangeListener(beansHandler);
    }
    super.setBeans(beans);

    if (this.beans != null) {
      ((IListenableList<?>) this.beans).addPropertyChangeListener(beansHandler);
    }
  }

  public void setDataChanging(boolean changing) {
    dataChanging = changing;

    // Ending a batch of changes refreshes the whole table once, making up for the events skipped
    // while the flag was set.
    if (!changing) {
      fireTableDataChanged();
    }
  }

  public boolean isDataChanging() {
    return dataChanging;
  }

  private class BeansHandler implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      if (dataChanging) {
        return;
      }

      Object source = event.getSource();

      // Events are mapped to a row differently depending on their source: a list, a data object,
      // or a value container entry.
      if (source instanceof IListenableList<?>) {
        if (event.getPropertyName().equals("elements")) {
          // For list element events, the index is the position in the list, which is also the row.
          // An add at position 3 fires fireTableRowsInserted(3, 3).
          int index = ((IndexedPropertyChangeEvent) event).getIndex();

          if (eventsForInsertRemove && EventUtil.isAdded(event)) {
            fireTableRowsInserted(index, index);
          } else if (eventsForInsertRemove && EventUtil.isRemoved(event)) {
            fireTableRowsDeleted(index, index);
          } else {
            fireTableRowsUpdated(index, index);			
          }
        }
      } else if (source instanceof IDataObject) {
    	//Row of the changed object within its parent model
        int index = (((DataObjectModel)((IDataObject)source).getParent()).indexOf(source));
        fireTableRowsUpdated(index, index);
      } else if (source instanceof ValueContainerEntry) {
    	  //An entry changed: update the row of the object owning it
    	  IDataObject p = ((ValueContainerEntry)source).getParent();
    	  int index = (((DataObjectModel)p.getParent()).indexOf(p));
    	  fireTableRowsUpdated(index, index);
      }
    }
  }
}
