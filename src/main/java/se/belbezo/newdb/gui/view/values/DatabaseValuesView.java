/*
 * Workbench view that places an instance panel and a values panel side by side, both built on the
 * shared DefaultDatabaseModel. Its constructor listens for workbench "selected-instances" changes
 * and starts an entry search for the first selected instance. The values panel shows the results
 * because its table uses that model's search results.
 */
package se.belbezo.newdb.gui.view.values;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;

public class DatabaseValuesView extends AbstractWorkbenchView {
	
	public static final String ID = "Values";
		
	private DatabaseInstancePanel instanceP;
	private DatabaseValuesPanel valueP;
	
	public DatabaseValuesView() {
		super(Labels.VALUES, null);
		
		Workbench.getSelectionManager().addPropertyChangeListener(
				"selected-instances", evt -> {
			// An empty or null selection starts no search, so the current results stay.
			List<DatabaseInstance> instances = (List)Workbench.getSelectionManager().getSelection("selected-instances");
			if(!CollectionUtil.isEmpty(instances)) {
				// Only the first instance of a multi-selection is searched.
				DatabaseInstance instance = instances.get(0);
				DefaultDatabaseModel.getModel().getEntrySearchResults().searchEntries(instance);
			}
		});
	}

	@Override
	protected void createComponents() {
		instanceP = new DatabaseInstancePanel(DefaultDatabaseModel.getModel());
		
		valueP = new DatabaseValuesPanel(DefaultDatabaseModel.getModel());
	}

	@Override
	protected JComponent createView() {
		JSplitPane pane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, DatabaseGUIUtil.createTitledPanel("Instances", instanceP),
				DatabaseGUIUtil.createTitledPanel("Values", valueP));
		
		// Gives the instance side an initial width of 300 pixels.
		pane.setDividerLocation(300);
		
		return pane;
	}

	@Override
	public void notifyAboutToShow() {
		super.notifyAboutToShow();
	}
}
