/*
 * Shows a filterable list of database names that is fetched off the event thread and reloaded each
 * time the panel goes from hidden to visible. The nested list model starts a SwingWorker to fetch
 * the names. Only the most recently started worker may publish its result and reset the cursor. A
 * double left-click on a row sends an ActionEvent to the receiver set through setReceiver, with
 * the clicked name as its command. Text given to setPattern narrows the rows through the shared
 * PatternFilter.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * A panel with the names of all databases. 
 * 
 * 
 */
public class DatabasePanel extends JPanel
{

	private final DatabaseNameListModel listModel;
	private final EcolegoList nameL;
	private ActionListener receiver;
	private final PatternFilter filter;

	/**
	 * Static, so it counts panels constructed across all instances; the constructor increments it.
	 */
	static int instanceNumber = 0;

	/*
	 * Constructor.
	 */
	public DatabasePanel()
	{
		// Starts hidden so that the first setVisible(true) triggers a load. Because the argument
		// is false, the overridden setVisible does not touch listModel, which is still null at
		// this point.
		setVisible(false);

		setLayout(new BorderLayout());

		instanceNumber++;

		filter = new PatternFilter(0);
		listModel = new DatabaseNameListModel();
		nameL = (EcolegoList) ComponentFactory.createList(listModel);
		nameL.addMouseListener(new ReceiverHandler());
		nameL.setRowFilter(filter);

		JScrollPane namePane = ComponentFactory.createScrollPane(nameL);
		add(namePane, BorderLayout.CENTER);

		add(ComponentFactory.createLabel(EcolegoLabels.DATABASE), BorderLayout.NORTH);

		setPreferredSize(new Dimension(100, 100));
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	}

	/**
	 * Does nothing further than store given receiver away for later use.
	 * @param receiver
	 */
	public void setReceiver(ActionListener receiver) {
		this.receiver = receiver;
	}

	/**
	 * Reads the values from data model and stores them into the list model of the list.
	 */
	@SuppressWarnings("unused")
	public void readValues(DataModel dataModel) {

		// The data model argument is ignored. A hidden panel is not reloaded here and instead
		// loads when it is next shown.
		if(isVisible())
		{
			listModel.readValues();
		}
	}

	public void setVisible(boolean b)
	{
		// Reloads only on a hidden-to-visible transition, so repeated setVisible(true) calls do
		// not restart the fetch.
		if(!isVisible() && b)
		{		
			listModel.readValues();
		}
		super.setVisible(b);
	}

	public class ReceiverHandler extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {
			if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
			{
				int row = nameL.locationToIndex(e.getPoint());
				// A row of -1 means no list row was found at the click point.
				if(row != -1)
				{
					String name = (String) nameL.getElementAt(row);
					if(name != null && receiver != null)
					{
						// The event id is 0 and the database name is carried as the action
						// command.
						ActionEvent event = new ActionEvent(DatabasePanel.this, 0, name);
						receiver.actionPerformed(event);
					}
				}
			}
		}
	}

	public void setPattern(String text) {
		filter.setPattern(text);
		nameL.setRowFilter(filter);

	}

	public static void main(String[] args)
	{
		EcolegoDefaults.install();
		DatabasePanel panel = new DatabasePanel();
		panel.readValues(null);
		panel.setVisible(false);

		GUIUtil.showPanel(panel);

		panel.setVisible(true);
	}

	public class DatabaseNameListModel extends AbstractListModel
	{
		private String[] data = new String[0];
		private DatabaseNamesGenerator dataGenerator;


		@Override
		public Object getElementAt(int index)
		{
			// The index is not range-checked here; callers must stay below getSize().
			return data != null ? data[index] : null;
		}

		public void readValues()
		{
			// Old names are removed first, then any running worker is cancelled. Its done() still
			// runs, but it returns early because dataGenerator no longer refers to it.
			clear();

			if(dataGenerator != null)
			{
				dataGenerator.cancel(true);
				dataGenerator = null;
			}

			// The wait cursor stays until the current worker's done() resets it.
			DatabasePanel.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			dataGenerator = new DatabaseNamesGenerator();
			dataGenerator.execute();
		}

		private void clear() {
			if(data != null && data.length > 0)
			{
				int index1 = data.length-1;
				// The array is replaced before the event fires, so listeners see an empty model.
				// For three names, the removed interval is 0 to 2.
				data = new String[0];
				if(index1 >= 0)
				{
					fireIntervalRemoved(this, 0, index1);
				}
			}
		}

		@Override
		public int getSize()
		{
			return data != null ? data.length : 0;
		}

		void setNames(String[] names)
		{
			data = names;
			// Clearing the worker reference marks the load as finished, so a later readValues has
			// nothing to cancel. With an empty array, the added interval is 0 to -1.
			dataGenerator = null;
			fireIntervalAdded(this, 0, data.length -1);
		}

		public class DatabaseNamesGenerator extends SwingWorker<String[],String>
		{
			@Override
			public String[] doInBackground()
			{
				try
				{
					// Runs on a background thread. Any exception is printed and yields an empty
					// array.
					return EcolegoDatabaseUtil.getNames();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return new String[0];
				}
			}

			protected void done()
			{
				// done() runs on the event thread. A superseded or cancelled worker exits here
				// without touching the list or the cursor.
				if(dataGenerator != this)
				{
					return;
				}
				try
				{
					String[] refs = get();
					setNames(refs);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// If get() fails, the list is left empty.
					clear();
				}
				DatabasePanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	public List<String> getAutoCompleteOptions()
	{
		List<String> options = new ArrayList<String>();
		// Collects the string form of each element the list reports, in list order.
		for(int i = 0; i< nameL.getElementCount(); i++)
			options.add(nameL.getElementAt(i).toString());
		return options;
	}
}
