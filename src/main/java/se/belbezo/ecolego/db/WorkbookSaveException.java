/*
 * An ExportException whose message is looked up in the EcolegoMessages bundle under the key
 * WorkbookSaveException.Message.
 */
package se.belbezo.ecolego.db;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.db.ExportException;

public class WorkbookSaveException extends ExportException {
    public WorkbookSaveException() {
        super(EcolegoMessages.getString("WorkbookSaveException.Message")); //$NON-NLS-1$
    }
}
