/*
 * Edits the correlation pairs of a ParameterCorrelationMatrix in a three-column table (first,
 * second, correlation), with Add and Remove buttons and an on/off toggle. readValues builds the
 * working matrix from the settings and loads the add dialog and table, and storeValues writes the
 * matrix and the enabled flag back under the same "correlation-enabled" key. Every change to the
 * matrix, whether a cell edit, an add or a remove, is followed by checkMatrix, which shows a
 * warning label when a matrix of two or more parameters fails the positive-definite test. The
 * inner table model reads the outer `matrix` field directly, and the enable handler keeps the
 * buttons and table in step with the toggle and the row selection.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.probabilistic;

import Jama.Matrix;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.FormatStringValue;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ParameterCorrelationMatrix;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.OnOffPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.stat.samp.SampUtil;

public class ParameterCorrelationPanel extends JPanel {
	
	/**
	 * Null before readValues and after disconnect, and the table model and both actions read it.
	 */
	ParameterCorrelationMatrix matrix;
	JXTable table;
	
	AddParameterPairDialog addDialog;
	CorrelationTableModel tableModel;
	
	OnOffPanel enableP;
	AbstractButton addB;
	AbstractButton removeB;
	JLabel positiveDefiniteL;
	
	public ParameterCorrelationPanel() {
		createComponents();
		
		buildPanel();
	}

	private void buildPanel() {
		FormLayout layout = new FormLayout(
				"60dlu, 3dlu, 60dlu, 3dlu:grow, right:max(60dlu;pref)", 
				"pref, 3dlu, pref, 3dlu, 100dlu:grow"
		);
		PanelBuilder builder = new BelbezoPanelBuilder( layout, this );
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		
		builder.add( addB, cc.xy( 1, 1 ) );
		builder.add( removeB, cc.xy( 3, 1 ) );
		builder.add( enableP, cc.xy( 5, 1 ) );
		
		// Built visible but shown only while checkMatrix reports a failure.
		positiveDefiniteL = builder.addLabel( 
				EcolegoMessages.getString( "ParameterCorrelationPanel.NotPositiveDefiniteErrorMessage" ),
				cc.xyw( 1, 3, 5 ) );
		
		builder.add( ComponentFactory.createScrollPane( table ), cc.xyw( 1, 5, 5, "f,f" ) );
	}

	private void createComponents() {
		addDialog = new AddParameterPairDialog();
		tableModel = new CorrelationTableModel();
		table = EcolegoComponentFactory.createTable( tableModel );
		// One integer digit, at least one fraction digit and a '.' separator whatever the locale,
		// so -1 renders as "-1.0".
		DecimalFormat format = new DecimalFormat();
		format.setMaximumIntegerDigits( 1 );
		format.setMinimumIntegerDigits( 1 );
		format.setMinimumFractionDigits( 1 );
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator( '.' );
		format.setDecimalFormatSymbols( symbols );
		// This renderer reaches the correlation column because getColumnClass returns Double for
		// it.
		table.setDefaultRenderer( 
				Double.class, 
				new DefaultTableRenderer( new FormatStringValue( format ) ) );
		
		
		enableP = EcolegoComponentFactory.createOnOffPanel( 
				EcolegoLabels.ENABLED, EcolegoLabels.DISABLED );
		addB = ComponentFactory.createButton( new AddAction() );
		removeB = ComponentFactory.createButton( new RemoveAction() );
		
		EnableHandler enableHandler = new EnableHandler();
		enableP.addItemListener( enableHandler );
		table.getSelectionModel().addListSelectionListener( enableHandler );
		// Sets the initial button and table state before any settings are loaded.
		checkEnabled();

	}

	public void readValues( ProbabilisticSettings settings ) {
		// The matrix must be set before tableModel.init, which copies its pairs, and before
		// checkMatrix.
		matrix = new ParameterCorrelationMatrix( settings.getCorrelationMatrix() );

		addDialog.readValues( settings );
		tableModel.init();
		// Changing the toggle fires the item listener, which reruns checkEnabled.
		setCorrelationEnabled( settings.getBoolean( "correlation-enabled" ) );
		
		checkMatrix();
	}
	public void storeValues( ProbabilisticSettings settings ) {
		settings.setCorrelationMatrix( matrix );
		boolean enabled = isCorrelationEnabled();
		settings.putSetting( "correlation-enabled", enabled );
	}
	
	public boolean isCorrelationEnabled() {
		return enableP.isSelected();
	}
	
	public void setCorrelationEnabled( boolean b ) {
		enableP.setSelected( b );
	}
	
	public ParameterCorrelationMatrix getMatrix() {
		return matrix;
	}

	/**
	 * Remove needs both the toggle on and at least one selected row, while Add needs only the
	 * toggle.
	 */
	public void checkEnabled() {
		boolean enabled = enableP.isSelected();
		boolean canRemove = table.getSelectedRowCount() > 0;
		
		table.setEnabled( enabled );
		addB.setEnabled( enabled );
		removeB.setEnabled( enabled & canRemove );
	}
	
	/**
	 * Afterwards readValues must run again before Add, Remove or a cell edit, since they all use
	 * the matrix.
	 */
	public void disconnect() {
		tableModel.release();
		addDialog.release();
		matrix = null;
	}
	
	private void checkMatrix() {
		// A null matrix or one with fewer than two parameters counts as fine. Otherwise its array
		// form is wrapped in a Jama Matrix for SampUtil.isPosDef.
		boolean ok = matrix == null || 
			matrix.getSize() < 2 || 
			SampUtil.isPosDef( new Matrix( matrix.toArray() ) );
		
		positiveDefiniteL.setVisible( ! ok );
	}
	
	private class CorrelationTableModel extends AbstractTableModel {
		
		/**
		 * A list of the matrix's correlated pairs taken at the last init, so row indices stay
		 * valid only until init runs again.
		 */
		List<Pair<InventoryReference>> pairs;
		
		public CorrelationTableModel() {
			// Called while the outer matrix is still null during panel construction, which leaves
			// the table empty until readValues.
			init();
		}
		
		public void init() {
			pairs = new ArrayList<Pair<InventoryReference>>();
			if( matrix != null ) {
				pairs.addAll( matrix.getCorrelatedParameters() );
			}
			fireTableDataChanged();
		}
		
		public void release() {
			pairs.clear();
		}
		
		public ParameterCorrelationMatrix getMatrix() {
			return matrix;
		}

		public Object getValueAt( int row, int col ) {
			Pair<InventoryReference> pair = pairs.get( row );
			switch( col ) {
			case 0 :
				return pair.source;
			case 1 :
				return pair.target;
			default :
				// The correlation is looked up in the matrix on each call, so a cell edit shows up
				// without rebuilding `pairs`.
				return matrix.getCorrelation( pair.source, pair.target );
			}
		}
		
		public int getRowCount() {
			return pairs.size();
		}
		
		public int getColumnCount() {
			return 3;
		}
		
		public String getColumnName( int col ) {
			switch( col ) {
			case 0 :
				return EcolegoLabels.FIRST;
			case 1 :
				return EcolegoLabels.SECOND;
			default :
				return EcolegoLabels.CORRELATION;
			}
		}
		
		public boolean isCellEditable( int row, int col ) {
			// Only the correlation column can be edited, and the parameter columns are fixed.
			return col == 2;
		}
		
		public Class<?> getColumnClass( int col ) {
			switch( col ) {
			case 0 :
			case 1 :
				return InventoryReference.class;
			default :
				return Double.class;
			}
		}
		
		/**
		 * Writes the edit straight into the matrix for the row's pair and then reruns the
		 * definiteness check. The cast relies on the Double column class.
		 */
		public void setValueAt( Object value, int row, int col ) {
			Pair<InventoryReference> pair = pairs.get( row );
			Double d = (Double)value;
			matrix.addCorrelation( d, pair.source, pair.target );
			checkMatrix();
			fireTableCellUpdated( row, col );
		}

		public Pair<InventoryReference> getPair( int row ) {
			return pairs.get( row );
		}
	}

	
	/**
	 * Shades unselected cells on the diagonal, where row equals column, light grey and gives other
	 * unselected cells the table background.
	 */
	public class CorrelationRenderer extends DefaultTableCellRenderer {
		
		private final Color shaded = new Color( 240, 240, 240 );
		
		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus,
				int row, int column) {
			
			super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
			
			// Selected cells keep the highlight set by the superclass call.
			if(!isSelected) {
				if(row == column) {
					// diagonal
					super.setBackground(shaded);
				} else {
					super.setBackground(table.getBackground());
				}
			}
			
			return this;
		}
	}
	
	private class EnableHandler implements ItemListener, ListSelectionListener {

		public void itemStateChanged( ItemEvent e ) {
			checkEnabled();
		}

		public void valueChanged( ListSelectionEvent e ) {
			checkEnabled();
		}
	}
	
	private class AddAction extends AbstractAction {
		public AddAction() {
			super( EcolegoLabels.ADD );
		}
		
		/**
		 * Refreshes the dialog's lists from the current settings and blocks until the dialog
		 * closes. The returned pairs are then merged into the matrix, skipping pairs whose two
		 * ends are the same reference object, and the table is rebuilt.
		 */
		public void actionPerformed( ActionEvent e ) {
			addDialog.readValues();
			addDialog.setVisible( true );
			
			Map<Pair<InventoryReference>, Double> correlations = addDialog.getCorrelations();
			// The map is null only if the dialog has never been confirmed or cancelled, and after
			// a cancel it is empty, so nothing is added.
			if( correlations != null ) {
				for( Pair<InventoryReference> pair : correlations.keySet() ) {
					if( pair.source != pair.target ) {
						matrix.addCorrelation( correlations.get( pair ), pair.source, pair.target );
					}
				}
			}
			tableModel.init();
			checkMatrix();
		}
	}
	
	private class RemoveAction extends AbstractAction {
		public RemoveAction() {
			super( EcolegoLabels.REMOVE );
		}
		
		public void actionPerformed( ActionEvent e ) {
			// View rows are converted to model rows in case the table is sorted. `pairs` is not
			// rebuilt until the loop ends, so each converted index still points at the right pair.
			int[] selectedRows = table.getSelectedRows();
			for( int row : selectedRows ) {
				Pair<InventoryReference> pair = tableModel.getPair( table.convertRowIndexToModel( row ) );
				matrix.removeCorrelation( pair.source, pair.target );
			}
			
			tableModel.init();
			checkMatrix();
		}
	}
	
	/**
	 * Demo launcher that shows the panel for a new project's probabilistic settings.
	 */
	public static void main( String[] args ) {
		ParameterCorrelationPanel panel = new ParameterCorrelationPanel();
		EcolegoProject project = new EcolegoProject( "dsafjkl" );
		panel.readValues( project.getDataModel().getProbabilisticSettings() );
		GUIUtil.showPanel( panel );
	}
}
