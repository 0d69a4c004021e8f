/*
 * Tree table extended with several behaviours. Column widths can be re-packed automatically after
 * model changes. A right-click on the header opens a menu of column visibility actions. Cell
 * tooltips come through ExtendedToolTipManager and a replaceable generator. Find matches a regex
 * against cell text, and editing stops when columns are moved or resized. The constructor must set
 * the column factory and create the auto-pack listener before any model is installed, because
 * setTreeTableModel attaches that listener and builds columns with the factory. Tooltip text is
 * cached per view cell and rebuilt only when the mouse reaches another cell.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.search.SearchFactory;
import org.jdesktop.swingx.search.TableSearchable;
import org.jdesktop.swingx.table.ColumnFactory;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jdesktop.swingx.treetable.TreeTableModel;

import se.belbezo.ecolego.ui.component.table.IBeanTreeTableModel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;
import se.belbezo.facilialib.gui.component.ITableTooltipGenerator;
import se.belbezo.facilialib.gui.component.table.BelbezoColumnControlButton;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

public class EcolegoTreeTable extends JXTreeTable 
{
    
    /**
     * Checked by AutoPackHandler on each model change. The constructor sets it from the
     * "general.auto-pack" preference, which defaults to true.
     */
    boolean autoPack;    
    /**
     * Moved from the old model to the new one by setTreeTableModel.
     */
    TableModelListener autoPackHandler ;
    
    /**
     * When null, createToolTipText returns null and no tooltip is shown.
     */
    private ITableTooltipGenerator toolTipGenerator;
    
    private JPopupMenu headerMenu;
    
    /**
     * Cached tooltip text and the view cell it belongs to. A value of -1 means no cell.
     */
    String toolTipText;
    int toolTipRow = -1;
    int toolTipCol = -1;
    
    public class ColumnPopupMenuHandler extends MouseAdapter {
        
        public void mouseClicked(MouseEvent e) {
            if(SwingUtilities.isRightMouseButton(e))
            {
                // The menu is refilled on each right-click, so it lists the columns as they are at
                // that moment.
                configureHeaderMenu();
                headerMenu.show(EcolegoTreeTable.this.getTableHeader(),e.getX(),e.getY());
            }
        }
        
    }
    
    private class EcolegoColumnFactory extends ColumnFactory 
    {
       
        public void configureTableColumn(TableModel tableModel,
                TableColumnExt columnExt) {
            super.configureTableColumn(tableModel, columnExt);
            int index = columnExt.getModelIndex();
            // With other models, columns keep whatever visibility the superclass configuration
            // gave them.
            if(getTreeTableModel() instanceof IBeanTreeTableModel) {
                IBeanTreeTableModel beanModel = (IBeanTreeTableModel)getTreeTableModel();
                columnExt.setVisible(beanModel.isVisibleByDefault(index));
            }
        }
        
     
        @Override
        public void packColumn(JXTable table, TableColumnExt columnExt,
                int margin, int max) {
            // Width is the widest of the header and all cell renderer components, plus margins
            
            if (!columnExt.isVisible()) {
                throw new IllegalStateException(
                        "column must be visible to pack");
            }

            // Renderers and getValueAt work in view coordinates, so the model index is converted
            // first.
            int column  = table.convertColumnIndexToView(columnExt.getModelIndex());
            int width = 0;

            TableCellRenderer headerRenderer = getHeaderRenderer(table,
                    columnExt);
            if (headerRenderer != null) {                
                Component comp = headerRenderer.getTableCellRendererComponent(
                        table, columnExt.getHeaderValue(), false, false, 0, column);
                width = comp.getPreferredSize().width;
            }

            TableCellRenderer renderer = getCellRenderer(table, columnExt);
            // Every row is rendered once, so packing costs grow with the row count.
            for (int r = 0; r < getRowCount(table); r++) {
                Component comp = renderer.getTableCellRendererComponent(table,
                        table.getValueAt(r, column), false, false, r, column);
                width = Math.max(width, comp.getPreferredSize().width);
            }

            // A negative margin selects the factory's default margin.
            if (margin < 0) {
                margin = getDefaultPackMargin();
            }
            // The margin is added on both sides. For example, a widest component of 80 with margin
            // 4 gives 88.
            width += 2 * margin;

            // A max of -1 means no cap. Otherwise, for example, 88 with max 50 becomes 50.
            if ((max != -1) && (width > max)) {
                width = max;
            }
            
           
            columnExt.setPreferredWidth(width);
        
        }
        
    }
    
    
    public EcolegoTreeTable()
    {
        // A null model skips setTreeTableModel, so no auto-pack listener is attached until a model
        // is set.
        this((TreeTableModel)null);
    }
    
    public EcolegoTreeTable(TreeTableModel model) {
        super();
        // Must precede setTreeTableModel so the first columns get default visibility from the bean
        // model.
        setColumnFactory(new EcolegoColumnFactory());      
        
        // Must exist before setTreeTableModel, which registers it on the table model.
        autoPackHandler = new AutoPackHandler();
        if(model!=null) {
            setTreeTableModel(model);        
        }
                        
        configureToolTips();
        configureHeaders();
        // Standard JTable client property that ends cell editing when focus leaves the table.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setAutoPack(Resources.getBooleanPreference("general.auto-pack",true));
        setSearchable(new EcolegoTableSearchable(this));
        
        // Moving or resizing a column stops any edit in progress.
        getColumnModel().addColumnModelListener(new EditFinalizer());
        
        JPopupMenu menu = ComponentFactory.createPopupMenu();
        // The body popup offers only the table's "column.packSelected" action.
        menu.add(getActionMap().get("column.packSelected"));
        setComponentPopupMenu(menu);
        
    }
    private void configureHeaders()
    {
        JTableHeader header = getTableHeader();
        headerMenu = new JPopupMenu();
        header.addMouseListener(new ColumnPopupMenuHandler());        
        // Also installed as the header's component popup. configureHeaderMenu fills it on
        // right-click.
        header.setComponentPopupMenu(headerMenu);
    }
    
    private void configureHeaderMenu()
    {
        headerMenu.removeAll();
                
        JComponent button  = getColumnControl();    
        // Only BelbezoColumnControlButton supplies visibility actions; with any other control the
        // menu stays empty.
        if(button instanceof BelbezoColumnControlButton)
        {
            List<? extends Action> actions = ((BelbezoColumnControlButton)button).getColumnVisibilityActions();
            for(Action action : actions)
            {
               headerMenu.add(ComponentFactory.createMenuItem(action));
            }
        }
    }
    
    private void configureToolTips()
    {
        InputMap inputMap = getInputMap(WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED,1234),"fjoff");
        ExtendedToolTipManager.sharedInstance().registerComponent(this);
        // Default tooltips describe a bean for bean models, or the cell value otherwise.
        // setTooltipGenerator replaces this.
        setTooltipGenerator(new DefaultTooltipGenerator());   
    }
    
    
    
    protected JComponent createDefaultColumnControl() {
        return new EcolegoColumnControlButton(this);
    }
    
    
  
    public void setTooltipGenerator(ITableTooltipGenerator tooltipGenerator) {
        this.toolTipGenerator = tooltipGenerator;        
    }

    public void setTreeTableModel(TreeTableModel model) {
        // The listener is detached first so the old model no longer triggers packs.
        if(getModel()!=null) {
            getModel().removeTableModelListener(autoPackHandler);
        }
        
        super.setTreeTableModel(model);
        if(getModel()!=null) {
            getModel().addTableModelListener(autoPackHandler);
        }
    }
    
    public void find()
    {
        
        SearchFactory.getInstance().showFindInput(this,getSearchable());
    }
    
    public boolean isAutoPack() {
        return autoPack;
    }

    public void setAutoPack(boolean autoPack) {
        this.autoPack = autoPack;
    }
    
    
    public class AutoPackHandler implements TableModelListener {
        /**
         * True when no pack is queued. Events arriving while a pack is queued are dropped, so a
         * burst of, say, 50 change events yields one packAll.
         */
        private boolean autoPackedFinished = true;
        public void tableChanged(TableModelEvent  e) {
            if(autoPack && autoPackedFinished) {
                autoPackedFinished = false;
                // Packing is deferred to a later event-dispatch turn, after the model change has
                // been fully delivered. The finally block re-arms the flag even if packAll throws.
                SwingUtilities.invokeLater(new Runnable() {                    
                    public void run() {
                       try {
                           packAll();
                       } finally {                           
                           autoPackedFinished = true;
                       }
                    }                    
                });                
            }
        }
    }

    public JToolTip createToolTip() {
        JToolTip tip = EcolegoToolTip.instance();  
        tip.setComponent(this);
        return tip;
    } 
    
    
    public String getToolTipText(MouseEvent me) {
        checkUpdateTooltipInfo(me.getPoint());
        return toolTipText;
    }
    
    public void packAll() {
        super.packAll();
    }
    
    private void checkUpdateTooltipInfo(Point pos) {
        boolean shouldUpdate = false;
        // rowAtPoint and columnAtPoint return -1 outside the rows or columns.
        int row = rowAtPoint(pos);
        int col = columnAtPoint(pos);
        // Moving within the same cell keeps the cached text.
        if (row != toolTipRow || col != toolTipCol) {
            toolTipRow = row;
            toolTipCol = col;
            shouldUpdate = true;
        }
        
        if (shouldUpdate) {   
           toolTipText = null;
            if( toolTipRow !=-1 &&  toolTipCol!=-1) {
                // The generator receives model indices, so sorting or hidden columns in the view
                // do not shift the looked-up cell.
                int modelRow = convertRowIndexToModel(toolTipRow);
                int modelCol = convertColumnIndexToModel(toolTipCol);
                if(modelRow !=-1  &&  modelCol!=-1) {
                    toolTipText = createToolTipText(modelRow,modelCol);             
                }
            }
        }
    }
    private String createToolTipText(int row, int col) {
        if(toolTipGenerator!=null)     {
            return toolTipGenerator.getTooltipText(row,col);
        }
        return null;      
    }    
    public void scrollTo(int viewIndex) {
        if(viewIndex!=-1) {
            // Column 0 of the view row is used, so only the vertical position matters. -1 is
            // ignored.
            Rectangle cellRect = getCellRect(viewIndex,0,true);
            scrollRectToVisible(cellRect);
        }
    }
    
    // Stretch to the viewport height only while the table is shorter than the viewport
    public boolean getScrollableTracksViewportHeight() {
        Container viewport = getParent();
        if (viewport instanceof JViewport) {
            // For example, a 200-pixel table in a 500-pixel viewport returns true and is stretched
            // to 500. Once the table is taller than the viewport, it returns false and scrolls.
            if(getPreferredSize().height<viewport.getHeight() )                 
                return true;
            else
                return false;
        }
        return false;
    }
    
    private class DefaultTooltipGenerator implements ITableTooltipGenerator{

        public String getTooltipText(int row, int col) {
            String toolTipText = null;
            if(row !=-1) {
                // With a bean model, the tooltip describes the bean behind the row's tree node
                // whatever the column. Otherwise it describes the single cell value.
                if(getTreeTableModel() instanceof IBeanTreeTableModel) {
                    //    Get object.
                    TreePath path = getPathForRow(row);
                    if(path !=null) {
                        Object bean =  ((IBeanTreeTableModel)getTreeTableModel()).getBean(path.getLastPathComponent());
                        if(bean!=null) {
                            toolTipText = ToolTipTextFactory.getToolTip(bean);           
                        }                        
                    }
                } else if(col !=-1) {   
                    // With a non-bean model, a column of -1 or a null cell value gives no tooltip.
                    Object value = getModel().getValueAt(row,col);
                    if (value !=null) {
                        toolTipText = ToolTipTextFactory.getToolTip(value);
                    }
                }
            }
            return toolTipText;   
        }
       
    }
    private class EditFinalizer implements TableColumnModelListener 
    {   
       /**
        * Only margin and move events end editing. Added, removed and selection events are ignored.
        */
       public void columnAdded(TableColumnModelEvent e) {
          
           
       }
       public void columnMarginChanged(ChangeEvent e) {
           // Ends any edit so the editor does not stay at a column's old width or position.
           GUIUtil.stopEditing(EcolegoTreeTable.this);
       }

       public void columnMoved(TableColumnModelEvent e) {
           GUIUtil.stopEditing(EcolegoTreeTable.this);    
       }
       
       public void columnRemoved(TableColumnModelEvent e) {
          
           
       }
       public void columnSelectionChanged(ListSelectionEvent e) {
           
           
       }       
    }
    public class EcolegoTableSearchable extends TableSearchable 
    {
        public EcolegoTableSearchable(JXTable table) {
            super(table);
        }
        
        /**
         * A cell matches when the pattern is found anywhere in its toString. For example, "ab"
         * matches "cabin" because find is used, not a full match. Null values never match.
         */
        protected SearchResult findMatchAt(Pattern pattern, int row, int column) {
            Object value = getValueAt(row, column);
            if(value!=null) {
                String toString = value.toString();
                if(toString!=null) {
                    Matcher matcher = pattern.matcher(value.toString());        
                    if (matcher.find()) {
                        return createSearchResult(matcher, row, column);
                    }  
                }
            }
            return null;      
        }
    }

}
