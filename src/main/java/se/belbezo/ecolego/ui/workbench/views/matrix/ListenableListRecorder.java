/*
 * Listens to an IListenableList from construction until stopRecording is called, appending the new
 * value of each "elements" property change from a list source, in the order the events arrive.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.facilialib.collections.IListenableList;

/**
 * Records the elements reported by a listenable list until recording is stopped.
 *
 */
public class ListenableListRecorder<T> implements PropertyChangeListener
{
	/**
	 * getRecordedObjects returns this list itself, so callers keep seeing additions until
	 * recording stops.
	 */
	List<T> recordedObjects=new ArrayList<T>();
	private IListenableList<T> list;
	
	public ListenableListRecorder(IListenableList<T> list)
	{
		this.list=list;
		list.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getSource() instanceof IListenableList)
		{
			if ("elements".equals(evt.getPropertyName()))
			{
				recordedObjects.add((T) evt.getNewValue());
			}
		}
	}

	public List<T> getRecordedObjects()
	{
		return recordedObjects;
	}

	public void stopRecording()
	{
		list.removePropertyChangeListener(this); 
	}

}
