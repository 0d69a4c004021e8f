/*
 * Gathers every data object from all projects open in the workspace into one set when constructed.
 * It then exposes the objects that pass a SearchDataModelFilter as an Iterable. Each call to
 * iterator starts a fresh, lazy pass over that same snapshot and asks the filter about one object
 * at a time. Objects added to projects after construction are not seen.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.workspace.Workspace;

public class SearchDataModelEngine implements Iterable<IDataObject> {

	SearchDataModelFilter filter;
	/**
	 * A HashSet, so an object reached through more than one project is kept once and iteration
	 * order is unspecified.
	 */
	Set<IDataObject> objects;
	
	public class SearchIterator implements Iterator<IDataObject> {

		
		/**
		 * The next matching object, found ahead of time; null means the pass is finished.
		 */
		private IDataObject next;
		private final Iterator<IDataObject> iterator;
		
		public SearchIterator() {
			iterator = objects.iterator();
			next = findNext();			
		}

		public boolean hasNext() {
			return next != null;
		}

		public IDataObject next() {
			IDataObject next = this.next;
			// The following match is looked up before the current one is returned, so hasNext
			// stays accurate.
			this.next = findNext();
			return next;
		}

		public void remove() {
	    }
		
		private IDataObject findNext() {
			IDataObject next = null;
			// Skips objects the filter rejects until one matches or the snapshot runs out.
			while (next == null && iterator.hasNext()) {
				IDataObject test = iterator.next();
				if (filter.matches(test)) {
					next = test;
				}
			}
			return next;
		}
	}
		
	
	public SearchDataModelEngine(SearchDataModelFilter filter) {
		this.filter = filter;		
		objects = new HashSet<IDataObject>();
		for(int i = 0; i < Workspace.getWorkspace().getNumberOfProjects(); i++) {
			EcolegoProject project = (EcolegoProject)Workspace.getWorkspace().getProject(i);
			objects.addAll(project.getDataModel().getFinder().getAllObjects());
		}
	}
	
	public Iterator<IDataObject> iterator() {
	    return new SearchIterator();
    }	
}
