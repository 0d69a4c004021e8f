/*
 * Writes a TableModel to a text file as tab-separated lines. The first line holds the column names
 * with HTML tags stripped, and each following line holds one model row. export opens a PrintStream
 * on the target file, which either truncates the file or appends to it depending on the
 * constructor flag. It then writes the header and the rows, and saveWorkbook closes the stream and
 * checks it for errors. Any exception along this path closes the stream and is rethrown as
 * WorkbookSaveException.
 */
package se.belbezo.ecolego.db;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.table.TableModel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.db.ExportException;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.StringUtil;

public class AsciiExportUtil
{
	private final boolean append;
	private final File targetFile;
	/**
	 * Created by openWorkbook for each export, and closed by saveWorkbook or by the failure path
	 * in export.
	 */
	private PrintStream out;

	public AsciiExportUtil(File targetFile)
	{
		this(targetFile, false);
	}

	public AsciiExportUtil(File targetFile, boolean append)
	{
		this.targetFile = targetFile;
		this.append = append;
	}

	public void export(TableModel model) throws ExportException
	{
		export(model, null);
	}

	public void export(TableModel model, IProgressSupport support)
			throws ExportException
	{
		if (support == null)
		{
			support = IProgressSupport.NULL_SUPPORT;
		}
		try
		{
			openWorkbook();
			writeHeader(model);
			{
				// Writing the data is given the whole 0–100 range of the caller's progress
				// support.
				IProgressSupport writeDataSupport = new DefaultProgressSupport(
						support, 0, 100);
				writeData(model, writeDataSupport);
			}
			saveWorkbook();
		}
		catch (Exception e)
		{
			if (out != null)
			{
				out.close();
			}
			// Every failure ends here, including the IOException raised by saveWorkbook when
			// checkError reports a write error.
			throw new WorkbookSaveException();
		}
	}

	private void writeData(TableModel model, IProgressSupport support)
	{
		for (int r = 0; r < model.getRowCount(); r++)
		{
			for (int c = 0; c < model.getColumnCount(); c++)
			{
				// A tab follows every cell, including the last one. A null value prints as "null",
				// as PrintStream.print(Object) does.
				out.print(model.getValueAt(r, c));
				out.print("\t");
			}
			out.print(StringUtil.getLineSeparator());
			// Progress is reported only on rows 0, 100, 200 and so on, which keeps notifications
			// infrequent on large models.
			if (r % 100 == 0)
			{
				support.notifyProgress(r, model.getRowCount(),
						EcolegoMessages
								.getString("AsciiExportUtil.WritingDataProgressMessage"));
			}
		}
	}

	private void writeHeader(TableModel model)
	{
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			// An HTML header (a table's column name) is written as its text, its lines spaced.
			out.print(model.getColumnName(i).replace("<br/>", " ").replaceAll("<[^>]*>", ""));
			out.print("\t");
		}
		out.print(StringUtil.getLineSeparator());
	}

	private void saveWorkbook() throws ExportException, FileNotFoundException,
			IOException
	{
		// PrintStream swallows IOExceptions, so the only way to detect a failed write is
		// checkError after close has flushed the buffer.
		out.close();
		if (out.checkError())
		{
			throw new IOException("Writing " + targetFile + " failed");
		}
	}

	private void openWorkbook() throws Exception
	{
		FileOutputStream outputStream = new FileOutputStream(targetFile, append);
		// A 64 KiB buffer means most prints never reach the disk until close flushes them.
		out = new PrintStream(new BufferedOutputStream(outputStream, 65536));
	}
}
