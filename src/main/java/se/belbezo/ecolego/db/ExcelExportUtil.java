/*
 * Exports data to Excel workbooks through Apache POI: one or more table models (one sheet each), a
 * JTable, a connection matrix drawn as colored cells, and simulation results. Each export first
 * calls openWorkbook, which sets the shared workbook field. In append mode the workbook is read
 * from the target file, and otherwise a new one is created for the file type by ExcelUtil. Sheets
 * are then added, and saveWorkbook writes the whole workbook back to the file. Before writing,
 * saveWorkbook deletes the old file when not appending and can auto-fit column widths. The legacy
 * HSSF (.xls) format rejects models wider than 254 columns. Table exports split progress into 0–70
 * for writing and 70–100 for saving.
 */
package se.belbezo.ecolego.db;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.db.ExcelUtil;
import se.belbezo.facilialib.db.ExportException;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.matrix.DefaultMatrixModel;
import se.belbezo.facilialib.gui.component.matrix.IMatrixModel;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.gui.component.matrix.MatrixRegion;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.StringUtil;

public class ExcelExportUtil
{
	/**
	 * Sheet name for single-model exports, and the prefix for the numbered sheets of a multi-model
	 * export.
	 */
	private static final String DEFAULT_SHEET = EcolegoMessages
			.getString("ExcelExportUtil.DefaultSheetName"); //NLS
	private static final String DEFAULT_ROW = "-default-"; //NLS
	private static final String TIME_COLUMN = "Time"; //NLS
	private static final String EXCEL_97_ERROR_MESSAGE = EcolegoMessages
			.getString("ExcelExportUtil.Excel97ErrorMessage"); //NLS
	/**
	 * Replaced at the start of every export; all sheets and styles are created through it.
	 */
	private Workbook workbook;
	private final boolean append;
	private final String sheetName;
	private final File targetFile;
	/**
	 * When true, saveWorkbook sizes the columns before writing, using the first half of the save
	 * progress range.
	 */
	private boolean autoFit = true;

	public ExcelExportUtil(File targetFile)
	{
		this(DEFAULT_SHEET, targetFile);
	}

	public ExcelExportUtil(String sheetName, File targetFile)
	{
		this(sheetName, targetFile, false);
	}

	public ExcelExportUtil(String sheetName, File targetFile, boolean append)
	{
		this.sheetName = sheetName;
		this.targetFile = targetFile;
		this.append = append;
	}

	public void setAutoFitColumns(boolean autoFit)
	{
		this.autoFit = autoFit;
	}

	public void export(final JTable table, IProgressSupport support)
			throws ExportException
	{
		// Use class which can wrap a regular JTable as a TableModel
		AbstractTableModel model = new AbstractTableModel()
		{

			@Override
			public int getRowCount()
			{
				// JTable accessors work in view coordinates, so the export follows the table's
				// current sorting, filtering and column order rather than its underlying model.
				return table.getRowCount();
			}

			@Override
			public int getColumnCount()
			{
				return table.getColumnCount();
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex)
			{
				return table.getValueAt(rowIndex, columnIndex);
			}

			@Override
			public String getColumnName(int column)
			{
				return table.getColumnName(column);
			}

			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				return table.getColumnClass(columnIndex);
			}
		};
		this.export(model, support);
	}

	/**
	 * Exports all of the indicated tables to separate sheets.
	 * 
	 * @param models
	 * @throws ExportException
	 */
	public void export(TableModel[] models) throws ExportException
	{
		// Sheet names are numbered from 1; the third model, for example, goes to a sheet named
		// DEFAULT_SHEET followed by " 3".
		String[] sheetNames = new String[models.length];
		for (int i = 0; i < sheetNames.length; i++)
		{
			sheetNames[i] = DEFAULT_SHEET + " " + (i + 1);
		}
		this.export(models, sheetNames);
	}

	public void export(TableModel[] models, String[] names)
			throws ExportException
	{
		this.export(models, names, null);
	}

	public void export(TableModel[] models, String[] names,
			IProgressSupport support) throws ExportException
	{
		// An empty model array exports nothing and leaves the target file untouched.
		if (models.length > 0)
		{
			if (support == null)
			{
				support = IProgressSupport.NULL_SUPPORT;
			}
			try
			{
				openWorkbook();
				// Every model is checked before any sheet is written. Because the exception is
				// thrown inside the try block, it reaches the caller as a WorkbookSaveException.
				if (workbook instanceof HSSFWorkbook)
				{
					// Ensure that all models will fit into Excel 97 format
					for (int i = 0; i < models.length; i++)
					{
						if (models[i].getColumnCount() > 254)
						{
							throw new ExportException(EXCEL_97_ERROR_MESSAGE);
						}
					}
				}
				// The loop runs over names, so every name needs a matching model. Sheet s reports
				// progress from 70*s/names.length up to 70; with two sheets, for example, the
				// ranges are 0–70 and 35–70.
				for (int s = 0; s < names.length; s++)
				{
					IProgressSupport writeDataSupport = new DefaultProgressSupport(
							support, (70 * s) / names.length, 70);
					// POI's createSheet rejects a name already used in the workbook, which matters
					// when appending or when two names become the same after adjustment.
					String safeName = ExcelUtil.createAllowedSheetName(names[s]);
					Sheet sheet = workbook.createSheet(safeName);
					TableModel model = models[s];
					writeHeader(model, sheet);
					writeData(model, sheet, writeDataSupport);
				}
				// Finally save workbook;
				IProgressSupport saveDataSupport = new DefaultProgressSupport(
						support, 70, 100);
				saveWorkbook(saveDataSupport);
			}
			catch (Exception e)
			{
				throw new WorkbookSaveException();
			}
		}
	}

	public void export(TableModel model) throws ExportException
	{
		this.export(model, null);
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
		}
		catch (InvalidFormatException e1)
		{
			e1.printStackTrace();
			throw new WorkbookSaveException();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			throw new WorkbookSaveException();
		}
		// This check runs after opening the workbook and outside any try block, so the
		// ExportException reaches the caller with its own message.
		if ((workbook instanceof HSSFWorkbook)
				&& (model.getColumnCount() > 254))
		{
			throw new ExportException(EXCEL_97_ERROR_MESSAGE);
		}
		try
		{
			String safeName = ExcelUtil.createAllowedSheetName(sheetName);
			Sheet sheet = workbook.createSheet(safeName);
			writeHeader(model, sheet);
			// Writing rows is mapped to 0–70 of the caller's progress, and saving to 70–100.
			IProgressSupport writeDataSupport = new DefaultProgressSupport(
					support, 0, 70);
			writeData(model, sheet, writeDataSupport);
			IProgressSupport saveDataSupport = new DefaultProgressSupport(
					support, 70, 100);
			saveWorkbook(saveDataSupport);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new WorkbookSaveException();
		}
	}

	private void writeData(TableModel model, Sheet sheet,
			IProgressSupport writeDataSupport)
	{
		String sheetName = sheet.getSheetName();
		// A single default style is shared by every data cell of the sheet instead of one style
		// per cell.
		CellStyle style = workbook.createCellStyle();
		for (int r = 0; r < model.getRowCount(); r++)
		{
			// Row 0 holds the header, so model row r goes to sheet row r + 1.
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < model.getColumnCount(); c++)
			{
				ExcelUtil.createCell(row, c, style, model.getValueAt(r, c));
			}
			// Unlike the text export, progress is reported on every row, labelled with the sheet
			// name.
			writeDataSupport
					.notifyProgress(
							r,
							model.getRowCount(),
							String
									.format(
											EcolegoMessages
													.getString("ExcelExportUtil.WriteProgressLabel"), sheetName)); //NLS
		}
	}

	private void writeHeader(TableModel model, Sheet sheet)
	{
		CellStyle headerStyle = ExcelUtil.createHeaderStyle(workbook);
		Row headerRow = sheet.createRow(0);
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			String name = model.getColumnName(i);
			// Only names starting with the exact uppercase "<HTML>" become rich text; any other
			// spelling is written as the raw string.
			if (name.startsWith("<HTML>")) //NLS
			{
				RichTextString text = ExcelUtil.getRichTextString(sheet
						.getWorkbook(), name);

				// The header style object is shared by every header cell of this sheet. Once any
				// HTML header appears, all of them wrap, including cells created earlier.
				headerStyle.setWrapText(true);
				ExcelUtil.createCell(headerRow, i, headerStyle, text);
			}
			else
			{
				ExcelUtil.createCell(headerRow, i, headerStyle, model
						.getColumnName(i));
			}
		}
	}

	private void saveWorkbook(IProgressSupport support)
			throws ExportException, FileNotFoundException, IOException
	{
		// When appending, the workbook read from the file is written back over it, so there is
		// nothing to delete first. Otherwise a failure to delete the existing file raises
		// FileInUseException.
		if (!append)
		{
			if (targetFile.exists())
			{
				boolean ok = targetFile.delete();
				if (!ok)
				{
					throw new FileInUseException(targetFile);
				}
			}
		}
		if (autoFit)
		{
			// Auto-fit takes 0–50 of this support's range; the saving message is then reported at
			// 51.
			ExcelUtil.autoSetWidths(workbook, new DefaultProgressSupport(
					support, 0, 50));
		}
		support.notifyProgress(51, EcolegoMessages
				.getString("ExcelExportUtil.SavingWorkbookProgressMessage")); //NLS
		// The stream is opened without append, so the file is replaced by the complete workbook.
		// In append mode that workbook already contains the file's earlier sheets.
		FileOutputStream fos = new FileOutputStream(targetFile);
		try
		{
			workbook.write(fos);
		}
		finally
		{
			// The stream is closed even if writing fails.
			fos.close();
		}
	}

	private void openWorkbook() throws InvalidFormatException, IOException
	{
		// Appending reads the existing workbook, so new sheets are added alongside the sheets
		// already in the file.
		if (append)
		{
			readWorkbook();
		}
		else
		{
			workbook = ExcelUtil.createWorkbookForFile(targetFile);
		}
	}

	private void readWorkbook() throws InvalidFormatException, IOException
	{
		workbook = ExcelUtil.readWorkbook(targetFile);
	}

	public void export(JMatrix matrix, boolean allSubSystems)
			throws InvalidFormatException, IOException, ExportException
	{
		openWorkbook();
		// Cached styles belong to a single workbook, so the cache must be emptied once a new
		// workbook has been opened.
		stylesByColor = null;
		if (allSubSystems)
		{
			// One sheet is written per non-leaf tree node: the same model is re-rooted at each
			// node and exported in turn.
			ITreeConnectionModel treeModel = matrix.getTreeModel();
			List<TreeNode> nodes = GUIUtil.getNonLeafs(treeModel);
			DefaultMatrixModel model = new DefaultMatrixModel(treeModel,
					treeModel);
			for (TreeNode node : nodes)
			{
				model.setRoot(node);
				exportMatrix(model);
			}
		}
		else
		{
			// This cast requires the matrix's model to be a DefaultMatrixModel.
			exportMatrix((DefaultMatrixModel) matrix.getModel());
		}
		saveWorkbook(new DefaultProgressSupport());
	}

	/**
	 * Draws an n-by-n connection matrix on one sheet. Matrix column c maps directly to sheet
	 * column c. Matrix row r expands into as many sheet rows as its largest off-diagonal
	 * connection list, so every connection gets its own cell. Diagonal cells are filled with the
	 * block's color, and off-diagonal cells show the connected blocks' names on their colors.
	 */
	private void exportMatrix(DefaultMatrixModel iMatrixModel)
	{
		// The sheet is named after the root node's text, or after EcolegoLabels.MODEL when that
		// text is empty.
		String sheetName = iMatrixModel.getRoot().toString();
		if (StringUtil.isEmpty(sheetName))
		{
			sheetName = EcolegoLabels.MODEL;
		}
		String safeName = ExcelUtil.createAllowedSheetName(sheetName);
		Sheet sheet = workbook.createSheet(safeName);
		int n = iMatrixModel.getSize();
		int rowCounter = 0; // i.e. the current row (including transfers)
		Row row = null;
		Cell cell = null;
		DefaultMutableTreeNode node = null;
		IBlock block = null;
		CellStyle style = null;
		List<Integer> transfersAtRow = new ArrayList<Integer>();
		/*
		 * First find number of transfers at which row.
		 */
		for (int r = 0; r < n; r++)
		{
			int subRows = countNumberOfTransfers(r, iMatrixModel); // get the
			// number of
			// transfers at
			// row r
			transfersAtRow.add(subRows); // number of sheet rows for the given
			// row
		}
		// rowCounter advances over every sub-row, so sheet row numbers run ahead of matrix row
		// numbers whenever a row has more than one transfer.
		for (int r = 0; r < n; r++)
		{
			int noTransfers = transfersAtRow.get(r);
			for (int subRow = 0; subRow < noTransfers; subRow++)
			{
				row = sheet.createRow(rowCounter++);
				for (int c = 0; c < n; c++)
				{
					cell = row.createCell(c);
					if (r == c)
					{
						// Diagonal cell shows the block itself
						node = (DefaultMutableTreeNode) iMatrixModel
								.getPathAt(r).getLastPathComponent();
						block = (IBlock) node.getUserObject();
						if (block != null)
						{
							style = createCellStyle(block.getColor());
							cell.setCellStyle(style);
							// The block name goes in the middle sub-row. With 3 sub-rows it lands
							// on sub-row 1, and with 4 on sub-row 2; the other sub-rows only carry
							// the fill.
							if (subRow == noTransfers / 2)
							{
								cell.setCellValue(getCellName(block));
							}
						}
						else
						{
							// Root node
							style = createCellStyle(Color.LIGHT_GRAY);
							cell.setCellStyle(style);
						}
					}
					else
					{
						// The subRow-th connection goes in the subRow-th sheet row of this matrix
						// row. Cells past the end of the list stay empty and unstyled.
						Object connections[] = iMatrixModel.getConnectionsAt(r,
								c);
						if ((connections != null)
								&& (subRow < connections.length))
						{
							DefaultMutableTreeNode child = (DefaultMutableTreeNode) connections[subRow];
							block = (IBlock) child.getUserObject();
							cell.setCellValue(getCellName(block));
							style = createCellStyle(block.getColor());
							cell.setCellStyle(style);
						}
					}
				}
			}
		}
		/*
		 * Add bold lines around submodel regions
		 */
		Collection<MatrixRegion> regions = iMatrixModel.getRegions();
		for (MatrixRegion region : regions)
		{
			int startX = region.getStart();
			int endX = startX + region.getSize();
			int startY = 0;
			// For example, with transfer counts [1, 3, 2] and a region starting at 1 with size 2:
			// startY is 1 and endY is 1+3+2 = 6, so the region covers sheet rows 1 to 5.
			for (int x = 0; x < startX; x++)
			{
				startY += transfersAtRow.get(x);
			}
			int endY = startY;
			for (int x = startX; x < endX; x++)
			{
				endY += transfersAtRow.get(x);
			}

			for (int x = startX; x < endX; x++)
			{ // Fill rows
				// applyBorder takes the column before the row. This loop draws the top edge on the
				// region's first sheet row and the bottom edge on its last.
				applyBorder(sheet, x, startY, true, false, false, false);
				applyBorder(sheet, x, endY - 1, false, false, true, false);
			}
			for (int y = startY; y < endY; y++)
			{ // Fill columns
				// Left and right edges are drawn down every sheet row of the region. Corner cells
				// are styled twice, and the clone in applyBorder keeps both borders.
				applyBorder(sheet, startX, y, false, true, false, false);
				applyBorder(sheet, endX - 1, y, false, false, false, true);
			}
		}
	}

	private String getCellName(IBlock block)
	{
		// Prefers the full name. Otherwise underscores in the short name become spaces, so
		// "my_block" is shown as "my block".
		if (block == null)
		{
			return "";
		}
		else
		{
			if (!StringUtil.isEmpty(block.getFullName()))
			{
				return block.getFullName();
			}
			else
			{
				return block.getName().replace('_', ' ');
			}
		}
	}

	private void applyBorder(Sheet sheet, int c, int r, boolean top,
			boolean left, boolean bottom, boolean right)
	{
		// The row and cell are created when missing, so borders can be drawn around empty cells
		// too.
		Row row = sheet.getRow(r);
		if (row == null)
		{
			row = sheet.createRow(r);
		}
		Cell topLeft = row.getCell(c);
		// A new style is created per call so that adding a border never changes the cached color
		// style shared by other cells.
		CellStyle style = workbook.createCellStyle();
		if (topLeft == null)
		{
			topLeft = row.createCell(c);
		}
		if (topLeft.getCellStyle() != null)
		{
			// Copying the cell's current style keeps its fill and any border drawn by an earlier
			// call, such as the top border of a corner cell.
			style.cloneStyleFrom(topLeft.getCellStyle());
		}
		if (top)
		{
			style.setBorderTop(CellStyle.BORDER_MEDIUM);
		}
		if (left)
		{
			style.setBorderLeft(CellStyle.BORDER_MEDIUM);
		}
		if (bottom)
		{
			style.setBorderBottom(CellStyle.BORDER_MEDIUM);
		}
		if (right)
		{
			style.setBorderRight(CellStyle.BORDER_MEDIUM);
		}
		topLeft.setCellStyle(style);
	}

	/**
	 * Fill styles per color, created lazily and shared by every sheet of the current workbook.
	 * Many cells with the same color therefore use one style.
	 */
	private Map<Color, CellStyle> stylesByColor;

	private CellStyle createCellStyle(Color color)
	{
		if (stylesByColor == null)
		{
			stylesByColor = new HashMap<Color, CellStyle>();
		}
		CellStyle style = stylesByColor.get(color);
		if (style == null)
		{
			style = workbook.createCellStyle();
			style.setFillPattern(CellStyle.SOLID_FOREGROUND);
			// An HSSF workbook can only use palette indices, while an XSSF style takes the RGB
			// color directly.
			if (style instanceof HSSFCellStyle)
			{
				HSSFColor myColor = createHSSFColor(color);
				((HSSFCellStyle) style).setFillForegroundColor(myColor
						.getIndex());
			}
			else
			{
				XSSFColor myColor = new XSSFColor(color);
				((XSSFCellStyle) style).setFillForegroundColor(myColor);
			}
			stylesByColor.put(color, style);
		}
		return style;
	}

	private HSSFColor createHSSFColor(Color color)
	{
		HSSFPalette palette = ((HSSFWorkbook) workbook).getCustomPalette();
		// This picks the closest existing palette entry rather than adding a custom color, so
		// different but similar block colors can end up with the same fill.
		return palette.findSimilarColor((byte) color.getRed(), (byte) color
				.getGreen(), (byte) color.getBlue());
	}

	private int countNumberOfTransfers(int r, IMatrixModel matrix)
	{
		// The count starts at 1 so a row without connections still gets one sheet row. For
		// example, connection lists of lengths 2 and 3 in a row give 3.
		int t = 1;
		for (int i = 0; i < matrix.getSize(); i++)
		{
			// The diagonal is skipped because it holds the block itself, not a transfer.
			if (i != r)
			{
				Object node[] = matrix.getConnectionsAt(r, i);
				if (node != null)
				{
					t = Math.max(t, node.length);
				}
			}
		}
		return t;
	}

	/**
	 * Exports the given result list
	 * 
	 * @param project
	 * @param results
	 * @throws Exception
	 */
	public void export(EcolegoProject project, List<OutputReference> results)
			throws Exception
	{
		// A null list returns before the file is opened or written.
		if (results == null)
		{
			return;
		}
		openWorkbook();
		CellStyle headerStyle = ExcelUtil.createHeaderStyle(workbook);
		ResultModel model = project.getSimulationModel().getResultModel();
		for (OutputReference r : results)
		{
			OutputInfo info = model.getOutputInfo(r);
			// Each output reference gets its own sheet, named after the reference.
			Sheet sheet = workbook.createSheet(ExcelUtil.createAllowedSheetName(r
					.getName()));
			Row header = sheet.createRow(0);
			// Indices given by the reference pin the leading dimensions, and only the remaining
			// dimensions get their own columns. For example, a 3-dimensional output with one fixed
			// index gets two index columns, then "Time" if time-dependent, then "Value".
			String[] fixedIndices = r.getIndices() != null ? r.getIndices()
					: ArrayUtil.EMPTY_STRING_ARRAY;
			EntryDataObject<?> edo = project.getDataModel().getFinder()
					.getEntryDataObjectById(info.getId());
			EcolegoIndexList[] lists = edo != null ? DomainUtil
					.getIndexListsForScenario(edo) : null;
			int col = 0;
			for (int i = fixedIndices.length; i < info.getDimension(); i++)
			{
				String headerName = null;
				// Columns are named after the scenario's index lists when there are enough of
				// them, and otherwise as "Index " plus the dimension number.
				if ((lists != null) && (lists.length > i))
				{
					headerName = lists[i].getName();
				}
				else
				{
					headerName = "Index " + i;
				}
				ExcelUtil.createCell(header, col++, headerStyle, headerName);
			}
			if (info.isTimeDependent())
			{
				ExcelUtil.createCell(header, col++, headerStyle, "Time");
			}
			ExcelUtil.createCell(header, col, headerStyle, "Value");
			// Write row data
			SimulationContext ctx = project.getSimulationModel().getContext(
					r.getContextId());
			// An output that does not depend on time is written in a single pass with t = 0 and no
			// time column.
			int nTime = info.isTimeDependent() ? ctx.getNumberOfTimePoints()
					: 1;
			double[] time = info.isTimeDependent() ? ctx.getTime() : null;

			// Get the indices to use
			OutputIndexList[] indexNames = new OutputIndexList[info
					.getDimension()];
			for (int i = 0; i < fixedIndices.length; i++)
			{
				// Each fixed dimension becomes a single-element index list, so the iterator only
				// varies the free dimensions.
				indexNames[i] = new OutputIndexList("", Arrays
						.asList(fixedIndices[i]));
			}
			for (int i = fixedIndices.length; i < info.getDimension(); i++)
			{
				indexNames[i] = info.getIndexNames(i);
			}
			// Select the first of each of them
			String[] first = new String[indexNames.length];
			for (int x = 0; x < first.length; x++)
			{
				first[x] = indexNames[x].get(0);
			}
			OutputInfo.IndexIterator.getPosition(first, info
					.getAllIndexNames());
			// rowNum carries on across time points, so rows are ordered first by time and then by
			// index combination.
			int rowNum = 1;
			for (int t = 0; t < nTime; t++)
			{
				MultiDimensionalDoubleArray data = ctx.getData(info, t, 0);
				OutputInfo.IndexIterator i = new OutputInfo.IndexIterator(
						indexNames);
				double[] array = data.getArray();
				String[] names = null;
				int pos = 0;
				while (i.hasNext())
				{
					Row row = sheet.createRow(rowNum);
					names = i.next();
					int indices[] = info.getIndices(names);
					// The offset maps the combination of index names to a position in the
					// flattened data array for this time point.
					pos = info.getOffset(indices);
					col = 0;
					// Names of the fixed dimensions are skipped because they have no column.
					for (int d = fixedIndices.length; d < names.length; d++)
					{
						ExcelUtil.createCell(row, col++, null, names[d]);
					}
					if (info.isTimeDependent())
					{
						ExcelUtil.createCell(row, col++, null, time[t]);
					}
					ExcelUtil.createCell(row, col++, null, array[pos]);
					rowNum++;
				}
			}
		}
		// The workbook is saved once, after every result sheet has been written.
		saveWorkbook(IProgressSupport.NULL_SUPPORT);
	}
}
