/*
 * Builds the Swing components of the application on top of the base ComponentFactory. Each static
 * create method fetches the shared factory through getEcolegoFactory and calls the matching
 * createFactory instance method, which constructs the component, runs it through a component
 * updater and passes it to store. The setRenderersAndEditors overloads install the cell renderers
 * and editors for trees, combo boxes, lists and tables, keyed by value class. Most renderers and
 * editors are built lazily once and cached in fields, so every table configured by one factory
 * shares the same instances. The nested editors and renderer choose a delegate per cell from the
 * table's own default registries, and NumberCellEditor turns typed text into the cell's type
 * through that type's String constructor.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.renderer.CellContext;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.LabelProvider;
import org.jdesktop.swingx.renderer.StringValue;
import org.jdesktop.swingx.treetable.TreeTableModel;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.ui.component.matrix.EcolegoMatrixCellRenderer;
import se.belbezo.ecolego.ui.component.matrix.EcolegoMatrixConnectionRenderer;
import se.belbezo.ecolego.ui.component.matrix.EcolegoMatrixRegionRenderer;
import se.belbezo.ecolego.ui.component.table.ActionTableEditor;
import se.belbezo.ecolego.ui.component.table.ActionTableRenderer;
import se.belbezo.ecolego.ui.component.table.BlockNotificationIconValue;
import se.belbezo.ecolego.ui.component.table.DiscreteEventTableCellEditor;
import se.belbezo.ecolego.ui.component.table.EquationTableCellEditor;
import se.belbezo.ecolego.ui.component.table.PDFCellEditor;
import se.belbezo.ecolego.ui.component.table.SubSystemTableCellEditor;
import se.belbezo.ecolego.ui.component.table.ValidatableHighlighter;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.ecolego.ui.component.wizard.EcolegoWizardDescriptionPanel;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.ecolego.ui.workbench.views.blocks.BlockNotificationInfo;
import se.belbezo.ecolego.ui.workbench.views.info.EcolegoEditorPane;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.DefaultSubSystem;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.CategoryComboBox;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.UnitComboBox;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.gui.component.table.StringActionTableCellEditor;
import se.belbezo.facilialib.gui.component.textfield.BelbezoTextField;
import se.belbezo.facilialib.gui.component.tree.IconTreeCellRenderer;
import se.belbezo.facilialib.gui.component.wizard.JWizardDescriptionPanel;
import se.belbezo.facilialib.resources.Resources;

/**
 * Factory for the ui components of the Ecolego application.
 * <p>
 * Each static method, for example <code>createNameTextField</code>, invokes
 * an equivalent factory method, for example
 * <code>createFactoryNameTextField</code>.
 * 
 */
public class EcolegoComponentFactory extends ComponentFactory {

	/**
	 * Cached renderer and editor instances, each filled on first use by its create method and then
	 * returned on every later call, so tables configured by this factory share them.
	 */
	private ScientificCellRenderer scientificCellRenderer;
	private DefaultTableRenderer severityCellRenderer;
	private DefaultTableRenderer dataObjectRenderer;
	private ListCellRenderer comboBoxRenderer;
	private DefaultTableRenderer notificationCellRenderer;

	private NumberCellEditor numberCellEditor;

	private PDFCellEditor pdfCellEditor;

	private SubSystemTableCellEditor subSystemCellEditor;

	private DataObjectProvider dataObjectProvider;

	private DefaultCellEditor directionCellEditor;

	private DefaultTableRenderer directionCellRenderer;

	private DiscreteEventTableCellEditor discreteEventCellEditor;

	private NameTextTableCellRenderer nameRenderer;

	private NameTextTableCellEditor nameEditor;

	private ActionTableRenderer actionRenderer;

	private ActionTableEditor actionEditor;

	private DefaultTableRenderer nuclideRenderer;

	/**
	 * Picks the real renderer per cell. For a MultiDimensionalValueContainerEntryModel the model
	 * reports a class for each cell; otherwise the model's column class is used. The lookup then
	 * goes through the table's default renderer registry.
	 */
	public static class SwitchValueCellRenderer implements TableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			TableCellRenderer delegate = null;
			if (table.getModel() instanceof MultiDimensionalValueContainerEntryModel<?>) {
				MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>) table
						.getModel();
				// Row and column are converted to model indices because the table may be sorted or
				// have its columns reordered, and the model's getClass works in model coordinates.
				Class<?> clazz = model.getClass(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
				delegate = table.getDefaultRenderer(clazz);
			} else {
				delegate = table.getDefaultRenderer(table.getModel().getColumnClass(column));
			}
			return delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Chooses a delegate editor per cell in getTableCellEditorComponent and keeps it in the
	 * delegate field. The listener, cancel, stop, value and selection calls forward to that field,
	 * so they rely on getTableCellEditorComponent having picked a delegate first.
	 */
	public static class SwitchValueCellEditor implements TableCellEditor {
		TableCellEditor delegate;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			int modelRow = table.convertRowIndexToModel(row);
			int modelColumn = table.convertColumnIndexToModel(column);
			if (table.getModel() instanceof MultiDimensionalValueContainerEntryModel<?>) {
				MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>) table
						.getModel();
				Class<?> clazz = model.getClass(modelRow, modelColumn);
				delegate = table.getDefaultEditor(clazz);
			} else if (value != null) {
				delegate = table.getDefaultEditor(value.getClass());
			} else {
				// A null value gives no class to go on, so the bean behind the row decides:
				// parameters are edited as numbers, entry data objects as equations.
				if (table.getModel() instanceof ViewTableModel<?>) {
					ViewTableModel<?> tableModel = (ViewTableModel<?>) table.getModel();
					Object bean = tableModel.getBeanAt(modelRow);
					if (bean instanceof EcolegoParameter) {
						delegate = table.getDefaultEditor(Number.class);
					} else if (bean instanceof EntryDataObject) {
						delegate = table.getDefaultEditor(Equation.class);
					}
				}
			}
			// This editor is itself registered for Object.class, so a lookup can resolve back to
			// this instance. Returning null in that case, or when nothing matched, stops the table
			// from starting an edit instead of recursing forever.
			if (delegate != null && delegate != this) {
				return delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
			} else {
				return null;
			}
		}

		public void addCellEditorListener(CellEditorListener l) {
			delegate.addCellEditorListener(l);
		}

		public void cancelCellEditing() {
			delegate.cancelCellEditing();
		}

		public Object getCellEditorValue() {
			return delegate.getCellEditorValue();
		}

		public boolean isCellEditable(EventObject anEvent) {
			// Every event is accepted here, so whether a cell can be edited is left to the table
			// model's isCellEditable.
			return true;
		}

		public void removeCellEditorListener(CellEditorListener l) {
			delegate.removeCellEditorListener(l);
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return delegate.shouldSelectCell(anEvent);
		}

		public boolean stopCellEditing() {
			return delegate.stopCellEditing();
		}
	};

	/**
	 * Edits any cell type that has a public constructor taking one String.
	 * getTableCellEditorComponent resolves the cell's type and stores its constructor;
	 * stopCellEditing normalises the typed text and builds the value with that constructor. The
	 * built object is kept in the value field and handed back to the table by getCellEditorValue.
	 */
	public static class NumberCellEditor extends DefaultCellEditor {
		/**
		 * A single String parameter, so Double, Integer, BigDecimal and String columns all
		 * qualify.
		 */
		Class[] argTypes = new Class[] { String.class };
		Constructor constructor;
		Object value;

		public NumberCellEditor() {
			this(new BelbezoTextField());
		}

		public NumberCellEditor(final JTextField textField) {
			super(textField);
			getComponent().setName("Table.editor");
			textField.setHorizontalAlignment(JTextField.CENTER);
			this.editorComponent = textField;
			// A click count of one makes a single click start editing instead of the usual double
			// click.
			this.clickCountToStart = 1;

			// Define a new delegate to handle our text field
			this.delegate = new EditorDelegate() {
				public void setValue(Object value) {
					textField.setText((value != null) ? value.toString() : "");
					textField.selectAll();
				}

				public Object getCellEditorValue() {
					return textField.getText();
				}
			};
			// Pressing Enter fires the delegate's actionPerformed, which calls stopCellEditing and
			// so runs the parsing below.
			textField.addActionListener(delegate);
			((JTextField) getComponent()).setHorizontalAlignment(JTextField.LEFT);
		}

		@Override
		public boolean stopCellEditing() {
			// Reads the raw text from the delegate, not the parsed value field, which is still
			// null at this point.
			String s = (String) super.getCellEditorValue();
			// Spellings are normalised to the forms Double's String constructor accepts, for
			// example "INF" becomes "Infinity" and "-inf" becomes "-Infinity".
			if ("inf".equalsIgnoreCase(s) || "infinity".equalsIgnoreCase(s)) {
				s = "Infinity";
			} else if ("-inf".equalsIgnoreCase(s) || "-infinity".equalsIgnoreCase(s)) {
				s = "-Infinity";
			} else if ("nan".equalsIgnoreCase(s)) {
				s = "NaN";
			} else {
				// Comma decimal separators and spaces are removed, so "1 234,5" becomes "1234.5"
				// before parsing.
				s = s.replace(",", ".").replace(" ", "");
			}
			// Empty text commits an empty string only for String cells. Any other type keeps the
			// null set when editing began, so clearing a number cell stores null.
			if ("".equals(s)) {
				if (constructor.getDeclaringClass() == String.class) {
					value = s;
				}
				return super.stopCellEditing();
			}
			try {
				// If the constructor rejects the text, for example "abc" for a Double cell, the
				// border turns red and false keeps the editor open so the user can correct it.
				value = constructor.newInstance(s);
			} catch (Exception e) {
				((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
				return false;
			}
			return super.stopCellEditing();
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
			// The result from the previous edit is cleared, and the black border replaces any red
			// error border left from a failed edit.
			this.value = null;
			((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
			try {
				Class<?> type;
				if (table.getModel() instanceof MultiDimensionalValueContainerEntryModel<?>) {
					MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>) table
							.getModel();
					type = model.getClass(table.convertRowIndexToModel(r), table.convertColumnIndexToModel(c));
				} else {
					type = table.getColumnClass(c);
				}
				// Object cells are edited as plain strings. Double cells are right-aligned like
				// numbers.
				if (type == Object.class) {
					type = String.class;
				} else if (type == Double.class) {
					((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
				}
				// A type without a public String constructor makes getConstructor throw, and
				// returning null makes JTable refuse to start the edit.
				constructor = type.getConstructor(argTypes);
			} catch (Exception e) {
				return null;
			}

			return super.getTableCellEditorComponent(table, value, isSelected, r, c);
		}

		public Object getCellEditorValue() {
			return value;
		}
	}

	/**
	 * Creates a split tool bar button.
	 * 
	 * @param action
	 *            the initial <code>Action</code> of the button, can be null
	 * @return the created button
	 */
	public static JideSplitButton createSplitToolBarButton(Action action) {
		// Defaults are no custom text, large icon, rollover on, not focusable and no action name,
		// so the button shows an icon with empty text.
		return getEcolegoFactory().createFactorySplitToolBarButton(action, null, true, true, false, false);
	}

	/**
	 * Creates a split tool bar button.
	 * 
	 * @param action
	 *            the initial <code>Action</code> of the button, can be null
	 * @return the created button
	 */
	private JideSplitButton createFactorySplitToolBarButton(Action action, String customText, boolean useLargeIcon, boolean rollover, boolean focusable, boolean useName) {
		JideSplitButton button;
		// With an action the button is built from it and decorated and bound to it. Without one it
		// gets only the large-icon client property.
		if (action != null) {
			button = new JideSplitButton(action);
			button.putClientProperty("use-large-icon", useLargeIcon);
			decorateButton(action, button);
			bindButtonToAction(button, action);
		} else {
			button = new JideSplitButton();
			button.putClientProperty("use-large-icon", useLargeIcon);
		}
		// Text precedence is custom text, then the action's name, then empty. useName with a null
		// action has no name to read, so useName needs a non-null action.
		if (customText != null) {
			button.setText(customText);
		} else if (useName) {
			button.setText((String) action.getValue(Action.NAME));
		} else {
			button.setText("");
		}
		button.setRolloverEnabled(rollover);
		button.setFocusable(focusable);
		store(button);
		getComponentUpdater(JComponent.class).updateComponent(button);
		return button;
	}

	/**
	 * The cast requires the factory registered with the base class to be an
	 * EcolegoComponentFactory; any other factory gives a ClassCastException.
	 */
	public static EcolegoComponentFactory getEcolegoFactory() {
		return (EcolegoComponentFactory) getFactory();
	}

	@Override
	protected void setUIDefaults() {
		super.setUIDefaults();
		UIDefaults defaults = UIManager.getDefaults();
		defaults.put("DockableFrameTitlePane.titleBarComponent", true);
		Font font = defaults.getFont("Label.font");
		// The dockable frame title font is the label font enlarged by two points, for example 12
		// becomes 14.
		defaults.put("DockableFrameTitlePane.font", font.deriveFont(font.getSize() + 2f));
	}

	public static NameTextField createNameTextField() {
		return getEcolegoFactory().createFactoryNameTextField();
	}

	public NameTextField createFactoryNameTextField() {
		// The text field is sized for 30 columns.
		NameTextField textField = new NameTextField(30);
		getComponentUpdater(JComponent.class).updateComponent(textField);
		store(textField);
		return textField;
	}

	public static UnitComboBox createUnitComboBox() {
		return getEcolegoFactory().createFactoryUnitComboBox();
	}

	public UnitComboBox createFactoryUnitComboBox() {
		UnitComboBox comboBox = new UnitComboBox();
		getComponentUpdater(JComponent.class).updateComponent(comboBox);
		store(comboBox);
		return comboBox;
	}

	public static CategoryComboBox createCategoryComboBox() {
		return getEcolegoFactory().createFactoryCategoryComboBox();
	}

	public CategoryComboBox createFactoryCategoryComboBox() {
		CategoryComboBox comboBox = new CategoryComboBox();
		getComponentUpdater(JComponent.class).updateComponent(comboBox);
		store(comboBox);
		return comboBox;
	}

	public static ChooseFromListPanel createChooseFromListPanel(String availableHeader, String chosenHeader) {
		return createChooseFromListPanel(availableHeader, chosenHeader, false);
	}

	public static ChooseFromListPanel createChooseFromListPanel(String availableHeader, String chosenHeader, boolean showNumbers) {
		return getEcolegoFactory().createFactoryChooseFromListPanel(availableHeader, chosenHeader, showNumbers);
	}

	public ChooseFromListPanel createFactoryChooseFromListPanel(String availableHeader, String chosenHeader, boolean showNumbers) {
		// The panel is returned as built, without the updater and store steps the other create
		// methods run.
		return new ChooseFromListPanel(availableHeader, chosenHeader, showNumbers);
	}

	public static ChooseAndOrderListPanel createChooseAndOrderListPanel(String availableHeader, String chosenHeader) {
		return createChooseAndOrderListPanel(availableHeader, chosenHeader, false);
	}

	public static ChooseAndOrderListPanel createChooseAndOrderListPanel(String availableHeader, String chosenHeader, boolean showNumbers) {
		return getEcolegoFactory().createFactoryChooseAndOrderListPanel(availableHeader, chosenHeader, showNumbers);
	}

	public ChooseAndOrderListPanel createFactoryChooseAndOrderListPanel(String availableHeader, String chosenHeader, boolean showNumbers) {
		return new ChooseAndOrderListPanel(availableHeader, chosenHeader, showNumbers);
	}

	public JEditorPane createFactoryEditorPane() {
		JEditorPane editor = new EcolegoEditorPane();
		editor.setEditable(false);
		editor.setContentType("text/html");
		editor.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

		// The cast is valid only because the text/html content type set above makes the pane
		// install an HTMLEditorKit, so these steps must stay in this order.
		HTMLEditorKit htmlEditorKit = (HTMLEditorKit) editor.getEditorKit();
		addBulletToStyleSheet(htmlEditorKit);

		getComponentUpdater(JComponent.class).updateComponent(editor);
		store(editor);

		return editor;
	}

	@Override
	public EcolegoList createFactoryList(ListModel model) {
		EcolegoList list;
		// A null model is replaced by an empty DefaultListModel, so the list always has a model
		// that can take elements.
		if (model != null) {
			list = new EcolegoList(model);
		} else {
			list = new EcolegoList(new DefaultListModel());
		}
		list.setSorted(true);
		setRenderersAndEditors(list);
		store(list);
		return list;
	}

	@Override
	public EcolegoTable createFactoryTable(TableModel model) {
		// The table is created without a model so that sorting, the updater and all renderers and
		// editors are in place before any data is attached.
		EcolegoTable table = new EcolegoTable();
		table.setAutoCreateRowSorter(true);
		table.setSortsOnUpdates(true);
		table.setColumnControlVisible(true);
		getComponentUpdater(JTable.class).updateComponent(table);

		setRenderersAndEditors(table);

		table.setCellSelectionEnabled(true);
		table.setHorizontalScrollEnabled(true);
		store(table);
		// A null model leaves the table's own default model in place.
		if (model != null) {
			table.setModel(model);
		}
		return table;
	}

	public JComboBox createFactoryComboBox(ComboBoxModel model) {
		JComboBox box = new EcolegoComboBox(model);
		getComponentUpdater(JComponent.class).updateComponent(box);
		store(box);
		// The renderer is set after store and the updater, and it is the single cached combo box
		// renderer shared by every combo box from this factory.
		box.setRenderer(createComboBoxRenderer());
		return box;
	}

	public JXTree createFactoryTree(TreeModel model) {
		JXTree tree;
		// A null model uses the tree's no-argument constructor instead of passing null on.
		if (model == null) {
			tree = new EcolegoTree();
		} else {
			tree = new EcolegoTree(model);
		}
		setRenderersAndEditors(tree);
		getComponentUpdater(JComponent.class).updateComponent(tree);
		store(tree);
		return tree;
	}

	public JXTreeTable createFactoryTreeTable(TreeTableModel model) {

		JXTreeTable treeTable = new EcolegoTreeTable();

		// Renderers and editors go in before the model, as for plain tables, and the JTable
		// updater is used because a tree table is a table.
		setRenderersAndEditors(treeTable);

		if (model != null) {
			treeTable.setTreeTableModel(model);
		}
		treeTable.setCellSelectionEnabled(true);
		getComponentUpdater(JTable.class).updateComponent(treeTable);
		store(treeTable);
		return treeTable;
	}

	@Override
	protected JMenuBar createFactoryMenuBar() {
		JMenuBar bar = super.createFactoryMenuBar();
		// Single header style and an empty border style are the JGoodies Looks client properties
		// used for menu bars, and the same pair is set on tool bars below.
		bar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		bar.putClientProperty("Plastic.borderStyle", BorderStyle.EMPTY);
		return bar;
	}

	@Override
	protected EcolegoMatrix createFactoryMatrix(ITreeConnectionModel matrixModel) {
		// The matrix is stored before its cell, connection and region renderers are replaced with
		// the application's own.
		EcolegoMatrix matrix = new EcolegoMatrix(matrixModel);
		store(matrix);
		matrix.setCellRenderer(new EcolegoMatrixCellRenderer());
		matrix.setConnectionRenderer(new EcolegoMatrixConnectionRenderer());
		matrix.setRegionRenderer(new EcolegoMatrixRegionRenderer());
		return matrix;
	}

	@Override
	public JToolBar createFactoryToolBar(Action[] actions, int orientation, boolean buttonGroup) {
		JToolBar bar = super.createFactoryToolBar(actions, orientation, buttonGroup);
		bar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
		bar.putClientProperty("Plastic.borderStyle", BorderStyle.EMPTY);
		return bar;
	}

	public JLabel createFactoryLabel(String text, Icon icon, int orientation, String tooltip) {
		JLabel label = new EcolegoLabel(text, icon, orientation);
		label.setToolTipText(tooltip);
		getComponentUpdater(JLabel.class).updateComponent(label);
		store(label);
		return label;
	}

	@Override
	public JFileChooser createFactoryFileChooser(File homeDir) {
		JFileChooser chooser = super.createFactoryFileChooser(homeDir);
		// The accessory panel lists the library home first, but only when the preference is on,
		// then the backup home, then the inherited default buttons.
		DirectoryAccessPanel panel = new DirectoryAccessPanel(chooser) {
			public void addDefaultButtons() {
				if (Resources.getBooleanPreference("io.show-library-directory-access-button")) {
					addFile(Library.getInstance().getLibraryHome(), Labels.LIBRARY, false);
				}
				addFile(Util.getPersistence().getBackupHome(), Labels.BACKUP, false);
				super.addDefaultButtons();
			}
		};
		chooser.setAccessory(panel.getView());
		return chooser;
	}

	public JWizardDescriptionPanel createFactoryWizardDescriptionPanel() {
		return new EcolegoWizardDescriptionPanel();
	}

	public JTabbedPane createFactoryTabbedPane(int pos) {
		JideTabbedPane pane = new JideTabbedPane(pos);
		// Zero insets remove the padding around the tab content area.
		pane.setContentBorderInsets(new Insets(0, 0, 0, 0));
		getComponentUpdater(JComponent.class).updateComponent(pane);
		store(pane);
		return pane;
	}

	public void setRenderersAndEditors(JTree tree) {
		tree.setCellRenderer(createTreeCellRenderer());
	}

	public void setRenderersAndEditors(JComboBox box) {
		// Combo boxes and lists share the one cached data object provider.
		box.setRenderer(new DefaultListRenderer(createDataObjectProvider()));
	}

	public void setRenderersAndEditors(JList list) {
		list.setCellRenderer(new DefaultListRenderer(createDataObjectProvider()));
	}

	public void setRenderersAndEditors(JXTreeTable tree) {
		tree.setTreeCellRenderer(createTreeCellRenderer());
		// The cast selects the JXTable overload; without it overload resolution would pick this
		// JXTreeTable method again and recurse.
		setRenderersAndEditors((JXTable) tree);
	}

	public void setRenderersAndEditors(JXTable table) {
		// Defaults from the base class are installed first, so any class registered below replaces
		// the base entry for that class.
		super.setRenderersAndEditors(table);

		table.addHighlighter(new ValidatableHighlighter());

		table.setDefaultRenderer(Icon.class, createIconCellRenderer());
		table.setDefaultRenderer(Double.class, createScientificCellRenderer());
		table.setDefaultRenderer(Severity.class, createSeverityCellRenderer());
		table.setDefaultRenderer(DefaultNuclide.class, createNuclideRenderer());

		// One shared renderer serves all these data object types. Each class is registered
		// separately because JTable's lookup walks only superclasses, not implemented interfaces,
		// so an interface column class such as ISubSystem needs its own entry.
		table.setDefaultRenderer(OutputReference.class, createDataObjectRenderer());
		table.setDefaultRenderer(DiscreteEvent.class, createDataObjectRenderer());
		table.setDefaultRenderer(InventoryReference.class, createDataObjectRenderer());
		table.setDefaultRenderer(DefaultDataObject.class, createDataObjectRenderer());
		table.setDefaultRenderer(DefaultSubSystem.class, createDataObjectRenderer());
		table.setDefaultRenderer(ISubSystem.class, createDataObjectRenderer());
		table.setDefaultRenderer(IComponent.class, createDataObjectRenderer());
		table.setDefaultRenderer(IDataObject.class, createDataObjectRenderer());

		table.setDefaultRenderer(DiscreteEventEntry.Direction.class, createDirectionTableCellRenderer());
		table.setDefaultRenderer(BlockNotificationInfo.class, createNotificationTableCellRenderer());
		table.setDefaultRenderer(Action.class, createActionCellRenderer());
		table.setDefaultRenderer(INameText.class, createNameCellRenderer());

		// String cells get their own editor, so text columns never reach the switching editor
		// registered for Object.
		table.setDefaultEditor(String.class, new StringActionTableCellEditor(new StringCellEditor()));
		// Object is the last stop of JTable's superclass walk, so any class without a more
		// specific editor ends at SwitchValueCellEditor, which then chooses by cell.
		table.setDefaultEditor(Object.class, new SwitchValueCellEditor());
		table.setDefaultEditor(Boolean.class, new BooleanTableCellEditor());
		table.setDefaultEditor(Equation.class, new EquationTableCellEditor(false));
		table.setDefaultEditor(PDF.class, createPDFCellEditor());
		// Registered for Number, so Double and Integer columns reach the number editor through the
		// superclass walk.
		table.setDefaultEditor(Number.class, createNumberCellEditor());
		table.setDefaultEditor(ISubSystem.class, createSubSystemTableCellEditor());
		table.setDefaultEditor(DiscreteEventEntry.Direction.class, createDirectionTableCellEditor());
		table.setDefaultEditor(DiscreteEvent.class, createDiscreteEventTableCellEditor());
		table.setDefaultEditor(INameText.class, createNameCellEditor());
		table.setDefaultEditor(Action.class, createActionCellEditor());

	}

	public ScientificCellRenderer createScientificCellRenderer() {
		// Built on first call and cached, so every table configured by this factory shares one
		// instance.
		if (scientificCellRenderer == null) {
			scientificCellRenderer = new ScientificCellRenderer();
		}
		return scientificCellRenderer;
	}

	private TableCellRenderer createSeverityCellRenderer() {
		if (severityCellRenderer == null) {
			severityCellRenderer = new DefaultTableRenderer(new LabelProvider() {

				@Override
				public void format(CellContext cc) {
					Severity s = (Severity) cc.getValue();
					// A null severity clears the icon; otherwise the icon comes from JGoodies
					// Validation's icon for that severity.
					if (s == null) {
						rendererComponent.setIcon(null);
					} else {
						Icon icon = ValidationResultViewFactory.getIcon(s);
						rendererComponent.setIcon(icon);
					}
				}
			});
		}
		return severityCellRenderer;
	}

	public TreeCellRenderer createTreeCellRenderer() {
		return new IconTreeCellRenderer();
	}

	public TableCellRenderer createDataObjectRenderer() {
		if (dataObjectRenderer == null) {
			dataObjectRenderer = new DefaultTableRenderer(createDataObjectProvider());
		}
		return dataObjectRenderer;
	}

	public TableCellRenderer createNuclideRenderer() {
		if (nuclideRenderer == null) {
			// The lambda is cast to an intersection type with Serializable so the renderer built
			// from it can be serialized.
			nuclideRenderer = new DefaultTableRenderer(new LabelProvider(
					(StringValue & Serializable) dataObject -> RendererUtil.getDisplayName((IDataObject) dataObject, false, false)));
		}
		return nuclideRenderer;
	}

	private TableCellRenderer createDirectionTableCellRenderer() {
		if (directionCellRenderer == null) {
			// No string converter is given, so the value's default text is shown, centred in the
			// cell.
			directionCellRenderer = new DefaultTableRenderer(null, JLabel.CENTER);
		}
		return directionCellRenderer;
	}

	public TableCellRenderer createNotificationTableCellRenderer() {
		if (notificationCellRenderer == null) {
			// No string converter is given, and the notification icon value supplies the icon for
			// the cell.
			notificationCellRenderer = new DefaultTableRenderer(null, new BlockNotificationIconValue());
		}
		return notificationCellRenderer;
	}

	private DataObjectProvider createDataObjectProvider() {
		if (dataObjectProvider == null) {
			dataObjectProvider = new DataObjectProvider();
		}
		return dataObjectProvider;
	}

	private ListCellRenderer createComboBoxRenderer() {
		if (comboBoxRenderer == null) {
			// This renderer gets its own new DataObjectProvider, not the shared instance from
			// createDataObjectProvider.
			comboBoxRenderer = new DefaultListRenderer(new DataObjectProvider());
		}
		return comboBoxRenderer;
	}

	private PDFCellEditor createPDFCellEditor() {
		if (pdfCellEditor == null) {
			pdfCellEditor = new PDFCellEditor();
		}
		return pdfCellEditor;
	}

	private SubSystemTableCellEditor createSubSystemTableCellEditor() {
		if (subSystemCellEditor == null) {
			subSystemCellEditor = new SubSystemTableCellEditor();
		}
		return subSystemCellEditor;
	}

	private TableCellEditor createNumberCellEditor() {
		if (numberCellEditor == null) {
			numberCellEditor = new NumberCellEditor();
		}
		return numberCellEditor;
	}

	private TableCellEditor createDirectionTableCellEditor() {
		if (directionCellEditor == null) {
			// The combo box lists every Direction constant and centres them, matching the centred
			// renderer used for direction cells.
			JComboBox box = ComponentFactory.createComboBox(DiscreteEventEntry.Direction.values());
			DefaultListRenderer renderer = new DefaultListRenderer(null, JLabel.CENTER);
			box.setRenderer(renderer);
			directionCellEditor = new DefaultCellEditor(box);
		}
		return directionCellEditor;
	}

	private TableCellEditor createDiscreteEventTableCellEditor() {
		if (discreteEventCellEditor == null) {
			discreteEventCellEditor = new DiscreteEventTableCellEditor();
		}
		return discreteEventCellEditor;
	}

	public TableCellRenderer createNameCellRenderer() {
		if (nameRenderer == null) {
			nameRenderer = new NameTextTableCellRenderer();
		}
		return nameRenderer;
	}

	public TableCellEditor createNameCellEditor() {
		// Name cells use one cached editor, paired with the cached name renderer above.
		if (nameEditor == null) {
			nameEditor = new NameTextTableCellEditor();
		}
		return nameEditor;
	}

	public TableCellRenderer createActionCellRenderer() {
		if (actionRenderer == null) {
			actionRenderer = new ActionTableRenderer();
		}
		return actionRenderer;
	}

	public TableCellEditor createActionCellEditor() {
		// Action cells likewise share one cached editor, registered for Action.class next to the
		// cached action renderer.
		if (actionEditor == null) {
			actionEditor = new ActionTableEditor();
		}
		return actionEditor;
	}
}
