/*
 * Builds a Swing view of a multi-dimensional value container. The view has a table backed by
 * MultiDimensionalValueContainerEntryModel, a row of label and combo box pairs above it for the
 * index combo box models the model exposes, and a corner toolbar of four model actions. The
 * constructor creates the table and installs a model before building the panel, because the index
 * row and the toolbar both read the model. Listeners carry model changes back to the view:
 * structure changes schedule header packing and rebuild the index row, and the enabled state of
 * the "shift-left" action is copied onto the table's column control.
 */
package se.belbezo.ecolego.ui.component.valuecontainer;

import com.jidesoft.swing.JideScrollPane;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.ColumnFactory;
import org.jdesktop.swingx.table.TableColumnExt;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.EventUtil;

public class MultiDimensionalValueContainerPanel<V extends ValueContainerEntry> {
	
	Icon icon = Resources.getImageIcon("se/belbezo/ecolego/resources/images/misc/TransposeTable10.png");

	private MultiDimensionalValueContainerEntryModel<V> model;
	private JXTable table;
	private JPanel view;
	/**
	 * Both handlers are created on the first model install and then reused, so setModel can detach
	 * these exact instances from an outgoing model.
	 */
	private HeaderColumnPackHandler headerColumnPackHandler;
	private SwapRowColumnHandler swapRowColumnHandler;
	
	public MultiDimensionalValueContainerPanel() {
		createContent();
		buildPanel();
	}
	
	/**
	 * Only the model is told; the table and the index row follow through the listeners attached to
	 * that model.
	 */
	public void setContainer(EntryDataObject<V> edo) {
		model.setContainer(edo);
	}

	private void createContent() {
		table = ComponentFactory.createTable();
		table.setAutoResizeMode(JXTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.setHorizontalScrollEnabled(true);
		// The column control is swapped for a plain label and hidden; it stays only as a component
		// whose enabled flag tracks the "shift-left" action.
		table.setColumnControl(new JLabel());
		table.setColumnControlVisible(false);
		table.setSortable(false);
		setModel(new MultiDimensionalValueContainerEntryModel<V>());
		table.addHighlighter(new DefaultBorderHighlighter());
		table.addHighlighter(new DefaultValueHighlighter());
		// From here on, every table column the factory creates gets the shared switch-value editor
		// and renderer.
		table.setColumnFactory(new SetRendererAndEditorColumnFactory(table.getColumnFactory()));
		
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer(); 
		
		// Cells whose column class is JTableHeader get the header's own renderer, so they are
		// drawn like header cells.
		table.setDefaultRenderer(JTableHeader.class, headerRenderer);
	}
	
	public void setModel(MultiDimensionalValueContainerEntryModel<?> model) {
		// Listeners must come off the outgoing model first, or it would keep driving header
		// packing and the column control.
		if (this.model != null) {
			this.model.removeTableModelListener(headerColumnPackHandler);
			this.model.getAction("shift-left").removePropertyChangeListener(swapRowColumnHandler);
		}
		
		// Unchecked cast: a model built for another entry type is accepted and stored as this
		// panel's type.
		this.model = (MultiDimensionalValueContainerEntryModel<V>) model;
		
		// While table is still null, only the field is stored and no listeners are attached.
		if (table != null) {
			table.setModel(model);
			
			if (model != null) {
				if (headerColumnPackHandler == null) {
					headerColumnPackHandler = new HeaderColumnPackHandler();
				}
				if (swapRowColumnHandler == null) {
					swapRowColumnHandler = new SwapRowColumnHandler();
				}
				this.model.addTableModelListener(headerColumnPackHandler);
				Action swapRowColumn = this.model.getAction("shift-left");
				swapRowColumn.addPropertyChangeListener(swapRowColumnHandler);
				
				// Sync the column control now, because the handler only reacts to later "enabled"
				// changes.
				table.getColumnControl().setEnabled(swapRowColumn.isEnabled());
			}
			
			packHeader();
		}
	}
	
	/**
	 * True while a packing run is queued; further requests are dropped until that run finishes and
	 * clears it.
	 */
	private boolean headerPackingScheduled = false;
	private JideScrollPane scrollPane;

	private void packHeader() {
		// Coalesces bursts of structure changes into one pass on the event thread, run after the
		// table has rebuilt its columns.
		if (!headerPackingScheduled) {
			headerPackingScheduled = true;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// With no visible columns there is nothing to size, but the flag is still
					// cleared below.
					if (table.getVisibleColumnCount() != 0) {
						try {
							// Only attribute headers with rows are adjusted
							if (!model.isAttributeHeader()) {
							} else if (model.getRowCount() > 0) {
								// For each model column that is shown, if the model reports
								// Boolean.class for row 0, the column's maximum width is capped at
								// its preferred width. For example, a column with preferred width
								// 75 can then not be widened past 75. Columns that are hidden map
								// to view index -1 and are skipped.
								for (int i = 0; i < model.getColumnCount(); i++) {
									int viewColumn = table.convertColumnIndexToView(i);
									if (viewColumn != -1) {
										TableColumnExt col = table.getColumnExt(viewColumn);
										if (model.getClass(0, i) == Boolean.class) {
											int width = col.getPreferredWidth();
											col.setMaxWidth(width);
										}
									}
								}
							}			
						} catch (Exception e) {
							// Any failure is printed and swallowed, so the flag below is still
							// reset.
							e.printStackTrace();
						}
					}
					headerPackingScheduled = false;
				}
			});
		}
	}
	
	public void buildPanel() {
		// The index row binds to whichever model is installed at this point.
		IndexPanel indexP = new IndexPanel(model);
		view = ComponentFactory.createPanel(new BorderLayout());
		scrollPane = new JideScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// Both scroll bars are always shown, so the leading corner of the horizontal bar always
		// exists to hold the toolbar.
		scrollPane.setScrollBarCorner(JideScrollPane.HORIZONTAL_LEADING, createToolBar());
		view.add(indexP.getView(), BorderLayout.NORTH);
		view.add(scrollPane);
	}
	
	private JToolBar createToolBar() {
		JToolBar bar = ComponentFactory.createToolBar();
		bar.add(ComponentFactory.createTinyToolBarButton(model.getAction("shift-left")));
		bar.add(ComponentFactory.createTinyToolBarButton(model.getAction("hide-defaults")));
		bar.add(ComponentFactory.createTinyToolBarButton(model.getAction("hide-indices")));
		bar.add(ComponentFactory.createTinyToolBarButton(model.getAction("more-headers")));
		
		return bar;
	}

	public JPanel getView() {
		return view;
	}
	
	/**
	 * Keeps a row of label and combo box pairs, one pair per index combo box model of the model.
	 * Components 2i and 2i+1 are the label and the box for index i.
	 */
	public  class IndexPanel {
		JPanel indicesP;
		MultiDimensionalValueContainerEntryModel<?> model;
		
		public IndexPanel(MultiDimensionalValueContainerEntryModel<?> model) {
			this.model = model;
			model.addTableModelListener(new HiddenIndexHandler());
			buildView();
		}
		
		public JPanel getView() {
			return indicesP;
		}
		
		private void buildView() {
			indicesP = ComponentFactory.createPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		}
		
		private class HiddenIndexHandler implements TableModelListener {
			ChangeListener handler = new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					GUIUtil.stopEditing(table);
				}
			};

			public void tableChanged(TableModelEvent e) {
				// Only an UPDATE over all columns with first and last row -1 counts; this is the
				// form Swing uses for a structure-changed event.
				if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == TableModelEvent.ALL_COLUMNS && e.getFirstRow() == -1 && e.getLastRow() == -1) {
					MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>) e.getSource();
					List<? extends ComboBoxModel> hidden = model.getComboBoxModels();
					
					int noHidden = hidden.size();
					// The row grows or shrinks in whole pairs. For example, with 2 components and
					// 3 hidden indices, pairs are added at 2 and 4, giving 6; with 6 components
					// and 1 index, components 5 down to 2 are removed.
					if (indicesP.getComponentCount() < noHidden*2) {
						for (int i = indicesP.getComponentCount(); i < noHidden*2; i+=2) {
							indicesP.add(ComponentFactory.createLabel());
							JComboBox box = ComponentFactory.createComboBox(new Object[0]);
							indicesP.add(box);
						}
					} else {
						for (int i = indicesP.getComponentCount()-1; i >= noHidden*2; i--) {
							indicesP.remove(i);
						}
					}
					
					for (int i = 0; i < noHidden; i++) {
						JLabel label = (JLabel) indicesP.getComponent(i*2);
						label.setText(model.getComboBoxName(i));
						JComboBox box = (JComboBox) indicesP.getComponent(i*2+1);
						MultiDimensionalValueContainerEntryModel.IndexListComboBoxModel indexModel = (MultiDimensionalValueContainerEntryModel.IndexListComboBoxModel) hidden.get(i);
						// Any change in an index model ends editing in the table through GUIUtil.
						indexModel.addChangeListener(handler);
						box.setModel(hidden.get(i));
					}
					
					indicesP.revalidate();
					indicesP.repaint();
					// The row is hidden when the model exposes no index combo boxes.
					indicesP.setVisible(noHidden > 0);
				}
			}
		}
	}

	public JXTable getTable() {
		return table;
	}
	
	/**
	 * Column factory that fits every new column with one shared switch-value editor and renderer
	 * instance.
	 */
	private static class SetRendererAndEditorColumnFactory extends ColumnFactory {
		private final TableCellEditor editor = new EcolegoComponentFactory.SwitchValueCellEditor();
		private final TableCellRenderer renderer = new EcolegoComponentFactory.SwitchValueCellRenderer();

		public SetRendererAndEditorColumnFactory(ColumnFactory delegate) {
		}
		
		@Override
		public TableColumnExt createAndConfigureTableColumn(TableModel model, int modelIndex) {
			// Routes creation through this class's createTableColumn so the editor and renderer
			// are set before the column is configured from the model.
			TableColumnExt column = createTableColumn(modelIndex);
			if (column != null) {
				configureTableColumn(model, column);
			}
			return column;
		} 
		public TableColumnExt createTableColumn(int modelIndex) {
			TableColumnExt column = super.createTableColumn(modelIndex);

			column.setCellEditor(editor);
			column.setCellRenderer(renderer);
			
			return column;
		}
	}
	
	private class HeaderColumnPackHandler implements TableModelListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			// Only structure changes can change the column set, so only they trigger a repack.
			if (EventUtil.isStructureChanged(e)) {				
				packHeader();
			}
		}
	}

	private class SwapRowColumnHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Copies the action's enabled state onto the column control, keeping it in step with
			// the swap button.
			if ("enabled".equals(evt.getPropertyName())) {
				table.getColumnControl().setEnabled((Boolean) evt.getNewValue());
			}
		}
	}
	
	/**
	 * Standalone utility, separate from the panel: reads infl.txt from the user's documents folder
	 * and prints every line containing "path". The dot does not match line breaks, so each match
	 * is one line.
	 */
	public static void main(String[] args) throws IOException {
		String large = IOUtil.readText(new File(IOUtil.getMyDocuments(), "infl.txt"));
		Pattern pattern = Pattern.compile(".*path.*");
		Matcher matcher = pattern.matcher(large);
		while (matcher.find()) {
			System.out.println(matcher.group(0));
		}
	}

	public void setBeanModel(IBeanModel beanModel) {
		model.setBeanModel(beanModel);
	}

	public void scrollTo(int row, int col) {
		table.scrollCellToVisible(row, col);
	}

	public void refresh() {
		model.refresh();
	}

}
