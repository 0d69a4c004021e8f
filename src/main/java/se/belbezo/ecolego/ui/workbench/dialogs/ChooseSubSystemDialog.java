/*
 * Shows a modal dialog that lets the user pick one subsystem from a data model's full subsystem
 * hierarchy. showDialog creates one shared instance on the workbench frame the first time and
 * refills its combo box model on every call. It then blocks on setVisible until confirm or cancel
 * hides the dialog, and returns the combo box selection. Cancel sets that selection to null first.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.ConfirmableWindowListener;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ChooseSubSystemDialog extends JDialog implements IConfirmable {

	/**
	 * Created on first use and reused afterwards; showDialog resets its title and entries on each
	 * call.
	 */
	private static ChooseSubSystemDialog instance;
	
	JComboBox subSystemCB;
	DefaultComboBoxModel subSystemModel;
	
	
	
	public ChooseSubSystemDialog(JFrame frame) {
		super(frame,true);
		addWindowListener(new ConfirmableWindowListener(this));
		// Must run before buildPanel, which adds subSystemCB to the panel; in the other order the
		// combo box would still be null.
		createComponents();
        setContentPane(buildPanel());
        pack();
        // Passing null centres the dialog on the screen rather than on the frame.
        setLocationRelativeTo(null);
	}

	
	
    private Container buildPanel() {
        // One column at least 120dlu wide; rows hold the separator, the combo box and the confirm
        // panel, with 3dlu gaps between them.
        FormLayout layout = new FormLayout("max(120dlu;pref)",
                "pref, 3dlu, pref, 3dlu, pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.setDefaultDialogBorder();

        builder.addSeparator(
        		EcolegoMessages.getString("ChooseSubSystemDialog.ChooseSubSystemSeparator"),
                cc.xy(1, 1));
        
        
        builder.add(subSystemCB, cc.xy(1, 3));
        
        builder.add(new ConfirmPanel(this), cc.xy(1, 5));


        return builder.getPanel();
    }

	
    private void createComponents() {
    	subSystemModel = new DefaultComboBoxModel();
    	subSystemCB = ComponentFactory.createComboBox(subSystemModel);
    }
    
	
    public static ISubSystem showDialog(String title,DataModel dataModel) {
    	if(instance == null) {
    		instance = new ChooseSubSystemDialog(Workbench.getFrame());	
    	}
    	instance.setTitle(title);
    	// Cleared first so subsystems from an earlier call do not remain. Once emptied, the model
    	// selects the first element added, so confirming without a change returns the first
    	// subsystem.
    	instance.subSystemModel.removeAllElements();
    	for(ISubSystem s : dataModel.getFinder().getFullSubSystemHierarchy()) {
    		instance.subSystemModel.addElement(s);
    	}
    	// The dialog is modal, so this call blocks until confirm or cancel hides it. Closing the
    	// window cancels.
    	instance.setVisible(true);
    	
    	// Null after cancel, or when the hierarchy was empty.
    	return (ISubSystem) instance.subSystemCB.getSelectedItem();
    }
    
    
    
	/* (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.IConfirmable#cancel()
	 */
	public void cancel() {
		// Clearing the selection is what makes showDialog return null for a cancel.
		subSystemCB.setSelectedItem(null);
		setVisible(false);
	}

	/* (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.IConfirmable#confirm()
	 */
	public void confirm() {
		// Leaves the selection as it is, so showDialog returns it.
		setVisible(false);
	}
	
	
	
	/**
	 * For test use only.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		
		ChooseSubSystemDialog d = new ChooseSubSystemDialog(null);
		d.setVisible(true);
	}

}
