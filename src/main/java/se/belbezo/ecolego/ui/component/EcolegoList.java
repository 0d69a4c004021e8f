/*
 * Extends the SwingX list with two features. It sorts ascending by the text the renderer displays,
 * compared with a locale-aware Collator. It also shows per-row tooltips built by a pluggable
 * generator. ExtendedToolTipManager asks for text through the no-argument getToolTipText, which
 * uses the pointer position recorded by the mouse-motion listener. The text is cached until the
 * pointer reaches another row. setSorted switches sorting on or off; it rebuilds the row sorter
 * and reinstalls the comparator.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Comparator;

import javax.swing.DefaultListModel;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.ToolTipManager;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.sort.SortController;

import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;

public class EcolegoList extends JXList {

	/** Used for tooltip location */
	protected Point mousePos;
	
	private IListTooltipGenerator tooltipGenerator;
	// Tool tip cache
	String toolTipText;
	/**
	 * -1 means no row; the cached text is rebuilt only when locationToIndex reports a different
	 * row.
	 */
	int toolTipRow = -1;


	
	public EcolegoList() {
		this(new DefaultListModel());
	}

	public EcolegoList(ListModel dataModel) {
		super(dataModel);
		configureToolTips();
	}
	
	@Override
	public void setCellRenderer(ListCellRenderer cellRenderer) {
		super.setCellRenderer(cellRenderer);
		updateComparator();		
	}

	/**
	 * Installs the collator comparator only when the list is sortable and uses a
	 * DefaultListRenderer; a sortable list with another renderer keeps whatever comparator it had.
	 * Under Collator ordering "apple" sorts before "Banana", whereas String.compareTo would put
	 * the capital first.
	 */
	private void updateComparator() {
		if (isSortable()) {
			if (getCellRenderer() instanceof DefaultListRenderer) {										
				// The renderer is fetched on each comparison, so sorting uses the strings
				// currently displayed.
				setComparator((first,second) -> {
					DefaultListRenderer r  = (DefaultListRenderer)getCellRenderer();
					String aString = r.getString(first);
					String bString = r.getString(second);
					return Collator.getInstance().compare(aString,bString);
				});
			}
					
		} else {
			setComparator(null);				
		}
	}
	
	public IListTooltipGenerator getTooltipGenerator() {
		return tooltipGenerator;
	}

	public void setTooltipGenerator(IListTooltipGenerator tooltipGenerator) {
		this.tooltipGenerator = tooltipGenerator;
	}

	/**
	 * The text argument is ignored; tooltip text only comes from the generator.
	 */
	@Override
	public void setToolTipText(String text) {
		// The calling ToolTipManager might first enable the tip for this component. Then the first
		// tooltip will always be "text"...
		ToolTipManager.sharedInstance().unregisterComponent(this);
	}	
	
	 @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected RowSorter<? extends ListModel> createDefaultRowSorter() {
		 
		 RowSorter<? extends ListModel> oldSorter = getRowSorter();
		 Comparator<?> comparator = null;
		 // A list has one column, index 0; its comparator is carried over so that replacing the
		 // sorter, as setAutoCreateRowSorter does, keeps the collator ordering and ascending
		 // order.
		 if(oldSorter != null && oldSorter instanceof SortController) {
			 comparator = ((SortController)oldSorter).getComparator(0);
		 }
		 RowSorter<? extends ListModel>  newSorter= super.createDefaultRowSorter();
		 if(newSorter != null && newSorter instanceof SortController && comparator != null) {
			 ((SortController)newSorter).setComparator(0, comparator);
			 ((SortController)newSorter).setSortOrder(0,SortOrder.ASCENDING);
		 }
		 
		return newSorter;
	}	
	 
	private void configureToolTips() {
		ExtendedToolTipManager.sharedInstance().registerComponent(this);
		setTooltipGenerator(new DefaultTooltipGenerator());

		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				mousePos = e.getPoint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				mousePos = e.getPoint();
			}
		});
	}
	
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = EcolegoToolTip.instance();
			tip.setComponent(this);		

		return tip;
	}
	
	@Override
	public String getToolTipText(MouseEvent me) {
		checkUpdateTooltipInfo(me.getPoint());
		return toolTipText;
	}
	
	@Override
	public String getToolTipText() {
		// Used for ExtendedToolTipManager
		if (mousePos != null) {
			checkUpdateTooltipInfo(mousePos);
			return toolTipText;
		}
		return null;
	}
	

	private void checkUpdateTooltipInfo(Point pos) {
		boolean shouldUpdate = false;
		int row = locationToIndex(pos);
		// Example: moving within row 3 keeps the cached text, moving to row 4 rebuilds it, and -1
		// from an empty list clears it to null.
		if (row != toolTipRow) {
			toolTipRow = row;
			shouldUpdate = true;	
		}
		
		if (shouldUpdate) {
			toolTipText = null;
			if (toolTipRow != -1 ) {
				// A null generator yields null text.
				toolTipText = createToolTipText(row);
			}
		}
	}
	
	private String createToolTipText(int row) { 
		if (tooltipGenerator != null) {
			return tooltipGenerator.getTooltipText(row);
		}
		return null;
	}
	
	private class DefaultTooltipGenerator implements IListTooltipGenerator {
		
		@Override
		public String getTooltipText(int row) {
			if (row != -1) {
				Object value = getElementAt(row);
				// Writes the outer toolTipText field directly; since checkUpdateTooltipInfo clears
				// it first, a null element yields null.
				if (value != null) toolTipText = ToolTipTextFactory.getToolTip(value);			
			}
			return toolTipText;
			
		}
	}

	/**
	 * Notice: Only use if the list is using swing default renderers (DefaultListCellRenderers)<br>
	 * Set Sorted.<br>
	 * <p> 
	 * Also create a new default sorter and apply to the list.<br>
	 * 
	 * @param b
	 */
	public void setSorted(boolean b) {
			// Sortability is set before updateComparator so the comparator is installed or cleared
			// to match, and setAutoCreateRowSorter(true) first builds a fresh sorter through
			// createDefaultRowSorter.
			setSortable(b);
			setAutoCreateRowSorter(true);
			updateComparator();			
			setSortsOnUpdates(b);
			if (b) {
				setSortOrder(SortOrder.ASCENDING);
			}
			else {
				setSortOrder(SortOrder.UNSORTED);
			}
	}
	

	
}
