/*
 * Shows a modal dialog where the user picks parameters in two lists, which hold the same entries,
 * and enters one correlation value, then reads back the chosen pairs. readValues(settings) must
 * run first, because it fills both lists from the settings' selected parameters. The inner
 * validation handler listens to both lists and to the field's "validity" property, recomputes
 * `valid` and fires the dialog's own "validity" event, which enables or disables the ConfirmPanel.
 * After the blocking setVisible(true) returns, getCorrelations holds the pairs from confirm, or an
 * empty map after cancel.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.probabilistic;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXList;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.common.SymmetricPair;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class AddParameterPairDialog extends JDialog implements IConfirmable {
	DefaultListModel firstModel;
	JXList firstL;

	DefaultListModel secondModel;
	JXList secondL;

	BoundedDoubleTextField correlationTF;
	
	ConfirmPanel confirmP;
	
	/**
	 * Null until the first confirm or cancel, and then replaced by a new map on each of them, so
	 * callers never see entries from an earlier opening.
	 */
	Map<Pair<InventoryReference>, Double> correlations;
	/**
	 * Keeps the previous validity so checkIsOk can pass old and new values to firePropertyChange,
	 * which sends no event when they are equal.
	 */
	boolean valid;
	private ProbabilisticSettings settings;
	
	public AddParameterPairDialog() {
		// The dialog is modal with the workbench frame as owner, so setVisible(true) blocks the
		// caller until confirm or cancel hides it.
		super(Workbench.getFrame(), true);
		setTitle( EcolegoMessages.getString("AddParameterPairDialog.Title") );
		
		createComponents();
		
		setContentPane( buildPanel() );
		pack();
		setLocationRelativeTo( null );
	}

	private void createComponents() {
		ValidationHandler validationHandler = new ValidationHandler();
		
		firstModel = new DefaultListModel();
		firstL = ComponentFactory.createList( firstModel );
		firstL.addListSelectionListener( validationHandler );
		secondModel = new DefaultListModel();
		secondL = ComponentFactory.createList( secondModel );
		secondL.addListSelectionListener( validationHandler );

		// Only values from -1 to 1 are accepted, and changes to the field's "validity" property
		// rerun the validation check.
		correlationTF = ComponentFactory.createBoundedDoubleTextField( -1, 1 );
		correlationTF.addPropertyChangeListener( "validity", validationHandler );
		
		confirmP = new ConfirmPanel( this );
		// The confirm button starts disabled and only follows the dialog's own "validity" events
		// after that.
		confirmP.setValid( false );
		addPropertyChangeListener( "validity", confirmP );
	}

	private JPanel buildPanel() {
		FormLayout layout = new FormLayout(
				"right:max(20dlu;pref), 3dlu, 100dlu:grow, 3dlu,"
				+ "right:max(20dlu;pref), 3dlu, 100dlu:grow, 3dlu,"
				+ "right:max(30dlu;pref), 3dlu, 40dlu",
				"300dlu:grow, 3dlu, pref"
		);
		
		PanelBuilder builder = new BelbezoPanelBuilder( layout );
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		
		builder.addLabel( EcolegoLabels.FIRST, cc.xy( 1, 1, "r,t" ) );
		builder.add( ComponentFactory.createScrollPane( firstL ), 
				cc.xy( 3, 1, "f,f" ) );

		
		builder.addLabel( EcolegoLabels.SECOND, cc.xy( 5, 1, "r,t" ) );
		builder.add( ComponentFactory.createScrollPane( secondL ), cc.xy( 7, 1, "f,f" ) );

		builder.addLabel( EcolegoLabels.CORRELATION, cc.xy( 9, 1, "r,t" ) );
		builder.add( correlationTF, cc.xy( 11, 1, "f,t" ) );
		builder.add( confirmP, cc.xyw( 1, 3, 11 ) );
		return builder.getPanel();
	}
	
	public void readValues( ProbabilisticSettings settings ) {
		// A null argument clears the stored settings without touching the lists.
		this.settings = settings;
		if( settings != null ) {
			readValues();
		}
	}
	
	/**
	 * Needs non-null stored settings, because the null is not checked here. Fresh models replace
	 * the old ones, which also drops any earlier selection.
	 */
	public void readValues() {
		firstModel = new DefaultListModel();
		GUIUtil.copyInto( firstModel, settings.getSelectedParameters() );
		firstL.setModel( firstModel );

		secondModel = new DefaultListModel();
		GUIUtil.copyInto( secondModel, settings.getSelectedParameters() );
		secondL.setModel( secondModel );
	}
	
	/**
	 * After this call the no-arg readValues cannot be used until readValues(settings) stores
	 * settings again.
	 */
	public void release() {
		settings = null;
		firstModel.removeAllElements();
		secondModel.removeAllElements();
	}
	
	public Map<Pair<InventoryReference>, Double> getCorrelations() {
		return correlations;
	}

	public void cancel() {
		// An empty map rather than null, so a caller that merges the result adds nothing.
		correlations = new HashMap<Pair<InventoryReference>, Double>();
		setVisible( false );
	}
	
	public void confirm() {
		// Every first item is paired with every second item at the same value, e.g. A and B
		// against C at 0.5 give {A,C}=0.5 and {B,C}=0.5. The same parameter can end up on both
		// sides of a pair when it is selected in both lists.
		correlations = new HashMap<Pair<InventoryReference>, Double>();
		// Unboxed here, which relies on checkIsOk having required a non-null value before confirm
		// was enabled.
		double correlation = correlationTF.getValue();
		for( Object f : firstL.getSelectedValues() ) {
			for( Object s : secondL.getSelectedValues() ) {
				correlations.put( 
						new SymmetricPair<InventoryReference>( 
								(InventoryReference)f, (InventoryReference)s ),
						correlation );
			}
		}
		setVisible( false );
	}

	private class ValidationHandler implements 
		PropertyChangeListener, ListSelectionListener {

		public void propertyChange( PropertyChangeEvent evt ) {
			checkIsOk();
		}
		
		public void valueChanged( ListSelectionEvent e ) {
			checkIsOk();
		}
		
		private void checkIsOk() {
			boolean wasValid = valid;
			// A lead index of -1 means nothing is selected. Because both lists hold the same items
			// in the same order, equal lead indices mean the same parameter, e.g. index 2 in both
			// lists is rejected.
			valid = firstL.getSelectedIndex() != -1 &&
				secondL.getSelectedIndex() != -1 &&
				correlationTF.getValue() != null &&
				firstL.getSelectedIndex() != secondL.getSelectedIndex() ;
			
			// Fired on the enclosing dialog, where the ConfirmPanel registered as listener.
			firePropertyChange( "validity", wasValid, valid );
		}
	}
	
	/**
	 * Demo launcher: loads a new project's probabilistic settings, shows the dialog and prints the
	 * result.
	 */
	public static void main( String[] args ) {
		AddParameterPairDialog dialog = new AddParameterPairDialog();
		EcolegoProject project = new EcolegoProject( "dsafjkl" );
		dialog.readValues( project.getDataModel().getProbabilisticSettings() );
		dialog.setVisible( true );
		System.out.println( dialog.getCorrelations() );
	}
}
