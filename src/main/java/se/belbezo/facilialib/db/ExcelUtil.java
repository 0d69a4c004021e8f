package se.belbezo.facilialib.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.util.HTMLUtil;

/**
 * Helpers for reading and writing Excel workbooks (.xls and .xlsx) with POI. Cell texts with
 * sub- and superscripts are exchanged as HTML-like text with &lt;sub&gt; and &lt;sup&gt; tags,
 * e.g. "m&lt;sup&gt;3&lt;/sup&gt;".
 */
public class ExcelUtil
{
	private static final String[] FORMAT_TAGS = { "sub", "sup", "b", "i" };

	private ExcelUtil()
	{
	}

	/*
	 * Workbooks
	 */

	/**
	 * An empty workbook of the file's format: .xlsx gives the Office Open XML format, anything
	 * else the Excel 97 format.
	 */
	public static Workbook createWorkbookForFile(File file)
	{
		if (file.getName().toLowerCase().endsWith(".xlsx"))
			return new XSSFWorkbook();
		return new HSSFWorkbook();
	}

	public static Workbook readWorkbook(File file) throws InvalidFormatException, IOException
	{
		InputStream is = new FileInputStream(file);
		try
		{
			return WorkbookFactory.create(is);
		}
		catch (org.apache.poi.EncryptedDocumentException e)
		{
			throw new InvalidFormatException(e.getMessage());
		}
		finally
		{
			is.close();
		}
	}

	public static void storeWorkbook(File file, Workbook workbook) throws IOException
	{
		OutputStream os = new FileOutputStream(file);
		try
		{
			workbook.write(os);
		}
		finally
		{
			os.close();
		}
	}

	/**
	 * Cuts and cleans a name so Excel accepts it as a sheet name.
	 */
	public static String createAllowedSheetName(String name)
	{
		return WorkbookUtil.createSafeSheetName(name);
	}

	/**
	 * Fits the widths of all columns of all sheets to their content.
	 */
	public static void autoSetWidths(Workbook workbook, IProgressSupport support)
	{
		autoSetWidths(workbook, -1, support);
	}

	/**
	 * Fits the widths of all columns to their content, at most maxCharacters wide (no limit when
	 * negative).
	 */
	public static void autoSetWidths(Workbook workbook, int maxCharacters, IProgressSupport support)
	{
		int sheets = workbook.getNumberOfSheets();
		for (int s = 0; s < sheets; s++)
		{
			Sheet sheet = workbook.getSheetAt(s);
			int columns = 0;
			for (Row row : sheet)
				columns = Math.max(columns, row.getLastCellNum());
			for (int c = 0; c < columns; c++)
			{
				sheet.autoSizeColumn(c);
				if (maxCharacters >= 0 && sheet.getColumnWidth(c) > maxCharacters * 256)
					sheet.setColumnWidth(c, maxCharacters * 256);
			}
			if (support != null)
				support.notifyProgress(s + 1, sheets, sheet.getSheetName());
		}
	}

	/*
	 * Styles
	 */

	public static CellStyle createHeaderStyle(Workbook workbook)
	{
		CellStyle style = workbook.createCellStyle();
		Font font = workbook.createFont();
		font.setBold(true);
		style.setFont(font);
		return style;
	}

	/**
	 * Fills the style with the colour r, g, b; an Excel 97 workbook gets the colour at the given
	 * palette index.
	 */
	public static void setBackgroundColor(Workbook workbook, CellStyle style, short index, int r, int g, int b)
	{
		if (style instanceof XSSFCellStyle)
		{
			((XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(new java.awt.Color(r, g, b)));
		}
		else
		{
			HSSFPalette palette = ((HSSFWorkbook) workbook).getCustomPalette();
			palette.setColorAtIndex(index, (byte) r, (byte) g, (byte) b);
			((HSSFCellStyle) style).setFillForegroundColor(index);
		}
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
	}

	/*
	 * Writing cells
	 */

	/**
	 * A cell with the value: a number, a boolean, a rich text or else the value's text; null
	 * leaves it blank. An infinite number is written as its text ("Infinity"), which Excel would
	 * otherwise show as the error #DIV/0!. The style may be null.
	 */
	public static Cell createCell(Row row, int column, CellStyle style, Object value)
	{
		Cell cell = row.createCell(column);
		if (style != null)
			cell.setCellStyle(style);
		if (value instanceof Number && !Double.isInfinite(((Number) value).doubleValue()))
			cell.setCellValue(((Number) value).doubleValue());
		else if (value instanceof Boolean)
			cell.setCellValue((Boolean) value);
		else if (value instanceof RichTextString)
			cell.setCellValue((RichTextString) value);
		else if (value != null)
			cell.setCellValue(value.toString());
		return cell;
	}

	public static Cell createCell(Row row, int column, CellStyle style, double value)
	{
		return createCell(row, column, style, Double.valueOf(value));
	}

	/**
	 * A cell with the value and, when comment is not empty, a cell comment.
	 */
	public static Cell createCell(Row row, int column, CellStyle style, Object value, String comment)
	{
		Cell cell = createCell(row, column, style, value);
		if (comment != null && comment.length() > 0)
		{
			Workbook workbook = row.getSheet().getWorkbook();
			CreationHelper helper = workbook.getCreationHelper();
			Drawing drawing = row.getSheet().createDrawingPatriarch();
			ClientAnchor anchor = helper.createClientAnchor();
			anchor.setCol1(column);
			anchor.setCol2(column + 3);
			anchor.setRow1(row.getRowNum());
			anchor.setRow2(row.getRowNum() + 4);
			Comment c = drawing.createCellComment(anchor);
			c.setString(helper.createRichTextString(comment));
			cell.setCellComment(c);
		}
		return cell;
	}

	/**
	 * A rich text from HTML-like text: &lt;sub&gt;, &lt;sup&gt;, &lt;b&gt; and &lt;i&gt; format
	 * their content, &lt;br&gt; and &lt;p&gt; break lines, the head and other tags are dropped and
	 * the common entities decoded; white space collapses as in HTML and a &lt; with no &gt; after it
	 * is text.
	 */
	public static RichTextString getRichTextString(Workbook workbook, String html)
	{
		html = html.replaceAll("(?s)<head>.*?</head>", "");
		StringBuilder text = new StringBuilder();
		List<int[]> runs = new ArrayList<int[]>(); // start, end, tag index
		int[] open = new int[FORMAT_TAGS.length];
		java.util.Arrays.fill(open, -1);
		int i = 0;
		while (i < html.length())
		{
			char c = html.charAt(i);
			if (c == '<' && html.indexOf('>', i) > 0)
			{
				int end = html.indexOf('>', i);
				String tag = html.substring(i + 1, end).trim().toLowerCase();
				boolean closing = tag.startsWith("/");
				String name = (closing ? tag.substring(1) : tag).split("[\\s/]")[0];
				for (int t = 0; t < FORMAT_TAGS.length; t++)
				{
					if (FORMAT_TAGS[t].equals(name))
					{
						if (!closing)
							open[t] = text.length();
						else if (open[t] >= 0)
						{
							runs.add(new int[] { open[t], text.length(), t });
							open[t] = -1;
						}
					}
				}
				if (("br".equals(name) || ("p".equals(name) && closing)) && text.length() > 0)
				{
					if (text.charAt(text.length() - 1) == ' ') // a space ending the line goes
						text.setCharAt(text.length() - 1, '\n');
					else
						text.append('\n');
				}
				i = end + 1;
			}
			else if (c == '&')
			{
				int end = html.indexOf(';', i);
				String entity = end > i ? html.substring(i, end + 1) : "&";
				String decoded = decode(entity);
				text.append(decoded != null ? decoded : "&");
				i = decoded != null ? end + 1 : i + 1;
			}
			else
			{
				// white space collapses to one space, none at the start of a line
				if (!Character.isWhitespace(c))
					text.append(c);
				else if (text.length() > 0 && !Character.isWhitespace(text.charAt(text.length() - 1)))
					text.append(' ');
				i++;
			}
		}
		String s = text.toString().trim();
		int offset = text.indexOf(s);
		CreationHelper helper = workbook.getCreationHelper();
		RichTextString rich = helper.createRichTextString(s);
		for (int[] run : runs)
		{
			int start = Math.max(0, run[0] - offset);
			int end = Math.min(s.length(), run[1] - offset);
			if (start >= end)
				continue;
			Font font = workbook.createFont();
			switch (run[2])
			{
			case 0:
				font.setTypeOffset(Font.SS_SUB);
				break;
			case 1:
				font.setTypeOffset(Font.SS_SUPER);
				break;
			case 2:
				font.setBold(true);
				break;
			default:
				font.setItalic(true);
			}
			rich.applyFont(start, end, font);
		}
		return rich;
	}

	private static String decode(String entity)
	{
		if ("&amp;".equals(entity))
			return "&";
		if ("&lt;".equals(entity))
			return "<";
		if ("&gt;".equals(entity))
			return ">";
		if ("&quot;".equals(entity))
			return "\"";
		if ("&nbsp;".equals(entity))
			return " ";
		if ("&#39;".equals(entity) || "&apos;".equals(entity))
			return "'";
		return null;
	}

	/**
	 * The unit's name as rich text, exponents raised: "m^3" and "m3" give m with a superscript 3.
	 */
	public static RichTextString writeUnit(Workbook workbook, IUnit unit)
	{
		String html = UnitFactory.createHTML(unit, true);
		return getRichTextString(workbook, html);
	}

	/*
	 * Reading cells
	 */

	public static boolean containsData(Cell cell)
	{
		if (cell == null)
			return false;
		if (cell.getCellTypeEnum() == org.apache.poi.ss.usermodel.CellType.BLANK)
			return false;
		if (cell.getCellTypeEnum() == org.apache.poi.ss.usermodel.CellType.STRING)
			return cell.getStringCellValue().trim().length() > 0;
		return true;
	}

	/**
	 * The value of a cell: a Double, Boolean or String (formulas evaluated when an evaluator is
	 * given, else their cached value); null for a blank or missing cell.
	 */
	private static Object value(Cell cell, FormulaEvaluator evaluator)
	{
		if (cell == null)
			return null;
		switch (cell.getCellTypeEnum())
		{
		case NUMERIC:
			return cell.getNumericCellValue();
		case BOOLEAN:
			return cell.getBooleanCellValue();
		case STRING:
			String s = cell.getStringCellValue();
			return s.length() == 0 ? null : s;
		case FORMULA:
			if (evaluator != null)
			{
				CellValue v = evaluator.evaluate(cell);
				switch (v.getCellTypeEnum())
				{
				case NUMERIC:
					return v.getNumberValue();
				case BOOLEAN:
					return v.getBooleanValue();
				case STRING:
					return v.getStringValue();
				default:
					return null;
				}
			}
			switch (cell.getCachedFormulaResultTypeEnum())
			{
			case NUMERIC:
				return cell.getNumericCellValue();
			case BOOLEAN:
				return cell.getBooleanCellValue();
			case STRING:
				return cell.getStringCellValue();
			default:
				return null;
			}
		default:
			return null;
		}
	}

	private static Cell cell(Row row, int column)
	{
		return row == null || column < 0 ? null : row.getCell(column);
	}

	public static Object getValue(Row row, int column)
	{
		return value(cell(row, column), null);
	}

	/**
	 * The cell's text; whole numbers without decimals ("3" rather than "3.0"); null when blank.
	 */
	public static String getString(Cell cell, FormulaEvaluator evaluator)
	{
		Object v = value(cell, evaluator);
		if (v instanceof Double)
		{
			double d = (Double) v;
			if (cell.getCellTypeEnum() == org.apache.poi.ss.usermodel.CellType.NUMERIC && DateUtil.isCellDateFormatted(cell))
				return cell.getDateCellValue().toString();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return String.valueOf((long) d);
		}
		return v == null ? null : v.toString();
	}

	public static String getString(Row row, int column)
	{
		return getString(cell(row, column), null);
	}

	public static String getString(Row row, int column, FormulaEvaluator evaluator)
	{
		return getString(cell(row, column), evaluator);
	}

	/**
	 * A number, or a text that reads as one; null otherwise.
	 */
	public static Double getDouble(Row row, int column, FormulaEvaluator evaluator)
	{
		Object v = value(cell(row, column), evaluator);
		if (v instanceof Double)
			return (Double) v;
		if (v instanceof String)
		{
			try
			{
				return Double.valueOf(((String) v).trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	public static Integer getInt(Cell cell, FormulaEvaluator evaluator)
	{
		Object v = value(cell, evaluator);
		if (v instanceof Double)
			return (int) Math.round((Double) v);
		if (v instanceof String)
		{
			try
			{
				return Integer.valueOf(((String) v).trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * A boolean, or a text "true"/"false" (any case); null otherwise.
	 */
	public static Boolean getBoolean(Cell cell, FormulaEvaluator evaluator)
	{
		Object v = value(cell, evaluator);
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof String)
		{
			String s = ((String) v).trim();
			if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s))
				return Boolean.valueOf(s);
		}
		return null;
	}

	public static Boolean getBoolean(Row row, int column, FormulaEvaluator evaluator)
	{
		return getBoolean(cell(row, column), evaluator);
	}

	/**
	 * The text of the cell's comment, or null.
	 */
	public static String getComment(Row row, int column)
	{
		Cell cell = cell(row, column);
		if (cell == null || cell.getCellComment() == null)
			return null;
		return cell.getCellComment().getString().getString();
	}

	/**
	 * The text of a cell with its sub- and superscripts in &lt;sub&gt; and &lt;sup&gt; tags;
	 * null when blank.
	 */
	public static String getRichString(Row row, int column)
	{
		return getRichString(row, column, false);
	}

	/**
	 * As {@link #getRichString(Row, int)}; with html, the text is HTML as the editors store it
	 * (HTMLUtil.quoteCharacters, line breaks as &lt;br&gt;), the reverse of getRichTextString.
	 */
	public static String getRichString(Row row, int column, boolean html)
	{
		Cell cell = cell(row, column);
		if (cell == null || cell.getCellTypeEnum() != org.apache.poi.ss.usermodel.CellType.STRING)
			return getString(cell, null);
		RichTextString rich = cell.getRichStringCellValue();
		String text = rich.getString();
		if (text.length() == 0)
			return null;
		if (rich.numFormattingRuns() == 0)
			return html(text, html);
		Workbook workbook = row.getSheet().getWorkbook();
		StringBuilder b = new StringBuilder();
		int first = rich.getIndexOfFormattingRun(0);
		b.append(html(text.substring(0, Math.max(0, first)), html));
		for (int r = 0; r < rich.numFormattingRuns(); r++)
		{
			int start = rich.getIndexOfFormattingRun(r);
			int end = r + 1 < rich.numFormattingRuns() ? rich.getIndexOfFormattingRun(r + 1) : text.length();
			short offset = Font.SS_NONE;
			if (rich instanceof XSSFRichTextString)
			{
				org.apache.poi.xssf.usermodel.XSSFFont font = ((XSSFRichTextString) rich).getFontOfFormattingRun(r);
				if (font != null)
					offset = font.getTypeOffset();
			}
			else
			{
				short index = ((org.apache.poi.hssf.usermodel.HSSFRichTextString) rich).getFontOfFormattingRun(r);
				offset = workbook.getFontAt(index).getTypeOffset();
			}
			String part = html(text.substring(start, end), html);
			if (offset == Font.SS_SUB)
				b.append("<sub>").append(part).append("</sub>");
			else if (offset == Font.SS_SUPER)
				b.append("<sup>").append(part).append("</sup>");
			else
				b.append(part);
		}
		return b.toString();
	}

	private static String html(String text, boolean html)
	{
		return html ? HTMLUtil.quoteCharacters(text).replace("\n", "<br>") : text;
	}
}
