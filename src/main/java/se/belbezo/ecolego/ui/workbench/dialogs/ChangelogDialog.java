package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;

import javax.swing.ImageIcon;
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
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

public class ChangelogDialog extends AbstractDialog {
    
    private JLabel versionL;
    private JEditorPane changeLogPane;
    private JLabel dateL;
    
    private ChangelogDialog() {
        // The second argument makes the dialog modal.
        super(Workbench.getFrame(), true);
        getDialog().setTitle( String.format( EcolegoMessages.getString( "AboutDialog.UpdatedMessage"), Resources.getApplicationName()) );
        getDialog().setSize(500, 400);
    }

	
	@Override
	public JPanel createView() {
		FormLayout layout = new FormLayout("pref, 3dlu, 200dlu:grow",
                "pref,3dlu,32dlu,3dlu, pref,3dlu,pref:grow,3dlu,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        // If no logo image can be loaded, an empty label takes its place.
        String logoPath = Resources.getStringPreference( "report.logo");
        Image logoImage = Resources.getImage( logoPath );
        // Scale the logo down to a height of at most 64 pixels
        if( logoImage != null ){
            if( logoImage.getHeight(null) > 64 ){
                // Scaling keeps the aspect ratio: a 200 by 128 image gives k = 0.5 and is scaled
                // to 100 by 64; images 64 pixels high or less are left unchanged.
                double k = 64.0d / logoImage.getHeight(null);
                // Casting to int truncates, so a fractional width or height is rounded down.
                int w = (int)(k * logoImage.getWidth(null));
                int h = (int)(k * logoImage.getHeight(null));
                logoImage = GUIUtil.createScaledImage( logoImage, w, h);
            }
        }
        JLabel logoL = logoImage==null ? EcolegoComponentFactory.createLabel( "" ): EcolegoComponentFactory.createLabel( new ImageIcon(logoImage));
        versionL = EcolegoComponentFactory.createLabel("");
        versionL.setFont(versionL.getFont().deriveFont(16f));
        dateL = EcolegoComponentFactory.createLabel("");
        dateL.setFont(dateL.getFont().deriveFont(Font.ITALIC));
        versionL.setText(Resources.getApplicationName()+" "+System.getProperty("build.version"));
        dateL.setText(System.getProperty("buildDate"));

		JLabel copyright = EcolegoComponentFactory.createLabel( EcolegoLabels.COPYRIGHT, SwingConstants.RIGHT);
		changeLogPane = InformationPane.createInfoPane();
		JScrollPane scrollP = ComponentFactory.createScrollPane( changeLogPane);
		scrollP.setPreferredSize(new Dimension(200, 50));
		
		CellConstraints cc = new CellConstraints();
		builder.add(logoL, cc.xywh(1, 1, 1, 3, "f,t"));
		builder.add(versionL, cc.xy(3, 1, "l,t"));
		builder.add(dateL, cc.xy(3, 3, "l,t"));

		builder.addSeparator("Change log", cc.xyw(1,5,3, "f,f"));
		builder.add(scrollP,cc.xyw(1,7,3, "f,f"));
		builder.add(copyright, cc.xyw(1, 9,3, "r,f"));
		getConfirmPanel().setCancellable(false);
        
		return builder.getPanel();
    }
	

    public static void show() {
        // No instance is kept, so each call builds the layout and reads the change log anew.
        ChangelogDialog dialog  = new ChangelogDialog(); 
        dialog.readValues();
        dialog.getDialog().setVisible(true);
    }
    
    /**
     * Shows the change log
     */
    private void readValues() {
    	try {
			String file = Resources.getStringPreference("update.changelog");
			// On an IOException only a stack trace is printed and the pane stays as created.
			String changes =IOUtil.readText(getClass().getClassLoader().getResourceAsStream(file));
			changeLogPane.setText(changes);
			// Caret at 0 keeps the view scrolled to the start of the log.
			changeLogPane.setCaretPosition(0);
		} catch (IOException e) {
			e.printStackTrace();
		}	
    }

    public void hideDialog () {
    	getDialog().setVisible(false);
    }
    
    public static void main(String[] args)  throws Exception  {
    	Initializer.init();
    	show() ;
    }


	
}
