/*
 * Swing editor for a lookup-table data object. It shows a value table, an interpolation option, a
 * cyclic flag and a lookup-key choice, plus an index panel that picks one index per dimension and
 * a link panel for the entry at those indices. readValues loads the object into the controls and
 * both sub-panels. When the index selection changes, IndexPanel fires a change event; IndexHandler
 * then passes the selected indices to the table model and link panel and rebuilds the editing-tool
 * view. The option, cyclic and argument listeners write to the edited object as soon as a control
 * changes, and storeValues copies the same three values again. The nested import and export
 * actions move the object's data to and from Excel files through EcolegoDatabaseUtil.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.EntryLink;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.ui.component.TimePointCellEditor.DateCellEditor;
import se.belbezo.ecolego.ui.component.DoubleDateCellRenderer;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.LinkDialog;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.EditingToolContainer;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanelTableModel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.event.ChangeSupport;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.excel.ExcelException;


/**
 * Every cast of editedObject in this class assumes the edited object is a LookupTable.
 */
public class LookupTableValuePanel extends AbstractValuePanel {

   protected static final Object ACTION_IMPORT_LOOKUP_TABLE = "import-lookup-table";
   protected static final Object ACTION_EXPORT_LOOKUP_TABLE = "export-lookup-table";

   @Override
   protected void createActions() {

   }

   /**
    * Lists every LookupTable.Option value and maps to the object's interpolation option.
    */
   protected JComboBox optionCB;
   protected JCheckBox cyclicCB;
   /**
    * Holds one of two OptionArgument values; only LOOKUPKEY_ARGUMENT counts as "use argument as
    * lookup", and any other value is stored as false.
    */
   protected JComboBox argumentCombo;
   /**
    * Per-dimension index selection; its change events drive the table model, the link panel and
    * the editing tool through IndexHandler.
    */
   protected IndexPanel indexP;
   /**
    * Shows and edits the link of the entry at the indices currently chosen in indexP.
    */
   protected LinkPanel linkP;
   protected JPanel optionP;
   /**
    * Backs valueT and receives the LookupTable in readTableData and the selected indices in
    * IndexHandler.
    */
   private LookupTableModel tableModel;
   private JXTable valueT;

   @Override
   public void initTableState() {

   }

   @Override
   public void storeTableState() {

   }

   @Override
   public void readValues( DataModel dataModel, IDataObject dataObject ) {
      super.readValues( dataModel, dataObject );
      optionCB.setSelectedItem( (( LookupTable )editedObject).getOption() );
      cyclicCB.setSelected( (( LookupTable )editedObject).isCyclic() );
      boolean used = (( LookupTable )editedObject).isUseArgumentAsLookup();
      argumentCombo.setSelectedItem( used ? LookupTable.OptionArgument.LOOKUPKEY_ARGUMENT : LookupTable.OptionArgument.LOOKUPKEY_CURRENTTIME );
      linkP.readValues( ( LookupTable )dataObject );
      indexP.readValues( ( LookupTable )dataObject );
      setUpTimeRenderer();
   }

   @Override
   protected void readEditingToolData( DataModel dataModel ) {
      editingToolContainer.setCurrentEditingTool( EditingToolContainer.LOOKUP_TABLE_TOOL );
      if( editedObject == null ) {
         editingToolContainer.readValues( dataModel, editedObject );
      } else {
         editingToolContainer.readValues( dataModel, new InventoryReference( ( IEntryDataObject )editedObject, indexP.getIndices() ) );
      }

   }

   @Override
   public JXTable getTable() {
      return valueT;
   }
   
   @Override
   public IValuePanelTableModel<?> getTableModel() {
      return tableModel;
   }

   @Override
   protected void readTableData() {
      tableModel.setContainer( ( LookupTable )editedObject );
   }

   @Override
   public void storeValues( DataModel dataModel, IDataObject dataObject ) {
      super.storeValues( dataModel, editedObject );

      (( LookupTable )editedObject).setOption( ( LookupTable.Option )optionCB.getSelectedItem() );
      (( LookupTable )editedObject).setCyclic( cyclicCB.isSelected() );
      (( LookupTable )editedObject).setUseArgumentAsLookup( argumentCombo.getSelectedItem() == LookupTable.OptionArgument.LOOKUPKEY_ARGUMENT );
   }

   @Override
   protected void createComponents() {
      super.createComponents();

      tableModel = new LookupTableModel();
      valueT = ComponentFactory.createTable( tableModel );
      valueT.setHorizontalScrollEnabled( false );
      valueT.setSortable(false);

      optionCB = ComponentFactory.createComboBox( LookupTable.Option.values() );
      optionCB.addItemListener( new OptionHandler() );

      cyclicCB = ComponentFactory.createCheckBox();
      cyclicCB.addItemListener( new CyclicHandler() );
      
      argumentCombo = ComponentFactory.createComboBox( LookupTable.OptionArgument.values() );
      argumentCombo.addItemListener( new ArgumentHandler() );

      indexP = new IndexPanel();
      indexP.addChangeListener( new IndexHandler() );

      linkP = new LinkPanel();
      linkP.addChangeListener( new LinkHandler() );

      EcolegoComponentFactory.NumberCellEditor medit = new EcolegoComponentFactory.NumberCellEditor();
      getTable().setDefaultEditor( Number.class, medit );
      medit.setClickCountToStart( 2 );
      
   }

   @Override
   protected JPanel createView() {
      dimensionP = new DimensionPanel( this );
      optionP = buildOptionsPanel();
      JPanel dataP = buildDataPanel();

      FormLayout layout = new FormLayout( "200dlu:grow, 10dlu, pref", "pref, 3dlu, pref,3dlu,0dlu:grow, 3dlu, pref" );
      PanelBuilder builder = new BelbezoPanelBuilder( layout );
      CellConstraints cc = new CellConstraints();

      builder.setDefaultDialogBorder();
      builder.add( dimensionP, cc.xy( 3, 1, "f,t" ) );
      builder.add( optionP, cc.xy( 3, 3, "f,t" ) );
      builder.add( editingToolContainer.getView(), cc.xy( 3, 7, "f,f" ) );
      builder.add( dataP, cc.xywh( 1, 1, 1, 7, "f,f" ) );

      editingToolContainer.addLookupTableTool();

      return builder.getPanel();
   }

   private JPanel buildDataPanel() {
      // Row 4 holds the value table's scroll pane and grows from a minimum of 100dlu, so the index
      // row above and the link row below keep their preferred heights.
      FormLayout layout = new FormLayout( "0dlu:grow", "pref, 3dlu, pref, 100dlu:grow, 3dlu, pref" );
      PanelBuilder builder = new BelbezoPanelBuilder( layout );
      CellConstraints cc = new CellConstraints();

      builder.addSeparator( EcolegoLabels.DATA, cc.xy( 1, 1, "f,t" ) );
      builder.add( indexP.getView(), cc.xy( 1, 3, "f,f" ) );
      builder.add( ComponentFactory.createScrollPane( getTable() ), cc.xy( 1, 4, "fill,fill" ) );
      builder.add( linkP.getView(), cc.xy( 1, 6, "f,f" ) );

      return builder.getPanel();
   }

   protected JPanel buildOptionsPanel() {
      // Three labelled rows (interpolation, cyclic, lookup key) under a separator spanning all
      // five columns; the controls sit in column 3.
      FormLayout layout = new FormLayout( "right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu:grow, max( 40dlu; pref )", "pref, 3dlu, pref,3dlu,pref,4dlu,pref" );
      PanelBuilder builder = new BelbezoPanelBuilder( layout );
      CellConstraints cc = new CellConstraints();
      builder.addSeparator( EcolegoLabels.OPTIONS, cc.xyw( 1, 1, 5 ) );
      builder.addLabel( EcolegoLabels.INTERPOLATION, cc.xy( 1, 3 ) );
      builder.add( optionCB, cc.xy( 3, 3 ) );
      builder.addLabel( EcolegoLabels.CYCLIC, cc.xy( 1, 5 ) );
      builder.add( cyclicCB, cc.xy( 3, 5 ) );
      builder.addLabel( EcolegoLabels.LOOKUP_KEY, cc.xy( 1, 7 ) );
      builder.add( argumentCombo, cc.xy( 3, 7 ) );
      return builder.getPanel();
   }

   @Override
   public boolean shouldAddEditingToolHandler() {
      return false;
   }

   private class OptionHandler implements ItemListener {
      /**
       * A JComboBox fires DESELECTED for the old item and SELECTED for the new one; reacting only
       * to SELECTED writes the option once per change.
       */
      public void itemStateChanged( ItemEvent e ) {
         if( e.getStateChange() == ItemEvent.SELECTED ) {
            LookupTable.Option option = ( LookupTable.Option )optionCB.getSelectedItem();
            (( LookupTable )editedObject).setOption( option );
         }
      }
   }

   private class CyclicHandler implements ItemListener {
      /**
       * Reacts to every item event and reads the box's current state, so the object always gets
       * the value the box shows.
       */
      public void itemStateChanged( ItemEvent e ) {
         final boolean cyclic = cyclicCB.isSelected();
         (( LookupTable )editedObject).setCyclic( cyclic );
      }
   }

   private class ArgumentHandler implements ItemListener {
      /**
       * Runs for both the DESELECTED and SELECTED events, so a change writes the flag and
       * refreshes twice. Both passes read the combo's current item, so the result is the same.
       */
      public void itemStateChanged( ItemEvent e ) {
         final LookupTable.OptionArgument argument = ( LookupTable.OptionArgument )argumentCombo.getSelectedItem();
         (( LookupTable )editedObject).setUseArgumentAsLookup( argument.equals( LookupTable.OptionArgument.LOOKUPKEY_ARGUMENT ) );
         getTableModel().refresh();
         readEditingToolData( dataModel );
      }
   }

   private class IndexHandler implements ChangeListener {
      /**
       * Sends the same index array to the table model and the link panel so both show one entry,
       * then rebuilds the editing tool for that entry.
       */
      public void stateChanged( ChangeEvent e ) {
         tableModel.setIndices( indexP.getIndices() );
         linkP.setIndices( indexP.getIndices() );
         readEditingToolData( dataModel );
      }
   }

   private class LinkHandler implements ChangeListener {
      /**
       * A link change only alters the entry's link data, so the editing tool is the only view
       * rebuilt.
       */
      public void stateChanged( ChangeEvent e ) {
         readEditingToolData( dataModel );
      }
   }

   @SuppressWarnings("serial")
   public static class LinkPanel extends AbstractPanel {
     
      JCheckBox linkedCB;
      JTextField linkL;
      SelectLinkAction selectAction;
      LookupTable table;
      ChangeSupport support = new ChangeSupport( this );
      /**
       * Index tuple that addresses the entry through table.get and table.put; an empty array
       * addresses the entry with no indices.
       */
      private Object[] indices;

      public void addChangeListener( ChangeListener listener ) {
         support.addChangeListener( listener );
      }

      public void removeChangeListener( ChangeListener listener ) {
         support.removeChangeListener( listener );
      }

      /**
       * Calling setIndices with no arguments resets the indices to an empty array, so a newly read
       * table shows its index-less entry until IndexHandler supplies real indices. A null table
       * makes refresh do nothing.
       */
      public void readValues( LookupTable table ) {
         this.table = table;
         setIndices();
      }

      public void setIndices( Object... indices ) {
         this.indices = indices;
         refresh();
      }

      /**
       * A link stored directly on the entry wins and is shown in black. A link found only through
       * PropertyHelper is shown in blue. With neither, the box is cleared. For example, with no
       * entry at the indices and PropertyHelper.isLinked returning true, the box is checked and
       * blue.
       */
      public void refresh() {
         if( table == null ) return;

         ValueContainerEntry entry = table.get( indices );

         boolean implicitLinked = Boolean.TRUE.equals( PropertyHelper.isLinked( table, indices ) );
         boolean directLinked = entry == null ? false : entry.isLinked();

         if( directLinked ) {
            linkedCB.setSelected( true );
            linkedCB.setForeground( java.awt.Color.black );
         } else if( implicitLinked ) {
            linkedCB.setSelected( true );
            linkedCB.setForeground( java.awt.Color.blue );
         } else {
            linkedCB.setSelected( false );
            linkedCB.setForeground( java.awt.Color.black );
         }

         // The text follows the same rule: the entry's own link in black, otherwise the
         // PropertyHelper link in blue only when the entry also counts as implicitly linked,
         // otherwise empty text.
         EntryLink dLink = entry != null ? entry.getLink() : null;
         EntryLink iLink = PropertyHelper.getLink( table, indices );
         if( dLink != null ) {
            linkL.setText( dLink.toString() );
            linkL.setForeground( java.awt.Color.black );
         } else if( implicitLinked && iLink != null ) {
            linkL.setText( iLink.toString() );
            linkL.setForeground( java.awt.Color.blue );
         } else {
            linkL.setText( "" );
            linkL.setForeground( java.awt.Color.black );
         }
      }

      @Override
      protected void createComponents() {
         linkedCB = ComponentFactory.createCheckBox( EcolegoLabels.LINKED );

         // If no entry exists at the current indices, a default entry is created and stored there
         // so the flag has somewhere to live. This listener does not call refresh; it only fires
         // the change event.
         linkedCB.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
               boolean linked = linkedCB.isSelected();
               LookupTableEntry entry = table.get( indices );
               if( entry == null ) {
                  entry = table.createDefaultEntry();
                  table.put( entry, indices );
               }
               entry.setLinked( linked ); 
               support.fireStateChange();
            }
         } );

         selectAction = new SelectLinkAction();

         // Display only: the link text can be changed only through the select action.
         linkL = ComponentFactory.createTextField();
         linkL.setEditable( false );
         linkL.setEnabled( false );
      }

      public JComponent getView() {
         // One row: label, a growing text field, the select button and the linked checkbox.
         FormLayout layout = new FormLayout( "pref, 3dlu, 0dlu:grow, 3dlu, pref, 3dlu, pref", "pref" );
         PanelBuilder builder = new BelbezoPanelBuilder( layout );
         CellConstraints cc = new CellConstraints();

         builder.addLabel( EcolegoLabels.LINK, cc.xy( 1, 1 ) );
         builder.add( linkL, cc.xy( 3, 1, "f,c" ) );
         builder.add( ComponentFactory.createButton( selectAction ), cc.xy( 5, 1 ) );
         builder.add( linkedCB, cc.xy( 7, 1 ) );

         return builder.getPanel();
      }

      /**
       * Opens the shared LinkDialog with the entry's current link. The link is cast to ResultLink
       * in both directions. An entry is created and stored only after the dialog is confirmed, so
       * cancelling leaves the table unchanged.
       */
      public class SelectLinkAction extends AbstractAction {
         public SelectLinkAction() {
            super( EcolegoLabels.dottify( EcolegoLabels.SELECT ) );
         }

         public void actionPerformed( ActionEvent e ) {
            LinkDialog dialog = LinkDialog.getInstance();

            LookupTableEntry entry = table.get( indices );

            EntryLink link = entry == null ? null : entry.getLink();

            dialog.setSelectedLink( (ResultLink)link );
            dialog.showDialog();

            if( dialog.isConfirmed() ) {
               if( entry == null ) {
                  entry =   table.createDefaultEntry();
                  table.put( entry, indices );
               }
               link = dialog.getSelectedLink();
               entry.setLink( (ResultLink)link );
               support.fireStateChange();
               refresh();
            }
         }
      }
   }

   /**
    * Builds one label and combo box per dimension of the entry object inside a single flow panel,
    * and rebuilds itself whenever the object fires "index-lists".
    */
   public static class IndexPanel implements PropertyChangeListener {

      public static final Object DEFAULT = EcolegoLabels.DEFAULT;
      JPanel view, indicesP;
      EntryDataObject<?> edo;
      ChangeSupport support = new ChangeSupport( this );

      public IndexPanel() {
         buildView();
      }

      public void addChangeListener( ChangeListener listener ) {
         support.addChangeListener( listener );
      }

      public void removeChangeListener( ChangeListener listener ) {
         support.removeChangeListener( listener );
      }

      /**
       * The listener is removed from the old object before the reference changes, which avoids
       * leaving a stale listener behind. The fired change lets listeners read the indices, which
       * have just been reset to DEFAULT. Passing null clears the view and leaves no listener
       * attached.
       */
      public void readValues( EntryDataObject<?> edo ) {
         if( this.edo != null ) this.edo.removePropertyChangeListener( "index-lists", this );

         this.edo = edo;

         refresh();
         support.fireStateChange();

         if( this.edo != null ) this.edo.addPropertyChangeListener( "index-lists", this );
      }

      public JPanel getView() {
         return view;
      }

      private void buildView() {
         view = ComponentFactory.createPanel( new FlowLayout( FlowLayout.LEFT, 0, 5 ) );
      }

      /**
       * The view is emptied before the null check, so a null object leaves it empty. Each
       * dimension adds four columns: label, 3dlu gap, combo, 3dlu gap. Dimension i therefore puts
       * its label in column 4i+1 and its combo in column 4i+3; for i = 1 these are columns 5 and
       * 7. Each new combo model selects DEFAULT in its constructor, which fires a state change for
       * each dimension with enabled indices. With zero dimensions the view is hidden.
       */
      public void refresh() {
         view.removeAll();

         if( edo == null ) return;

         StringBuilder dimensions = new StringBuilder();

         FormLayout layout = new FormLayout( "", "pref,3dlu" );
         PanelBuilder builder = new BelbezoPanelBuilder( layout, view );
         CellConstraints cc = new CellConstraints();

         for( int i = 0; i < edo.getDimension(); i++ ) {
            EcolegoIndexList indexList = edo.getIndexList( i );
            IndexListComboBoxModel comboModel = new IndexListComboBoxModel( indexList );
            JComboBox comboBox = ComponentFactory.createComboBox( comboModel );
            builder.appendColumn( "pref" );
            view.add( ComponentFactory.createLabel( indexList.getName() ), cc.xy( i * 4 + 1, 1 ) );
            builder.appendColumn( "3dlu" );
            builder.appendColumn( "pref" );
            view.add( comboBox, cc.xy( i * 4 + 3, 1 ) );
            builder.appendColumn( "3dlu" );

         }
         if( edo.getDimension() == 0 ) {
            view.setVisible( false );
         } else {
            view.setVisible( true );
            view.revalidate();
            view.repaint();
         }

      }

      /**
       * Child 2i+1 is the combo box of dimension i. Combos left at DEFAULT are skipped, so the
       * result can be shorter than the dimension count. For example, two dimensions set to DEFAULT
       * and "B" give the one-element array ["B"].
       */
      public Object[] getIndices() {
         List<Object> indices = new ArrayList<Object>();
         // components alternate between a label and its combo box
         for( int i = 0; i < view.getComponentCount() / 2; i++ ) {
            Object object = ( (JComboBox)view.getComponent( i * 2 + 1 ) ).getSelectedItem();
            if( !DEFAULT.equals( object ) ) indices.add( object );
         }
         return indices.toArray();
      }

      /**
       * Rebuilding resets every combo to DEFAULT. Listeners are reached only through the state
       * changes that the new combo models fire.
       */
      public void propertyChange( PropertyChangeEvent ev ) {
         refresh();
      }

      @SuppressWarnings("serial")
      public class IndexListComboBoxModel extends AbstractListModel implements ComboBoxModel, Serializable {

         List<IIndex> objects;
         Object selectedObject;

         public IndexListComboBoxModel() {
            this( null );
         }

         public IndexListComboBoxModel( IIndexList indexList ) {
            setIndexList( indexList );
         }
                  
         public int getSelectedIndex() {
            return objects.indexOf( selectedObject );
         }


         /**
          * Takes a snapshot of the enabled indices. DEFAULT is selected only when at least one
          * index is enabled; otherwise the selection stays null.
          */
         private void setIndexList( IIndexList indexList ) {
            this.objects = indexList.getEnabled();
            if( objects.size() > 0 ) setSelectedItem( DEFAULT );
         }

         /**
          * Fires only on a real change, comparing with null handled on both sides. Besides the
          * list event, it fires the enclosing IndexPanel's state change, so each user selection
          * reaches IndexHandler.
          */
         public void setSelectedItem( Object anObject ) {
            if(( selectedObject != null && !selectedObject.equals(anObject) )
              || (selectedObject == null && anObject != null)) {
                selectedObject = anObject;
                fireContentsChanged(this, -1, -1);
                support.fireStateChange();
            }
         }

         public Object getSelectedItem() {
            return selectedObject;
         }

         public int getSize() {
            return objects.size() + 1;
         }

         public Object getElementAt( int index ) {
            if( index == 0 ) return DEFAULT;
            return objects.get( index - 1 );
         }

      }
   }

   /**
    * Asks for an Excel file, suggesting the object's name plus ".xls", and updates the object in
    * the parent data model from that file. It then rereads the whole panel. The edit-in-progress
    * flag and the wait cursor are reset in the finally block, so they are restored on any failure.
    * Only ExcelException is reported in a dialog.
    */
   public class ImportLookupTable extends AbstractAction {

      public ImportLookupTable() {
         super( EcolegoLabels.dottify( EcolegoLabels.IMPORT ) );
      }

      public void actionPerformed( ActionEvent e ) {

         if( editedObject != null ) {

            File file = new File( editedObject.getName() + ".xls" );
            file = FileChooserUtil.showOpenFileChooserDialog( EcolegoWorkbench.getFrame(), file, new FileFilter[] { FileChooserUtil.EXCEL_FILTER_EXTENDED } );

            if( file != null ) {

               final List<EntryDataObject<?>> edoAsList = Arrays.asList( editedObject );

               try {
                  (( LookupTableModel )getTableModel()).setEditInProgress(true);
                  getTable().setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
                  EcolegoDatabaseUtil.update( dataModel.getParent(), edoAsList, file );
                  readValues( dataModel, editedObject );
               } catch( ExcelException ee ) {
                  Resources.log( ee.getMessage(), ee );
                  ee.printStackTrace();
                  EcolegoDialogs.showErrorDialog( EcolegoLabels.ERROR, ee.getMessage() );
               } finally {
                  (( LookupTableModel )getTableModel()).setEditInProgress(false);
                  getTable().setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
               }
            }
         }
      }
   }

   /**
    * Asks for a target file named like the object, collects the object's inventory references and
    * exports them with fixed export options and no progress reporting. Any exception is logged and
    * shown as an error dialog.
    */
   public class ExportLookupTable extends AbstractAction {

      public ExportLookupTable() {
         super( EcolegoLabels.dottify( EcolegoLabels.EXPORT ) );
      }

      public void actionPerformed( ActionEvent e ) {

         if( editedObject != null ) {

            File file = new File( editedObject.getName() + ".xls" );
            file = FileChooserUtil.showSaveFileChooserDialog( EcolegoWorkbench.getFrame(), file, new FileFilter[] { FileChooserUtil.EXCEL_FILTER_EXTENDED } );

            if( file != null ) {
               try {
                  final List<EntryDataObject<?>> edoAsList = Arrays.asList( editedObject );
                  List<InventoryReference> nodeEntries = EcolegoDatabaseUtil.getReferences( edoAsList );

                  Map<Object, Object> exportOptions = EcolegoDatabaseUtil.createExportOptions( true, true, false, true, false );

                  EcolegoDatabaseUtil.export( nodeEntries, file, exportOptions, IProgressSupport.NULL_SUPPORT );

               } catch( Exception ee ) {
                  Resources.log( "Failed to export", ee );
                  EcolegoDialogs.showErrorDialog( EcolegoLabels.ERROR, ee.getMessage() );

               }
            }
         }
      }
   }
   
   @Override
   public void release() {
      tableModel.setContainer( null );
      indexP.readValues( null );
      linkP.readValues( null );
      super.release();
   }

   @Override
   public void setEditable( boolean editable ) {
      super.setEditable( editable );
      optionCB.setEnabled( editable );
      cyclicCB.setEnabled( editable );
      argumentCombo.setEnabled( editable );
      linkP.linkedCB.setEnabled( editable );
      linkP.selectAction.setEnabled( editable );
      (( LookupTableModel )getTableModel()).setEditable( editable );
   }
   

   /**
    * optionP exists only after createView has run.
    */
   public void setOptionPanelVisible( boolean visible ) {
      optionP.setVisible( visible );
   }

   /**
    * When the model's date setting is on, column 0 shows and edits time values as dates using the
    * GUI date format. Otherwise it uses the table's default Double renderer and editor. This needs
    * dataModel to be set before it runs.
    */
   private void setUpTimeRenderer() {

      boolean current = dataModel.getSimulationSettings().getSetting( SimulationSettings.SETTING_USE_DATE ).booleanValue();
      if( current ) {
         getTable().getColumn( 0 ).setCellRenderer( new DoubleDateCellRenderer() );
         getTable().getColumn( 0 ).setCellEditor( new DateCellEditor( GUIUtil.getDateFormat() ) );
      } else {
         TableCellRenderer renderer = getTable().getDefaultRenderer( Double.class );
         TableCellEditor editor = getTable().getDefaultEditor( Double.class );
         getTable().getColumn( 0 ).setCellRenderer( renderer );
         getTable().getColumn( 0 ).setCellEditor( editor );
      }
      getTable().repaint();
   }

   /**
    * Stand-alone demo. It fills a fresh data model with materials, scenarios, compartments and the
    * index lists built from them, adds a lookup table, builds the view before reading values into
    * it and shows the panel.
    */
   public static void main( String[] args ) {
      EcolegoDefaults.install();

      DataModel dataModel = new DataModel();
      dataModel.getMaterialModel().add( dataModel.getFactory().createMaterial( "Hej" ) );
      dataModel.getMaterialModel().add( dataModel.getFactory().createMaterial( "Och" ) );
      dataModel.getMaterialModel().add( dataModel.getFactory().createMaterial( "H\u00e5" ) );

      dataModel.getScenarioModel().add( dataModel.getFactory().createScenario( "Scenen" ) );
      dataModel.getScenarioModel().add( dataModel.getFactory().createScenario( "Xenon" ) );
      dataModel.getScenarioModel().add( dataModel.getFactory().createScenario( "Sen" ) );

      dataModel.getBlockModel().add( dataModel.getFactory().createCompartment() );
      dataModel.getBlockModel().add( dataModel.getFactory().createCompartment() );

      dataModel.getSimulationSettings().putSetting( SimulationSettings.SETTING_USE_DATE, false );
      dataModel.getIndexListModel().getAllCompartmentsIndexList();
      dataModel.getIndexListModel().getAllMaterialIndexList();
      dataModel.getIndexListModel().getAllScenariosIndexList();

      LookupTable table = new LookupTable( "Hello", dataModel.getRootSubSystem() );
      Double t1 = (double)( new GregorianCalendar( 2010, Calendar.OCTOBER, 20 ).getTimeInMillis() / 1000 );
      Double t2 = (double)( new GregorianCalendar( 2010, Calendar.NOVEMBER, 13 ).getTimeInMillis() / 1000 );
      Double t3 = (double)( new GregorianCalendar( 2010, Calendar.DECEMBER, 21 ).getTimeInMillis() / 1000 );


      dataModel.getBlockModel().add( table );


      LookupTableValuePanel editor = new LookupTableValuePanel();
      JPanel panel = editor.createView();

      editor.readValues( dataModel, table );

      GUIUtil.showPanel( panel );
   }

}
