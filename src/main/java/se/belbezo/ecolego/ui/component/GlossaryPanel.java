/*
 * Shows a filterable list of items gathered from a model and from global sources: glossary terms,
 * built-in and model functions, entry data objects, enabled indices and, when a database session
 * is open, database definitions. readValues empties the list, updates the filter panel and starts
 * a ListModelWorker that gathers and sorts these items off the event thread. The worker's done
 * step then installs the finished model and refreshes the filters. The subSystem field, set
 * through setSubSystem, drives both the bold highlighting of local items and the text passed on a
 * double click, which reaches the receiver as the ActionEvent command.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.LabelProvider;
import org.jdesktop.swingx.renderer.MappedValue;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.filter.GlossaryFilterPanel;
import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.ecolego.ui.workbench.dialogs.SearchItemIconValue;
import se.belbezo.ecolego.ui.workbench.dialogs.SearchItemStringValue;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class GlossaryPanel extends JPanel {
	JXList list;
	GlossaryFilterPanel filterP;
	ActionListener receiver;

	/**
	 * Subsystem whose inventory references count as local; only setSubSystem changes it, and
	 * readValues calls that only for null input.
	 */
	ISubSystem subSystem;

	LocalHighlighter localHighlighter;
	/**
	 * Current background loader; replaced on each readValues call with non-null input after being
	 * passed to GUIUtil.assertFinished.
	 */
	private SwingWorker<?, ?> worker;

	public GlossaryPanel() {
		createContent();
	}

	private void createContent() {
		setLayout(new BorderLayout());

		list = ComponentFactory.createList();
		JScrollPane listP = ComponentFactory.createScrollPane(list);
		listP.setPreferredSize(new Dimension(120,100));
		localHighlighter = new LocalHighlighter();
		list.addHighlighter(localHighlighter);
		list.addHighlighter(new SearchItemTypeHighlighter());

		filterP = new GlossaryFilterPanel();
		filterP.setFilteredComponent(list);

		JSplitPane pane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, listP, filterP.buildPanel());
		pane.setBorder(BorderFactory.createEmptyBorder());		
		pane.setDividerLocation(150);
		add(pane, BorderLayout.CENTER);
		add(ComponentFactory.createLabel(EcolegoMessages.getString("EquationEditorInventoryList.ModelObjectsLabel")), BorderLayout.NORTH);
		// Each SearchItem is drawn with the text from SearchItemStringValue and the icon from
		// SearchItemIconValue.
		list.setCellRenderer(new DefaultListRenderer(new SearchItemProvider()));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
	}
	
	 /**
	  * Label-based provider that combines the item's string and icon and places the text to the
	  * right of the icon.
	  */
	 private class SearchItemProvider 
			extends LabelProvider {
		 public SearchItemProvider() {
			 super(new MappedValue(new SearchItemStringValue(), 
					 new SearchItemIconValue()));
		 }
		 
		 @Override
		protected JLabel createRendererComponent() {
			 JLabel label = super.createRendererComponent();
			label.setHorizontalTextPosition(JLabel.RIGHT);
			return label;
		}
	 }

	public void readValues(DataModel dataModel, IDataObject dataObject) {
		GUIUtil.assertFinished(worker);
		// An empty model goes in first, so entries from a previous model vanish while the worker
		// runs and stay gone for null input.
		list.setModel(new DefaultListModel());
		list.clearSelection();
		// With no model or no object, the subsystem and filter panel are reset and no worker is
		// started.
		if(dataModel == null || dataObject == null) {
			setSubSystem(null);
			filterP.readValues(null, null);
			return;
		}
		
		filterP.readValues(dataModel, dataObject);
		
		// The worker sorts by the data object's subsystem, but the highlighter and the reference
		// text keep whatever subsystem setSubSystem last set.
		worker = new ListModelWorker(dataModel, dataObject.getSubSystem());
		worker.execute();
	}

	public void setSubSystem(ISubSystem subSystem) {
		this.subSystem = subSystem;
		localHighlighter.setSubSystem(subSystem);
	}

	public void setReceiver(ActionListener receiver) {
		// The mouse handler is attached only while no receiver is held, so replacing one receiver
		// with another reuses the existing handler.
		if(this.receiver == null) {
			list.addMouseListener(new ReceiverHandler());
		}
		this.receiver = receiver;
	}
	
	public class ReceiverHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent mouseEvent) {
			

			if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
				if (mouseEvent.getClickCount() == 2) {
					int index = list.getSelectedIndex();
					// Clicks are ignored while the selection is still adjusting, when nothing is
					// selected, or when no receiver is set.
					if (!list.getValueIsAdjusting() && index != -1 && receiver != null) {
						if(list.getSelectionModel().isSelectedIndex(index)) {
							// The list can be filtered, so the view index is mapped to the model
							// index before the model is read.
							index = list.convertIndexToModel(index);
							ListModel parameterListModel = list.getModel();
							SearchItem parameter = (SearchItem)parameterListModel.getElementAt(index);
							String text;
							// Inventory references are written relative to the current subsystem;
							// any other item is written as its plain name.
							if(parameter.getItem() instanceof InventoryReference) {
								text = ((InventoryReference)parameter.getItem()).toString(subSystem);								
							} else {
								text = parameter.getName();
							}
							ActionEvent event = new ActionEvent(GlossaryPanel.this, 0, text);
							receiver.actionPerformed(event);
						}
					}
				}
			}
		}
	}

	/**
	 * Demo that fills a project with random content, shows the panel and times readValues; the
	 * timer covers only starting the worker, since readValues returns right after execute.
	 */
	public static void main(String[] args) throws Exception {
		Initializer.init(false);
		EcolegoProject project = new EcolegoProject("adsf");
		TestUtil.randomizeModel(project, 1, 5, 15, 30, 30);
		final GlossaryPanel panel = new GlossaryPanel();
		final DataModel model = project.getDataModel();
		GUIUtil.showPanel(panel);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				System.out.println("Started");
				Clock clock = new Clock();
				clock.start();
				panel.readValues(model, (IDataObject) model.getBlockModel().get(0));
				clock.stop();
				System.out.println(clock.getElapsedTime(Clock.TimeUnit.SECONDS));
			}
		});
	}

	public void setPattern(String word) {
		filterP.setPattern(word);
	}

	/**
	 * JXList reports elements in view order, so the options follow the active filter and sort,
	 * each as its toString text.
	 */
	public List<String> getAutoCompleteOptions() {
		List<String> options = new ArrayList<String>();
		for(int i = 0; i < list.getElementCount(); i++) {
			options.add(list.getElementAt(i).toString());
		}
		return options;
	}  
	
	/**
	 * Builds the sorted list model in the background. Every loop checks isCancelled on each step,
	 * so after cancellation each remaining loop stops at its first check and only the partial data
	 * is sorted.
	 */
	private class ListModelWorker extends SwingWorker<ListModel, Void> {

		private final DataModel dataModel;
		/**
		 * Captured at construction, separate from the panel's field, so a later setSubSystem does
		 * not change this run's sort order.
		 */
		private final ISubSystem subSystem;

		public ListModelWorker(DataModel dataModel,
				ISubSystem subSystem) {
			this.dataModel = dataModel;
			this.subSystem = subSystem;
		}

		@Override
		protected ListModel doInBackground() throws Exception {
			List<SearchItem> data = new ArrayList<SearchItem>();
			for(GlossaryItem item : Glossary.getInstance()) {
				if(isCancelled()) {
					break;
				}
				data.add(new SearchItem(item));
			}

			for(IFunction item : FunctionFactory.getInstance().getFunctions()) {
				if(isCancelled()) {
					break;
				}
				data.add(new SearchItem(item));
			}
			
			for(IFunction item : dataModel.getFunctionModel()) {
				if(isCancelled()) {
					break;
				}
				data.add(new SearchItem(item));
			}
			
			Collection<EntryDataObject<?>> entries = dataModel.getFinder().getEntryDataObjects().values();
			for(EntryDataObject<?> obj : entries) {
				if(isCancelled()) {
					break;
				}
				data.add(new SearchItem(obj));
			}
			
			// Indices go through a set so that an index enabled in several index lists is listed
			// once; the set's order does not matter because all data is sorted afterwards.
			Set<IIndex> indices = new HashSet<IIndex>();
			for(EcolegoIndexList list : dataModel.getIndexListModel()) {
				if(isCancelled()) {
					break;
				}
				indices.addAll(list.getEnabled());
			}
			for(IIndex obj : indices) {
				if(isCancelled()) {
					break;
				}
				data.add(new SearchItem(obj));
			}
			
			// Database definitions are only added while a database session is logged in.
			if(DefaultDatabaseModel.isLoggedIn()) {
				for(DatabaseDefinition def : DefaultDatabaseModel.getModel().getDefinitions()) {
					if(isCancelled()) {
						break;
					}
					data.add(new SearchItem(def));
				}
			}

			
			// Inventory references from the worker's subsystem are moved toward the front of the
			// alphabetical order.
			Collections.sort(data, new LocalComparator(subSystem));
			DefaultListModel model = new DefaultListModel();
			GUIUtil.copyInto(model, data);
			return model;
		}

		/**
		 * Runs on the event dispatch thread; on ExecutionException the trace is printed and the
		 * list keeps the empty model set by readValues.
		 */
		public void done() {
			try {
				list.setModel(get());
				filterP.refreshFilters();      		   
			} catch (InterruptedException ignore) {
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

}
