package se.belbezo.ecolego.ui.workbench.editors.parameters;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.util.CacheUtil;

/**
 * SwingWorker that collects, for each database GUID, the data objects
 * linking to it, so the links can easily be navigated.
 */
public class DatabaseLinkCollector extends ReportingSwingWorker<Map<GUID, Set<IDataObject>>, Void> {

    private final DataModel dataModel;
    private final Consumer<Map<GUID,Set<IDataObject>>> callback;

    
    public DatabaseLinkCollector(DataModel dataModel, Consumer<Map<GUID,Set<IDataObject>>> callback) {
    	this.dataModel = dataModel;
    	this.callback = callback;
    }
    
	@Override
	protected Map<GUID, Set<IDataObject>> doInBackground() {
		// Keys compare by reference, so equal GUIDs held in different instances get separate
		// entries.
		Map<GUID, Set<IDataObject>> cache = new IdentityHashMap<GUID, Set<IDataObject>>();
		
		for(EntryDataObject<?> entryDataObject : dataModel.getFinder().getEntryDataObjects().values()) {
			Set<GUID> guids = EcolegoDatabaseUtil.getGUIDS(entryDataObject);
			for(GUID guid : guids) {
				CacheUtil.addToSetCache(guid, entryDataObject, cache);
			}
			// Interruption is checked after each object, so cancelling stops early; the partial
			// result is not delivered. Thread.interrupted also clears the flag.
			if (Thread.interrupted()) {
                break;
            }
		}
		
		return cache;
	}

	@Override
	public void done() {
		try {
			// On interruption, cancellation or failure the callback is never called.
			callback.accept(get());
		} catch (InterruptedException | CancellationException e) {}
		catch(ExecutionException ee) {
			ee.printStackTrace();
		}
	}
    
}
