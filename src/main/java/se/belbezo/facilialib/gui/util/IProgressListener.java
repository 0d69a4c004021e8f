/*
 * Callback that receives each progress event (started, progressed, finished, cancelled, error) a
 * progress source fires.
 */
package se.belbezo.facilialib.gui.util;

import java.util.EventListener;

public interface IProgressListener extends EventListener {
	void changeOccured(ProgressEvent event);
}
