/*
 * Panel on a white, opaque background that shows a wizard's description text in the centre, the
 * step titles along the bottom and an icon on the right. Each call to setStepSequence rebuilds the
 * step row, and the current step is marked by colour.
 */
package se.belbezo.ecolego.ui.component.wizard;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.wizard.IWizardStep;
import se.belbezo.facilialib.gui.component.wizard.JWizardDescriptionPanel;
import se.belbezo.facilialib.gui.component.wizard.StepSequence;

public class EcolegoWizardDescriptionPanel extends JWizardDescriptionPanel {

    private Color m_StepSequenceColor = Color.black;
    
    private Color m_CurrentStepColor  = Color.gray;
            
    
    public EcolegoWizardDescriptionPanel() {
        
        super();
        
        setBackground( Color.white );
        setOpaque( true );
        
    }


    protected void configureComponents() {
        
        getDescriptionTextArea().setForeground( Color.black );
        // deriveFont keeps the existing font family and style and only changes the size to 13
        // points.
        getDescriptionTextArea().setFont( getDescriptionTextArea().getFont().deriveFont( 13f ) );
        getDescriptionTextArea().setOpaque( false );
        getDescriptionTextArea().setEditable( false );
        getDescriptionTextArea().setLineWrap( true );
        getDescriptionTextArea().setWrapStyleWord( true );
                
        getStepSequencePanel().setOpaque( false );
        
    }
    
    
    protected void layoutComponents() {
        
        setLayout( new BorderLayout() );
        setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 5 ) );
        
        add( getDescriptionTextArea(), BorderLayout.CENTER );
        add( getStepSequencePanel(), BorderLayout.SOUTH );
        add( getIconLabel(), BorderLayout.EAST );
        
    }


    public void setStepSequence( StepSequence stepSequence ) {
        
        // Clears the labels from the previous sequence first; without this, each call would append
        // another full row.
        getStepSequencePanel().removeAll();
        
        int pos = stepSequence.getCurrentStepPosition();
        for( int i = 0; i < stepSequence.size(); i++ ) {
            
            IWizardStep step = ( IWizardStep ) stepSequence.get( i );
         
            JLabel label  = ComponentFactory.createLabel( step.getTitle() );
            
            // For steps A, B, C with current position 1, the row reads A - B - C with only B in
            // the current-step colour.
            if( i == pos )
                label.setForeground( m_CurrentStepColor );
            else
                label.setForeground( m_StepSequenceColor );
                
            getStepSequencePanel().add( label );
            
            // A separator follows every title except the last, so n steps give n minus one
            // separators.
            if( i < stepSequence.size() - 1 )
                getStepSequencePanel().add( ComponentFactory.createLabel( " - " ) );
            
        }
        
        // Labels were added to a container that was already laid out, so Swing needs a new layout
        // pass and a repaint to show them.
        getStepSequencePanel().revalidate();
        getStepSequencePanel().repaint();        
        
    }
    
}
