/*
 * Swing window where the user types a regular expression, ticks criteria in a popup checklist and
 * runs the search. The search compiles the pattern, turns each checked factory into a query, lets
 * SearchEngine scan the workspace and loads the matching objects into a table. Column 0 holds the
 * object and each later column one query's extracted text, with matched cells tinted green.
 * Selecting rows passes the chosen objects to the workbench selection manager. showDialog creates
 * one instance on demand and reuses it, so options and the last results persist between openings.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.find;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.Highlighter;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.list.GenericListModel;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class SearchWindow {

	/**
	 * Key under which the search action is stored in actionMap.
	 */
	public static final String ACTION_SEARCH = "search";
	
	/**
	 * Shared window, created lazily by showDialog.
	 */
	private static SearchWindow instance;
	ActionMap actionMap;
	

	JFrame window;
	SearchTextField searchTF;
	
	/**
	 * Checklist of criterion factories; each checked entry becomes one result column.
	 */
	CheckBoxList searchOptionsL;
	JidePopup optionsPopup;

	SearchResultsTableModel tableModel;
	BelbezoTable searchResultsT;
	/**
	 * When unchecked, patterns are compiled case-insensitively.
	 */
	JCheckBox caseSensitiveCB;
	

	public SearchWindow() {
		// Actions must exist first because createComponents binds the text field to the search
		// action from actionMap.
		createActions();
		createComponents();
		JPanel view = createView();		
		// window is only created inside createComponents, so this must follow it.
		window.setContentPane(view);
		window.pack();
		window.setLocationRelativeTo(null);
	}

	private void createActions() {
		actionMap = new ActionMap();
		actionMap.put(ACTION_SEARCH, new SearchAction());
	}

	protected void createComponents() {
		searchTF = new SearchTextField(20);
		// A text field's action fires on Enter, so pressing Enter runs a search.
		searchTF.setAction(actionMap.get(ACTION_SEARCH));
		tableModel = new SearchResultsTableModel();
		searchResultsT = ComponentFactory.createTable(tableModel);
		searchResultsT.getSelectionModel().addListSelectionListener(new SelectionHandler());
		
		// Tints cells whose query matched; see MatchHighlighter.
		searchResultsT.setHighlighters(new Highlighter[]{new MatchHighlighter()});
		
		// Sorts a copy using the factories' own compareTo, leaving SearchEngine's list untouched.
		List<SearchQueryFactory> options =
				SearchEngine.getAvailableCriteria().stream().sorted()
				.collect(Collectors.toList());
		GenericListModel optionsModel = new GenericListModel(options);
		searchOptionsL = new CheckBoxList(optionsModel);
		// Name is checked by default, so a fresh window searches names only.
		searchOptionsL.setCheckBoxListSelectedValue(SearchEngine.NAME, true);

		caseSensitiveCB = ComponentFactory.createCheckBox("Case sensitive");
		
		// The popup holds the criteria list and the case checkbox; it is shown from OptionsAction.
		optionsPopup = new JidePopup();
		optionsPopup.getContentPane().setLayout(new BorderLayout());

		optionsPopup.getContentPane().add(ComponentFactory.createScrollPane(searchOptionsL));
		optionsPopup.getContentPane().add(caseSensitiveCB, BorderLayout.SOUTH);
		window = ComponentFactory.createFrame(Labels.SEARCH);
		// Keeps the search window above the workbench while the user clicks through results.
		window.setAlwaysOnTop(true);
	}

	protected JPanel createView() {
		Box toolbar = Box.createHorizontalBox();
		toolbar.add(searchTF);
		// A second SearchAction instance, separate from the one in actionMap; both call search.
		toolbar.add(ComponentFactory.createButton(new SearchAction()));
		toolbar.add(ComponentFactory.createButton(new OptionsAction()));
		JScrollPane scrollPane = ComponentFactory.createScrollPane(searchResultsT);;
		JPanel view = new JPanel(new BorderLayout());
		view.add(toolbar, BorderLayout.NORTH);
		view.add(scrollPane, BorderLayout.CENTER);
		return view;
	}
	
	private void search() {
		String pattern = searchTF.getText();
		int flags = caseSensitiveCB.isSelected() ? 0 : Pattern.CASE_INSENSITIVE;
		Pattern p;
		try {
			// An empty field compiles to an empty pattern, which find locates in any text, so
			// every object with non-null text in a checked column is listed.
			p = Pattern.compile(pattern, flags);
		} catch (PatternSyntaxException ex) {
			// Clears the table before the error dialog so stale results are not shown against a
			// rejected pattern.
			tableModel.init(new ArrayList<>(), new ArrayList<>());
			JOptionPane.showMessageDialog(window, ex.getMessage(), Labels.SEARCH,
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		List<SearchQuery> criteria = new ArrayList<>();
		// One query per checked factory; column order follows the order of the returned values.
		for (Object o : searchOptionsL.getCheckBoxListSelectedValues()) {
			SearchQueryFactory supplier = (SearchQueryFactory) o;
			criteria.add(supplier.apply(p));
		}
		SearchEngine engine = new SearchEngine(p, criteria);
		// search runs on the thread that fired the action, so the window waits until every object
		// has been scanned.
		List<SearchResultContainer> results = engine.stream().collect(Collectors.toList());
		// Replaces both lists and fires a structure change so columns are rebuilt for the new
		// criteria.
		tableModel.init(criteria, results);
	}

	private class SearchAction extends AbstractAction {
		public SearchAction() {
			super(Labels.SEARCH);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			search();
		}
	}
	
	private class OptionsAction extends AbstractAction {
		public OptionsAction() {
			super(Labels.OPTIONS);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only bound to buttons in createView; the pressed button becomes the popup's owner
			// before it is shown.
			JButton source = (JButton)e.getSource();
			optionsPopup.setOwner(source);
			optionsPopup.showPopup();
		}
	}
	
	private class SelectionHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events while a selection is still being dragged.
			if (e.getValueIsAdjusting()) {
				return;
			}
			// A set drops repeated objects; the original row order is not kept.
			Set<IDataObject> selected = new HashSet<IDataObject>();
			int[] indices = GUIUtil.getSelectedRows(searchResultsT);
			for (int i = 0; i < indices.length; i++) {
				selected.add(tableModel.getObject(indices[i]));
			}
			EcolegoSelectionManager manager = (EcolegoSelectionManager)
					Workbench.getSelectionManager();
			// Passes the selection to the workbench so other views follow the chosen objects.
			manager.setSelectedDataObjects(new ArrayList<>(selected));
		}

	}

	/**
	 * Column 0 holds the object; column k holds the text of query k-1, e.g. two queries give three
	 * columns.
	 */
	private static class SearchResultsTableModel extends AbstractTableModel {

		private List<SearchQuery> queries;
		private List<SearchResultContainer> results;

		@Override
		public int getRowCount() {
			// Before the first search results is null, so the table starts with zero rows.
			return results != null ? results.size() : 0;
		}
		
		public void init(List<SearchQuery> queries, List<SearchResultContainer> results) {
			this.queries = queries;
			this.results = results;
			fireTableStructureChanged();
		}
		
		@Override
		public int getColumnCount() {
			int noCriteria = queries != null ? queries.size() : 0;
			return 1 + noCriteria;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			SearchResultContainer result = results.get(rowIndex);
			
			if (columnIndex == 0) {
				return result.getObject();
			} else {
				SearchQuery c = queries.get(columnIndex - 1);
				// Present for every query because SearchEngine adds one result per query; the text
				// itself may be null.
				return result.getResult(c).getText();
			}
		}

		@Override
		public String getColumnName(int col) {
			if (col == 0) {
				return Labels.OBJECT; 
			} else {
				SearchQuery c = queries.get(col - 1);
				return c.getName();
			}
		}

		@Override
		public Class<?> getColumnClass(int col) {
			if (col == 0) {
				return IDataObject.class;
			}
			return String.class;
		}

		public IDataObject getObject(int row) {
			// A negative index gives null instead of reaching into the list.
			if (row >= 0) {
				return results.get(row).getObject();
			}
			return null;

		}
		
		public boolean isMatch(int row, int col) {
			// Column 0 shows the object itself and is never highlighted.
			if (col > 0) {
				SearchQuery c = queries.get(col - 1);
				return results.get(row).getResult(c).isMatch();
			}
			return false;
		}
		
	}
	
	public class MatchHighlighter extends AbstractHighlighter {

		@Override
		protected Component doHighlight(Component component, ComponentAdapter adapter) {
			// Converts view indices to model indices so the tint follows the right cell after
			// columns are moved or rows sorted.
			int col = adapter.convertColumnIndexToModel(adapter.column);
			int row =  adapter.convertRowIndexToModel(adapter.row);
			if (SearchWindow.this.tableModel.isMatch(row, col)) {
				// Light green marks a cell whose query found the pattern.
				component.setBackground(new Color(192, 255, 192));
			}
			return component;
		}

	}
	
	public static void showDialog() {
		if (instance == null) {
			// Created only once; later calls show the same window with its previous options and
			// results.
			instance = new SearchWindow();
		}
		instance.window.setVisible(true);
	}

	public static void main(String[] args) throws Exception {
		// Standalone entry point: initialises the application, then opens the window.
		Initializer.init();
		showDialog();
	}

}
