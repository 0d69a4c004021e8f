/*
 * Export error for a file; its message fills a localized template with the file's name, without
 * its directory.
 */
package se.belbezo.ecolego.db;

import java.io.File;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.db.ExportException;

public class FileInUseException extends ExportException
{
	public FileInUseException(File targetFile)
	{
		super(String.format(EcolegoMessages.getString("FileInUseException.Message"), targetFile.getName())); //NLS
	}
}
