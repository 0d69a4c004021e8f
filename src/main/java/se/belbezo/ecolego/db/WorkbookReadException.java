/*
 * An ExportException whose message is looked up in the EcolegoMessages bundle under the key
 * WorkbookReadException.Message.
 */
package se.belbezo.ecolego.db;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.db.ExportException;

public class WorkbookReadException extends ExportException {
    public WorkbookReadException() {
        super(EcolegoMessages.getString("WorkbookReadException.Message")); //$NON-NLS-1$
    }
}
