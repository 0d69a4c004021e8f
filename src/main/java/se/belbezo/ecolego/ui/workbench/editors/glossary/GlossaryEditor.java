/*
 * Edits a glossary through a working copy. readValues clones every item of the given glossary into
 * a new Glossary and hands that same copy to both the item panel and the match panel. storeValues
 * replaces the original's contents with the working copy; when a data model is set, it also stores
 * matches with validation turned off and then persists the glossary. cancel asks for confirmation
 * whenever the working copy reports changes. The inner table model shows one blank trailing row
 * where typing a name creates an item, and the model panel merges imported items into the table by
 * name.
 */
package se.belbezo.ecolego.ui.workbench.editors.glossary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.dialogs.db.glossary.GlossaryModelPanel;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.StringUtil;

public class GlossaryEditor extends AbstractEditor<DataModel, Glossary> {
	private GlossaryItemPanel glossaryP;

	private GlossaryMatchPanel matchP;

	private JTabbedPane tabbedP;

	public GlossaryEditor() {
		setTitle( EcolegoLabels.GLOSSARY_TYPE );
		setSize( 800, 600 );
	}

	/**
	 * Override the cancel method here since we want to ensure the user does not
	 * discard any changes done to the glossary.
	 */
	@Override
	public void cancel() {
		// Ask if the user really wants to quit.
		if( getWorkingCopy().isModified() ) {
			// Returning here keeps the editor open, so super.cancel runs only for an unmodified
			// copy or after the user confirms.
			if( !EcolegoDialogs.confirm( this, EcolegoMessages.getString( "GlossaryEditor.ConfirmCloseWindowMessage" ) ) ) { //$NON-NLS-1$
				return;
			}
		}
		super.cancel();
	}

	@Override
	public JPanel createContent() {
		matchP = new GlossaryMatchPanel();
		glossaryP = new GlossaryItemPanel();
		tabbedP = ComponentFactory.createTabbedPane();
		tabbedP.addTab( EcolegoLabels.GLOSSARY_TYPE, glossaryP.getView() );
		tabbedP.addTab( EcolegoLabels.MATCH, matchP.getView() );

		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( tabbedP );

		return panel;
	}

	@Override
	protected void setTitle( Glossary v ) {
		// The title comes from the singleton glossary's file, not from the argument; with no file
		// the title is just the edit label.
		File file = Glossary.getInstance().getGlossaryFile();
		String title = EcolegoLabels.EDIT;
		if( file != null ) {
			title += " " + IOUtil.removeExtension( file ); //$NON-NLS-1$
		}
		setTitle( title );
	}

	@Override
	public void readValues( DataModel model, Glossary glossary ) {
		setOriginal( glossary );

		// Items are cloned one by one so edits in the panels touch only the copy, and cancelling
		// leaves the original glossary as it was.
		Glossary clone = new Glossary();
		for( GlossaryItem item : glossary ) {
			clone.add( DataObjectFactory.clone( item ) );
		}
		// Called once the copy is filled and before it becomes the working copy that cancel checks
		// through isModified.
		clone.notifyProjectSaved();

		setModel( model );
		setWorkingCopy( clone );

		// Both panels receive the same clone, so items added in one tab are seen by the other.
		glossaryP.readValues( clone );
		matchP.readValues( model, clone );
	}

	@Override
	public boolean storeValues() {
		// The original Glossary object is kept and refilled rather than replaced, so holders of
		// that instance see the new items, which are the working copy's cloned items.
		getOriginal().clear();
		getOriginal().addAll( getWorkingCopy() );

		DataModel dataModel = getModel();
		if( dataModel != null ) {
			try {
				// Validation is off while matches are stored, and the finally block turns it back
				// on even if storing throws. A failure to persist the glossary is reported to the
				// user, and the method returns false.
				dataModel.setValidationEnabled( false );
				matchP.storeValues( dataModel, getOriginal() );
				try {
					Util.getPersistence().storeGlossary();
				}
				catch( IOException e ) {
					e.printStackTrace();
					JOptionPane.showMessageDialog( null, e.getLocalizedMessage(), EcolegoLabels.GLOSSARY_TYPE, JOptionPane.ERROR_MESSAGE );
					// Returning false here still passes through the finally block, so validation
					// is re-enabled on this path as well.
					return false;
				}
			}
			finally {
				dataModel.setValidationEnabled( true );
			}

		}
		return true;
	}

	@Override
	public void disconnect() {
		// Both child panels are released before the base editor disconnects.
		glossaryP.release();
		matchP.release();
		super.disconnect();
	}

	/**
	 * Main method used for testing purposes only.
	 */
	public static void main( String args[] ) throws Exception {
		Initializer.init();

		EcolegoProject p = (EcolegoProject) Workspace.getWorkspace().createProject( "asfd" ); //$NON-NLS-1$

		// The four items are built so that later parameters can match one by full name and symbol,
		// one by name and two through aliases or full name.
		GlossaryItem a = DataObjectFactory.createGlossaryItem( Glossary.getInstance(), "full" ); //$NON-NLS-1$
		a.setFullName( "Fullest Name" ); //$NON-NLS-1$
		a.setSymbol( new DefaultSymbol( "Zymbol" ) ); //$NON-NLS-1$
		Glossary.getInstance().add( a );

		GlossaryItem b = DataObjectFactory.createGlossaryItem( Glossary.getInstance(), "byName" ); //$NON-NLS-1$
		Glossary.getInstance().add( b );

		GlossaryItem c = DataObjectFactory.createGlossaryItem( Glossary.getInstance(), "byAlias" ); //$NON-NLS-1$
		c.addAlias( "zzz" ); //$NON-NLS-1$
		c.addAlias( "anAlias" ); //$NON-NLS-1$
		Glossary.getInstance().add( c );

		GlossaryItem d = DataObjectFactory.createGlossaryItem( Glossary.getInstance(), "byFullName" ); //$NON-NLS-1$
		d.setFullName( EcolegoMessages.getString( "GlossaryEditor.9" ) ); //$NON-NLS-1$
		d.addAlias( "ccc" ); //$NON-NLS-1$
		Glossary.getInstance().add( d );

		EcolegoParameter testA = TestUtil.createParameter( p.getDataModel(), null, "full" ); //$NON-NLS-1$
		testA.setFullName( "Fullest Name" ); //$NON-NLS-1$
		testA.setSymbol( new DefaultSymbol( "Zymbol" ) ); //$NON-NLS-1$

		TestUtil.createParameter( p.getDataModel(), null, "byName" ); //$NON-NLS-1$

		EcolegoParameter testC = TestUtil.createParameter( p.getDataModel(), null, "anAlias" ); //$NON-NLS-1$
		testC.setFullName( "Fullest Name" ); //$NON-NLS-1$
		testC.setSymbol( new DefaultSymbol( "Zymbol" ) ); //$NON-NLS-1$

		EcolegoParameter testD = TestUtil.createParameter( p.getDataModel(), null, "forTheFullest" ); //$NON-NLS-1$
		testD.setFullName( "A full name" ); //$NON-NLS-1$
		testD.setSymbol( new DefaultSymbol( "Zymbol" ) ); //$NON-NLS-1$

		GlossaryEditor editor = new GlossaryEditor();
		// Opens the editor on the singleton glossary filled above, with the throwaway project's
		// data model.
		editor.editValue( p.getDataModel(), Glossary.getInstance() );
	}

	private class GlossaryTableModel extends BeanTableModelAdapter<GlossaryItem> {

		public GlossaryTableModel() {
			super( new GlossaryBeanModel() );
		}

		/**
		 * One row more than there are items: with 3 items, rows 0 to 2 show items and row 3 is the
		 * blank entry row.
		 */
		@Override
		public int getRowCount() {
			// Note, we need one extra for empty table editing...
			return super.getRowCount() + 1;
		}

		/**
		 * Overridden implementation for prettier editing.
		 */
		@Override
		public void setValueAt( Object value, int row, int col ) {
			// Are we in editing mode?
			if( row == getRowCount() - 1 ) {
				// Create a new glossary item.
				add( DataObjectFactory.createGlossaryItem( getWorkingCopy() ) );
			}
			// After an item was added for the blank row, that row index now refers to the new
			// item, so the value is written into it and a fresh blank row follows.
			super.setValueAt( value, row, col );
		}

		@Override
		public Object getValueAt( int row, int col ) {
			// Are we in editing mode?
			if( row == getRowCount() - 1 ) {
				// The blank entry row always shows empty cells.
				return null;
			}
			else {
				return super.getValueAt( row, col );
			}
		}

		@Override
		public void add( int i, GlossaryItem bean ) {
			// Make sure the name isn't already in use
			if( DomainUtil.getByName( bean.getName(), beans ) != null ) {
				// A bean whose name is already in the table is dropped without any message.
				return;
			}
			else {
				super.add( i, bean );
			}
		}

		@Override
		public boolean isCellEditable( int row, int col ) {
			// Rows holding items are editable in every column.
			if( row < getRowCount() - 1 ) {
				return true;
			}
			else {
				// In the blank row only column 0, the name, can be edited, so every new item
				// starts from a name.
				return col == 0;
			}
		}
	}

	private class GlossaryEditorModelPanel extends GlossaryModelPanel {
		@Override
		public void addItems( List<GlossaryItem> asList ) {
			// The cast relies on the table model's beans being a Glossary.
			Glossary glossary = (Glossary) tableModel.getBeans();
			// A TreeSet gives each clashing name once and in sorted order for the message.
			Set<String> names = new TreeSet<String>();
			for( GlossaryItem p : asList ) {
				if( glossary.getByName( p.getName() ) != null ) {
					names.add( p.getName() );
				}
			}
			boolean ok = true;
			// The dialog appears only when at least one imported name already exists; otherwise ok
			// stays true and every item is merged.
			if( names.size() > 0 ) {
				String text = String.format( EcolegoMessages.getString( "GlossaryEditor.AlreadyExistsErrorMessage" ), StringUtil.toString( names ) ); //$NON-NLS-1$
				ok = EcolegoDialogs.showConfirmDialog( getDialog(), EcolegoMessages.getString( "GlossaryEditor.AlreadyExistsTitle" ), text.toString() ); //$NON-NLS-1$
			}
			if( ok ) {
				// Declining the dialog skips every item, including those with new names; on
				// confirming, existing items are updated in place and the rest are added to the
				// table.
				for( GlossaryItem item : asList ) {
					GlossaryItem existing = glossary.getByName( item.getName() );
					if( existing != null ) {
						try {
							existing.update( item );
						}
						catch( PropertyVetoException e ) {
							// A vetoed update is only printed, and the loop goes on with the
							// remaining items.
							e.printStackTrace();
						}
					}
					else {
						tableModel.add( item );
					}
				}
			}
		}
	}

	public class AliasesTableCellEditor extends DefaultCellEditor {
		public AliasesTableCellEditor() {
			super( ComponentFactory.createTextField() );
		}

		@Override
		public Object getCellEditorValue() {
			JTextField textField = (JTextField) getComponent();
			// The typed text is parsed into a list, which matches the List class that
			// GlossaryBeanModel gives the aliases column.
			return StringUtil.parseList( textField.getText() );
		}

		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
			return super.getTableCellEditorComponent( table, value, isSelected, row, column );
		}
	}
}
