/*
 * Hosts a ParameterEditorView inside a padded form panel as a sensitivity settings view and keeps
 * it tied to the workbench's selected project. The constructor first reports the current project
 * as a change from null, then listens for "selected-project" changes and forwards their old and
 * new values to notifyProjectChanged. createContent builds the editor and the panel; buildView
 * returns that panel and notifyAboutToShow uses the editor, so createContent has to run before
 * either is used. The view offers no actions and ignores settings changes.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterValuesView;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.AbstractSettingsSensView;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.resources.Resources;

public class ParameterValuesView extends AbstractSettingsSensView {

	public static String ID = "Sensitivity-parameter-values";
	public static String TITLE = EcolegoMessages.getString("ParameterValuesView.Title"); 
	private JPanel p;
	private ParameterEditorView playerview;
	private PropertyChangeListener modelChangedHandler;
	
	public ParameterValuesView() {
		super( ID, TITLE, Resources.getImageIcon( "se/belbezo/ecolego/resources/images/toolbar/Sensitivity24.png" ) );		
		
		PropertyChangeListener projectSelectionChangedHandler = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				notifyProjectChanged( (EcolegoProject) evt.getOldValue(), (EcolegoProject) evt.getNewValue() );
			}
		};
		// The current project is passed as a change from null so the view starts in step with the
		// selection before any later event arrives.
		notifyProjectChanged( null, EcolegoWorkbench.getSelectionManager().getSelectedProject() );
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener( "selected-project", projectSelectionChangedHandler );
	}
	
	@Override
	public void notifyAboutToShow() {
		// Forwards to the editor created in createContent, so this fails if createContent has not
		// run.
		playerview.notifyAboutToShow();
	}
	
	@Override
	protected JComponent buildView() {
		return p;
	}
	
	@Override
	public Action[] createActions() {
		// An empty array: this view contributes no toolbar actions.
		return new Action[] { };
	}

	@Override
	protected void createContent() {

		// Columns are a 1dlu gap and one growing column, and the single growing row lets the
		// editor fill the panel in both directions.
		PanelBuilder b = new BelbezoPanelBuilder( new FormLayout (
		//str cols
		"1dlu,fill:pref:grow",
		//str rows
		"fill:pref:grow"));
		playerview = new ParameterEditorView();
		JComponent pp = playerview.getViewComponent();

		b.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		b.add( pp, cc.xy( 2,1,"f,f") );
		p = b.getPanel();		
	}

	@Override
	protected void notifySettingsChanged( SensitivityAnalysisSettings oldValue, SensitivityAnalysisSettings newValue ) {
	}

	@Override
	protected void updateActions() {
		
	}

}
