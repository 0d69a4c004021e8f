package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.info.InformationPane;
import se.belbezo.ecolego.util.M;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

public class AboutDialog extends JDialog {
    /**
     * Shared instance created on the first showDialog call and reused afterwards, so
     * createContentPane runs only once per run.
     */
    private static AboutDialog dialog;

    private JLabel versionL;
    private JLabel dateL;
    private JLabel serialL;
    private JLabel licenseL;
    private JEditorPane changeLogPane;

	private AboutDialog() {
		
        // The third argument makes the dialog modal, so setVisible(true) in showDialog blocks
        // until the window is closed.
        super(Workbench.getFrame(), EcolegoLabels.ABOUT, true);
        setContentPane(createContentPane());
        setSize(new Dimension(400, 300));
        setLocationRelativeTo(null);

	}

	
    public  JPanel createContentPane() {
		// Odd rows hold content and even rows are 3dlu gaps; row 11 is the only growing row, so
		// extra height goes to the change log pane placed there.
		FormLayout layout = new FormLayout("pref, 3dlu, 200dlu:grow",
        "pref,3dlu,pref,3dlu, pref,3dlu,pref,3dlu,pref,3dlu,pref:grow,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        
        JLabel logoL = EcolegoComponentFactory.createLabel( Resources.getImageIcon("se/belbezo/ecolego/resources/images/Icon.png"));
        versionL  = EcolegoComponentFactory.createLabel("");
        versionL.setFont(versionL.getFont().deriveFont(16f));
        dateL = EcolegoComponentFactory.createLabel("");
        dateL.setFont(dateL.getFont().deriveFont(Font.ITALIC));
        versionL.setText(EcolegoLabels.ECOLEGO+" "+System.getProperty("build.version"));
        dateL.setText(System.getProperty("buildDate"));
        
        serialL = EcolegoComponentFactory.createLabel("");
        licenseL = EcolegoComponentFactory.createLabel("");

		JLabel acknowledgeTitle = EcolegoComponentFactory.createLabel(EcolegoMessages.getString("AboutDialog.AcknowledgementsLabel"), SwingConstants.LEFT);
		acknowledgeTitle.setFont(acknowledgeTitle.getFont().deriveFont(Font.BOLD));
		JLabel acknowledge1 = EcolegoComponentFactory.createLabel(EcolegoMessages.getString("AboutDialog.SSMLabel"), SwingConstants.LEFT);
		JLabel acknowledge2 = EcolegoComponentFactory.createLabel(EcolegoMessages.getString("AboutDialog.NRPALabel"), SwingConstants.LEFT);
		JLabel copyright = EcolegoComponentFactory.createLabel(EcolegoLabels.COPYRIGHT, SwingConstants.RIGHT);
		
		changeLogPane = InformationPane.createInfoPane();
		JScrollPane scrollP = ComponentFactory.createScrollPane(changeLogPane);
		scrollP.setPreferredSize(new Dimension(200, 50));
		
		CellConstraints cc = new CellConstraints();
		// The logo spans rows 1 to 3, alongside the version and date labels and the gap between
		// them.
		builder.add(logoL, cc.xywh(1, 1, 1, 3, "f,t"));
		builder.add(versionL, cc.xy(3, 1, "l,t"));
		builder.add(dateL, cc.xy(3, 3));
		builder.add(serialL, cc.xy(3, 5));
		builder.add(licenseL, cc.xy(3, 7));
		builder.addSeparator("Change log", cc.xyw(1,9,3, "f,f"));
		builder.add(scrollP,cc.xyw(1,11,3, "f,f"));

		//Acknowledgements
		builder.addSeparator(acknowledgeTitle.getText(), cc.xyw(1, 13,3, "f,f"));
		builder.add(acknowledge1, cc.xyw(1, 15,3));
		builder.add(acknowledge2, cc.xyw(1, 17,3));
		builder.add(copyright, cc.xyw(1, 19,3, "r,f"));
        
		return builder.getPanel();
    }

    public static void showDialog() {
        if (dialog == null) {
			dialog = new AboutDialog();
		}
        dialog.setTitle(EcolegoLabels.ABOUT);
        // Values are re-read on every showing, so a serial stored since the last showing is
        // reflected.
        dialog.readValues();
        dialog.setVisible(true);
    }
    
    /**
     * Shows the serial number, the license and the change log
     */
    private void readValues() {
    	// Without a stored serial the label is cleared rather than left showing an earlier value.
    	String serial = Resources.getStringPreference("serial", null);
    	if (serial!=null){
    		serialL.setText(serial);
    	} else {
    		serialL.setText("");
    	}
    	// The serial, possibly null, is passed on as is; a non-null result is shown by its text,
    	// otherwise the evaluation label is shown.
    	M.LO o = M.parse(serial);
    	if (o!=null){
    		licenseL.setText(o.toString());
    	} else {
    		licenseL.setText(EcolegoMessages.getString("AboutDialog.EvaluationLabel"));
    	}
    	try {
			String file = Resources.getStringPreference("update.changelog");
			// The preference names a classpath resource; on an IOException the stack trace is
			// printed and the pane keeps whatever text it had before.
			String changes =IOUtil.readText(getClass().getClassLoader().getResourceAsStream(file));
			changeLogPane.setText(changes);
			// Moving the caret to the start scrolls the pane back to the top of the log.
			changeLogPane.setCaretPosition(0);
		} catch (IOException e) {
			e.printStackTrace();
		}	
    }

    /**
     * Relies on showDialog having run first, since only showDialog creates the shared instance.
     */
    public static void hideDialog () {
    	dialog.setVisible(false);
    }
    
    public static void main(String[] args)  throws Exception  {
    	Initializer.init();
    	showDialog() ;
    }


	
}
