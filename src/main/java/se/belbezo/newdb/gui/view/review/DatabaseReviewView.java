/*
 * Assembles the quality-control workbench view from four panels that all share the
 * DefaultDatabaseModel singleton. Two listeners on the workbench "selected-instances" selection
 * drive the view: one re-runs validateActions, the other loads entries and reviews for the first
 * selected instance into the model's search results. createView then arranges the panels built in
 * createComponents, so it depends on that method having run first.
 */
package se.belbezo.newdb.gui.view.review;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;

/**
 * Quality control view for reviewing the instances in a database. 
 *
 */
public class DatabaseReviewView extends AbstractWorkbenchView{

	public static final String ID = "Quality Control";
	private DatabaseReviewInstancePanel instanceP ;
	
	private DatabaseReviewValuesPanel valueP ;
	
	private DatabaseReviewHistoryPanel reviewHistoryP;
	private DatabaseReviewCommentsPanel reviewCommentsP;
	

	public DatabaseReviewView() {
		super(Labels.QUALITY_CONTROL, null);
	}
	
	protected void createComponents() {
		// The panel receives the model twice: once in its constructor and again through
		// setDatabaseModel, which also attaches its model listener.
		instanceP  = new DatabaseReviewInstancePanel( DefaultDatabaseModel.getModel());
		
		instanceP.setDatabaseModel(DefaultDatabaseModel.getModel());
		Workbench.getSelectionManager().addPropertyChangeListener("selected-instances", new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent evt) {
				validateActions();
			}
		});
		
		
		valueP = new DatabaseReviewValuesPanel(DefaultDatabaseModel.getModel());
		valueP.setDatabaseModel(DefaultDatabaseModel.getModel());
		
		reviewHistoryP =new DatabaseReviewHistoryPanel(DefaultDatabaseModel.getModel());
		reviewCommentsP =new DatabaseReviewCommentsPanel(DefaultDatabaseModel.getModel());
		

		// When the selection holds at least one instance, only the first drives the entry and
		// review searches. An empty selection leaves the previous results in place.
		Workbench.getSelectionManager().addPropertyChangeListener("selected-instances", (evt) -> {

			List<DatabaseInstance> instances = (List<DatabaseInstance>) Workbench.getSelectionManager().getSelection("selected-instances");

			if(!CollectionUtil.isEmpty(instances)){
				DatabaseInstance instance = instances.get(0);


				DefaultDatabaseModel.getModel().getEntrySearchResults().searchEntries(instance);
				DefaultDatabaseModel.getModel().getReviewSearchResults().searchReviews(instance);
			}
		});	
	}
	
	
	protected JComponent createView() {
		JPanel view = ComponentFactory.createPanel(new BorderLayout());
		
		// Layout: instances on the left; on the right, values above and a comments/history split
		// below. The dividers start at 500 pixels.
		JSplitPane reviewPane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				DatabaseGUIUtil.createTitledPanel(BelbezoLibMessages.getString("DatabaseReviewView.TitleReviewComments"), reviewCommentsP),
				DatabaseGUIUtil.createTitledPanel(BelbezoLibMessages.getString("DatabaseReviewView.TitleReviews"), reviewHistoryP)
		);
		reviewPane.setDividerLocation(500);
		
		JSplitPane centerPane = ComponentFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT,
				DatabaseGUIUtil.createTitledPanel(BelbezoLibMessages.getString("DatabaseReviewView.TitleValues")  , valueP),
				reviewPane
		);
		// A resize weight of 0.5 shares extra height equally between the values panel and the
		// review pane.
		centerPane.setResizeWeight(0.5);
		
		JSplitPane mainPane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				DatabaseGUIUtil.createTitledPanel(BelbezoLibMessages.getString("DatabaseReviewView.TitleInstances"), instanceP),
				centerPane
		);
		mainPane.setDividerLocation(500);
		

		view.add(mainPane, BorderLayout.CENTER);
		
		return view;
	}

	

}
