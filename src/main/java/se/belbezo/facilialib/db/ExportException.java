package se.belbezo.facilialib.db;

/**
 * Exporting data to a file (e.g. an Excel workbook) failed.
 */
public class ExportException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ExportException(String message)
	{
		super(message);
	}

	public ExportException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
