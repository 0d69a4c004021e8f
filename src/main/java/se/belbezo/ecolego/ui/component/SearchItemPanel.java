/*
 * Shows a split pane with a list of searchable items on the left and a glossary filter panel on
 * the right that filters that list. readValues empties the list, then starts a SwingWorker that
 * gathers glossary items, built-in functions, model functions, entry data objects, enabled indices
 * and, when logged in, database definitions. The worker sorts them for the current subsystem and
 * installs the model on the event thread. A left double-click on a row sends an ActionEvent
 * carrying the item's text to the registered receiver. The subsystem given to readValues or
 * setSubSystem is shared with the highlighter and with that text.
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

public class SearchItemPanel extends JPanel {

	/**
	 * Holds SearchItem rows; its model is replaced with an empty one by readValues and with the
	 * loaded one by the worker's done.
	 */
	JXList list;

	GlossaryFilterPanel filterP;
	/**
	 * Stays null until setReceiver is called; the mouse handler sends nothing while it is null.
	 */
	ActionListener receiver;
	ISubSystem subSystem;
	/**
	 * Kept as a field so setSubSystem can pass each new subsystem on to it.
	 */
	LocalHighlighter localHighlighter;

	/**
	 * Most recent background loader; null until readValues is first called with a non-null model
	 * and object.
	 */
	SwingWorker<?, ?> worker;

	// =========================================================================

	public SearchItemPanel() {
		createContent();
	}

	private void createContent() {
		setLayout(new BorderLayout());
		list = ComponentFactory.createList();
		JScrollPane listP = ComponentFactory.createScrollPane(list);
		listP.setPreferredSize(new Dimension(120, 100));

		localHighlighter = new LocalHighlighter();
		list.addHighlighter(localHighlighter);
		list.addHighlighter(new SearchItemTypeHighlighter());

		filterP = new GlossaryFilterPanel();
		// Binds the filter panel to the list so its pattern decides which rows the list shows.
		filterP.setFilteredComponent(list);

		JSplitPane pane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, listP, filterP.buildPanel());
		pane.setBorder(BorderFactory.createEmptyBorder());
		pane.setDividerLocation(150);

		add(pane, BorderLayout.CENTER);

		add(ComponentFactory.createLabel(EcolegoMessages.getString("EquationEditorInventoryList.ModelObjectsLabel")),
			BorderLayout.NORTH);
		// Each SearchItem is rendered with text from SearchItemStringValue and an icon from
		// SearchItemIconValue.
		list.setCellRenderer(new DefaultListRenderer(new SearchItemProvider()));

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	// =========================================================================

	private class SearchItemProvider extends LabelProvider {
		public SearchItemProvider() {
			super(new MappedValue(new SearchItemStringValue(), new SearchItemIconValue()));
		}

		@Override
		protected JLabel createRendererComponent() {
			// The text sits to the right of the icon.
			JLabel label = super.createRendererComponent();
			label.setHorizontalTextPosition(JLabel.RIGHT);
			return label;
		}
	}

	// =========================================================================

	public void readValues(DataModel dataModel, IDataObject dataObject) {
		// The previous worker is passed to GUIUtil.assertFinished before it is replaced by a new
		// one.
		GUIUtil.assertFinished(worker);
		// Clearing first means no old rows show while loading, and the list stays empty when
		// either argument is null.
		list.setModel(new DefaultListModel());
		list.clearSelection();

		if (dataModel != null && dataObject != null) {
			filterP.readValues(dataModel, dataObject);
			setSubSystem(dataObject.getSubSystem());
			// The worker gets the subsystem at creation, so sorting uses this call's subsystem
			// even if setSubSystem is called later.
			worker = new ListModelWorker(dataModel, dataObject.getSubSystem());
			worker.execute();
		} else {
			setSubSystem(null);
			filterP.readValues(null, null);
		}
	}

	public void setSubSystem(ISubSystem subSystem) {
		this.subSystem = subSystem;
		localHighlighter.setSubSystem(subSystem);
	}

	// =========================================================================

	public void setReceiver(ActionListener receiver) {
		// A handler is attached only while no receiver is held; replacing a non-null receiver
		// keeps the existing handler.
		if (this.receiver == null) {
			list.addMouseListener(new ReceiverHandler());
		}

		this.receiver = receiver;
	}

	public class ReceiverHandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent mouseEvent) {
			if (SwingUtilities.isLeftMouseButton(mouseEvent) && mouseEvent.getClickCount() == 2) {
				int index = list.getSelectedIndex();
				// Acts only on a settled selection that is still selected and only when a receiver
				// is set.
				if (!list.getValueIsAdjusting() && index != -1 && receiver != null
					&& list.getSelectionModel().isSelectedIndex(index)) {
					// The selected index is in view coordinates; with a filter active, view row 0
					// may be model row 7, so it is converted before reading the model.
					index = list.convertIndexToModel(index);

					ListModel parameterListModel = list.getModel();
					SearchItem parameter = (SearchItem) parameterListModel.getElementAt(index);

					String text;
					// Inventory references are written relative to this panel's subsystem; other
					// items use their name.
					if (parameter.getItem() instanceof InventoryReference) {
						text = ((InventoryReference) parameter.getItem()).toString(SearchItemPanel.this.subSystem);
					} else {
						text = parameter.getName();
					}

					// The text travels as the event's action command, with id 0 and this panel as
					// source.
					ActionEvent event = new ActionEvent(SearchItemPanel.this, 0, text);
					receiver.actionPerformed(event);
				}
			}
		}
	}

	// =========================================================================

	public static void main(String[] args) throws Exception {
		// Demo run: builds a random project, shows the panel and times readValues on the event
		// thread; the time excludes the background loading, because execute returns at once.
		Initializer.init(false);
		EcolegoProject project = new EcolegoProject("adsf");
		TestUtil.randomizeModel(project, 1, 5, 15, 30, 30);
		final SearchItemPanel panel = new SearchItemPanel();
		final DataModel model = project.getDataModel();

		GUIUtil.showPanel(panel);

		EventQueue.invokeLater(new Runnable() {
			@Override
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

	// =========================================================================

	public void setPattern(String string) {
		filterP.setPattern(string);
	}

	/**
	 * JXList reads elements in view coordinates, so only rows passing the current filter are
	 * returned, in their displayed order.
	 */
	public List<String> getAutoCompleteOptions() {
		List<String> options = new ArrayList<String>();
		for (int i = 0; i < list.getElementCount(); i++) {
			// Uses the item's toString, not the rendered text.
			options.add(list.getElementAt(i).toString());
		}
		return options;
	}

	// =========================================================================

	private class ListModelWorker extends SwingWorker<ListModel, Void> {

		private final DataModel dataModel;
		private final ISubSystem subSystem;

		public ListModelWorker(DataModel dataModel, ISubSystem subSystem) {
			this.dataModel = dataModel;
			this.subSystem = subSystem;
		}

		@Override
		protected ListModel doInBackground() throws Exception {
			List<SearchItem> data = new ArrayList<SearchItem>();

			for (GlossaryItem item : Glossary.getInstance()) {
				if (isCancelled()) {
					break;
				}
				data.add(new SearchItem(item));
			}
			for (IFunction item : FunctionFactory.getInstance().getFunctions()) {
				if (isCancelled()) {
					break;
				}
				data.add(new SearchItem(item));
			}

			for (IFunction item : dataModel.getFunctionModel()) {
				if (isCancelled()) {
					break;
				}
				data.add(new SearchItem(item));
			}
			for (EntryDataObject<?> obj : dataModel.getFinder().getEntryDataObjects().values()) {
				if (isCancelled()) {
					break;
				}
				data.add(new SearchItem(obj));
			}
			// A set, so an index enabled in several index lists is added only once.
			Set<IIndex> indices = new HashSet<IIndex>();
			for (EcolegoIndexList list : dataModel.getIndexListModel()) {
				if (isCancelled()) {
					break;
				}
				indices.addAll(list.getEnabled());
			}
			for (IIndex obj : indices) {
				if (isCancelled()) {
					break;
				}
				data.add(new SearchItem(obj));
			}
			// Database definitions are included only while logged in to the database model.
			if (DefaultDatabaseModel.isLoggedIn()) {
				for (DatabaseDefinition def : DefaultDatabaseModel.getModel().getDefinitions()) {
					if (isCancelled()) {
						break;
					}
					data.add(new SearchItem(def));
				}
			}

			// Ordering depends on the subsystem captured by this worker.
			Collections.sort(data, new LocalComparator(subSystem));
			DefaultListModel model = new DefaultListModel();
			GUIUtil.copyInto(model, data);
			return model;
		}

		@Override
		public void done() {
			try {
				list.setModel(get());
				filterP.refreshFilters();
			} catch (InterruptedException e) {
				return;
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

		}

	}
}
