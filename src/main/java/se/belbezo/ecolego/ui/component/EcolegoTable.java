/*
 * Adapts the shared BelbezoTable for Ecolego. It supplies its own column control button and
 * tooltip component, builds cell tooltips from ToolTipTextFactory, and converts edited text into
 * typed cell values. A popup action exports the table to a temporary Excel workbook and opens it
 * with the desktop's default handler.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.table.TableModel;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.facilialib.db.ExportException;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ITableTooltipGenerator;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class EcolegoTable extends BelbezoTable {
	
	public static final String ACTION_VIEW_IN_EXCEL = "view-in-excel";
	
	
	public EcolegoTable() {
		this(null);
	}

	public EcolegoTable(TableModel dataModel) {
		super(dataModel);
		getActionMap().put(ACTION_VIEW_IN_EXCEL, new ViewTableAction());
	
		// getComponentPopupMenu() must already return a menu here, otherwise the constructor
		// throws NullPointerException.
		getComponentPopupMenu().add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_VIEW_IN_EXCEL)));
	}
	
	protected JComponent createDefaultColumnControl() {
		return new EcolegoColumnControlButton(this);
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = EcolegoToolTip.instance();
			tip.setComponent(this);
		return tip;
	}
	
	/**
	 * Cells whose model value is null get no tooltip.
	 */
	protected ITableTooltipGenerator createDefaultTooltipGenerator() {
		return new DefaultTooltipGenerator();
	}
	
	private class DefaultTooltipGenerator implements ITableTooltipGenerator {
		
		@Override
		public String getTooltipText(int row, int col) {
			String toolTipText = null;
			if (row != -1 && col != -1) {
				Object value = getModel().getValueAt(row,col);
				if (value != null) toolTipText = ToolTipTextFactory.getToolTip(value);			
			}
			return toolTipText;
			
		}
	}


	/**
	 * Returns null for an unrecognized target class or an unparsable number; only
	 * NumberFormatException is caught, so other exceptions from the Equation or PDF constructors
	 * reach the caller.
	 */
	protected Object convert(String text, TableModel dataModel, int row, int col) {
		Class<?> c = null;
		// This model can hold a different class per cell, so its per-cell type takes precedence
		// over the column class.
		if (dataModel instanceof MultiDimensionalValueContainerEntryModel) {
			c = ((MultiDimensionalValueContainerEntryModel)dataModel).getClass(row, col);
		}
		else {
			c = dataModel.getColumnClass(col);
		}
		try {
			if (c == String.class) {
				return text;
			}
			if (c == Double.class) {
				// Accepts a decimal comma: "1,5" becomes 1.5. Integer parsing does no such
				// replacement, so "1,5" in an Integer cell returns null.
				text = text.replace(',','.');
				return new Double(text);
			}
			if (c == Integer.class) {
				return new Integer(text);
			}
			if (c == Equation.class) {
				return new Equation(text);
			}
			if (c == PDF.class) {
				return new PDF(text);
			}
			if (c == Object.class) {
				return (Object)text;
			}
			return null;
		}
		catch(NumberFormatException e) {
			return null;
		}
	}


	public class ViewTableAction extends AbstractAction {

		public ViewTableAction() {
			ActionRepository.decorate(this,"ViewTableAction");

		}
		@Override
		public void actionPerformed(ActionEvent e) {
		   try {
			   // Each run writes a new temporary .xlsx file, which Desktop.browse then opens
			   // through its file URI.
			   File file = Resources.createTempFile("Table",".xlsx");
			   ExcelExportUtil exporter = new ExcelExportUtil("Table", file);
			   exporter.export(EcolegoTable.this, null);
			   Desktop.getDesktop().browse(file.toURI());
		   } catch (IOException ee) {
			   // Failures are only logged and printed; no message is shown to the user.
			   Resources.log("Failed exporting to file",ee);
			   ee.printStackTrace();
		   } catch (ExportException ee) {
			   Resources.log("Failed exporting to file",ee);
			   ee.printStackTrace();
		   }
		}
		
	}
}
