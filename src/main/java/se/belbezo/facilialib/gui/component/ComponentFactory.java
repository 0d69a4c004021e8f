/*
 * Builds the programs' Swing components through one installed factory: each static method calls
 * getFactory, which installs a plain ComponentFactory on first use, and then either a
 * createFactory hook or init. init runs the updater for the component's class and then store,
 * which keeps a weak reference so setLookAndFeel can later run updateComponentTreeUI on each live
 * component. Tool bar buttons and menu items for state actions that have a group share
 * ButtonGroups, kept per owner component and per action group in a client property. A few
 * creators, such as the browse panel, on/off panel and wizard description panel, bypass init and
 * are neither updated nor remembered.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.Component;
import java.awt.LayoutManager;
import java.io.File;
import java.text.Format;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.TreeModel;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;
import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.IconValues;
import org.jdesktop.swingx.renderer.MappedValue;
import org.jdesktop.swingx.renderer.StringValues;
import org.jdesktop.swingx.treetable.TreeTableModel;

import com.jidesoft.swing.JideSplitButton;

import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.component.textfield.DecoratedTextField;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.facilialib.gui.component.wizard.JWizardDescriptionPanel;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Creates the Swing components of the programs. The static methods delegate to the installed
 * factory ({@link #install}); a program's factory overrides the <code>createFactoryX</code>
 * methods to give components its own classes, renderers and looks. Created components are
 * remembered (weakly) so a change of look and feel updates them.
 */
public class ComponentFactory {
	/** Client property of buttons that should show the action's large icon. */
	public static final String USE_LARGE_ICON = "use-large-icon";
	/**
	 * Key of the owner's client property that maps each action group to its ButtonGroup; see
	 * getButtonGroup.
	 */
	private static final String BUTTON_GROUPS = "belbezo.button-groups";

	/**
	 * Null until install or the first getFactory call. Each instance keeps its own component list,
	 * so after install of another factory only components made from then on are refreshed by
	 * setLookAndFeel.
	 */
	private static ComponentFactory factory;

	/**
	 * Weak references let remembered components still be garbage collected; cleared entries are
	 * pruned in store and in updateComponents. All access synchronizes on the list.
	 */
	private final List<WeakReference<Object>> components = new ArrayList<WeakReference<Object>>();

	/** Sets up a component of a kind after it was created. */
	public interface ComponentUpdater {
		/**
		 * Called by init with each new component whose runtime class got this updater from
		 * getComponentUpdater.
		 */
		void updateComponent(JComponent component);
	}

	private static final ComponentUpdater NO_UPDATE = new ComponentUpdater() {
		public void updateComponent(JComponent component) {
		}
	};

	protected ComponentFactory() {
	}

	/** Installs the factory the static methods use and sets its UI defaults. */
	public static void install(ComponentFactory componentFactory) {
		// componentFactory must not be null, since setUIDefaults is called on it at once. Its
		// UIManager defaults are then in place before it creates anything.
		factory = componentFactory;
		factory.setUIDefaults();
	}

	public static ComponentFactory getFactory() {
		// The first static create call without a prior install falls back to a plain factory with
		// empty UI defaults.
		if (factory == null) {
			install(new ComponentFactory());
		}
		return factory;
	}

	/**
	 * Sets the look and feel (class name) and updates the components created so far. One that
	 * can't be loaded here (e.g. a Windows look and feel elsewhere) leaves the current one.
	 */
	public static void setLookAndFeel(String lookAndFeel) {
		try {
			// LinkageError is caught as well, for look-and-feel classes that fail to load. Any
			// failure returns here, before components are touched, so the current look stays and
			// nothing is refreshed.
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception | LinkageError e) {
			e.printStackTrace();
			return;
		}
		ComponentFactory f = getFactory();
		// Defaults are set before the refresh so the new component UIs read them.
		f.setUIDefaults();
		f.updateComponents();
	}

	/** Puts the factory's defaults into the UIManager. */
	protected void setUIDefaults() {
	}

	/** Remembers the component for look and feel updates. */
	protected void store(Object component) {
		synchronized (components) {
			// Pruning on every store keeps the list to about the number of live components, at the
			// cost of one pass per new component.
			components.removeIf(r -> r.get() == null);
			components.add(new WeakReference<Object>(component));
		}
	}

	private void updateComponents() {
		synchronized (components) {
			// An explicit iterator allows removing cleared references during the walk; stored
			// objects that are not Components are kept but skipped.
			for (Iterator<WeakReference<Object>> i = components.iterator(); i.hasNext();) {
				Object c = i.next().get();
				if (c == null) {
					i.remove();
				} else if (c instanceof Component) {
					// updateComponentTreeUI also refreshes the component's children.
					SwingUtilities.updateComponentTreeUI((Component) c);
				}
			}
		}
	}

	/** The updater of components of the class; by default one that changes nothing. */
	protected ComponentUpdater getComponentUpdater(Class<?> componentClass) {
		// Looked up by the exact runtime class. A combo box from createFactoryComboBox is asked
		// for as BelbezoComboBox.class, not JComboBox.class.
		return NO_UPDATE;
	}

	/**
	 * The updater runs before store. The same instance is returned so static callers can return
	 * init(new X()) directly.
	 */
	private <T extends JComponent> T init(T c) {
		getComponentUpdater(c.getClass()).updateComponent(c);
		store(c);
		return c;
	}

	// ---------------------------------------------------------------- buttons

	public static JButton createButton() {
		return getFactory().init(new JButton());
	}

	public static JButton createButton(String text) {
		return getFactory().init(new JButton(text));
	}

	public static JButton createButton(Action action) {
		JButton button = new JButton(action);
		getFactory().decorateButton(action, button);
		return getFactory().init(button);
	}

	/**
	 * The text replaces the action's name; a null icon keeps the icon the action set.
	 */
	public static JButton createButton(Action action, String text, Icon icon) {
		JButton button = createButton(action);
		button.setText(text);
		if (icon != null) {
			button.setIcon(icon);
		}
		return button;
	}

	/** A button for the action, added to the tool bar. */
	public static JButton createButton(Action action, JToolBar toolBar) {
		JButton button = createButton(action);
		toolBar.add(button);
		return button;
	}

	/** Shows the large icon of the action when the button asks for it. */
	public static void decorateButton(Action action, AbstractButton button) {
		if (action == null) {
			return;
		}
		if (Boolean.TRUE.equals(button.getClientProperty(USE_LARGE_ICON))) {
			Object large = action.getValue(Action.LARGE_ICON_KEY);
			if (large == null) {
				large = action.getValue("___LargeIcon___");
			}
			if (large instanceof Icon) {
				button.setIcon((Icon) large);
			}
			setIcon(button, action.getValue("___LargePressedIcon___"), 0);
			setIcon(button, action.getValue("___LargeRolloverIcon___"), 1);
			setIcon(button, action.getValue("___LargeDisabledIcon___"), 2);
		}
	}

	/**
	 * The code in which selects the setter: 0 sets the pressed icon, 1 the rollover icon, and any
	 * other value the disabled icon.
	 */
	private static void setIcon(AbstractButton button, Object icon, int which) {
		if (icon instanceof Icon) {
			if (which == 0) {
				button.setPressedIcon((Icon) icon);
			} else if (which == 1) {
				button.setRolloverIcon((Icon) icon);
			} else {
				button.setDisabledIcon((Icon) icon);
			}
		}
	}

	/** Keeps a toggle button and a state action selected together. */
	public void bindButtonToAction(AbstractButton button, Action action) {
		// Copies the current selected state of an AbstractActionExt state action onto the button;
		// any other action leaves the button as it is.
		if (action instanceof AbstractActionExt && ((AbstractActionExt) action).isStateAction()) {
			button.setSelected(((AbstractActionExt) action).isSelected());
		}
	}

	public static JCheckBox createCheckBox() {
		return getFactory().init(new JCheckBox());
	}

	public static JCheckBox createCheckBox(String text) {
		return getFactory().init(new JCheckBox(text));
	}

	public static JCheckBox createCheckBox(String text, boolean selected) {
		return getFactory().init(new JCheckBox(text, selected));
	}

	public static JCheckBox createCheckBox(Action action) {
		return getFactory().init(new JCheckBox(action));
	}

	public static JRadioButton createRadioButton() {
		return getFactory().init(new JRadioButton());
	}

	public static JRadioButton createRadioButton(String text) {
		return getFactory().init(new JRadioButton(text));
	}

	public static JRadioButton createRadioButton(Action action) {
		return getFactory().init(new JRadioButton(action));
	}

	// ---------------------------------------------------------------- tool bars

	public static JToolBar createToolBar() {
		// Horizontal, with no exclusive group.
		return getFactory().createFactoryToolBar(null, SwingConstants.HORIZONTAL, false);
	}

	public static JToolBar createToolBar(Action[] actions) {
		return getFactory().createFactoryToolBar(actions, SwingConstants.HORIZONTAL, false);
	}

	/**
	 * A floatable-less tool bar with a button per action; with buttonGroup the state actions'
	 * buttons are exclusive.
	 */
	public JToolBar createFactoryToolBar(Action[] actions, int orientation, boolean buttonGroup) {
		JToolBar bar = new JToolBar(orientation);
		bar.setFloatable(false);
		bar.setRollover(true);
		bar.setOpaque(false);
		if (actions != null) {
			// Only JToggleButtons join the group, and createFactoryToolBarButton makes those for
			// state actions alone. With actions {copy, boldState, italicState} and buttonGroup
			// true, only the two state buttons exclude each other.
			ButtonGroup group = buttonGroup ? new ButtonGroup() : null;
			for (Action action : actions) {
				// Each button gets large icons and no text, and goes through init on its own
				// before the bar does.
				AbstractButton b = createToolBarButton(action);
				if (group != null && b instanceof JToggleButton) {
					group.add(b);
				}
				bar.add(b);
			}
		}
		return init(bar);
	}

	/** A tool bar button with the action's large icon and no text. */
	public static AbstractButton createToolBarButton(Action action) {
		return getFactory().createFactoryToolBarButton(action, null, true);
	}

	/** A tool bar button that shows the action's name too, when showText. */
	public static AbstractButton createToolBarButton(Action action, boolean showText) {
		// A null action or showText false passes null text, so a button with an icon shows only
		// the icon.
		return getFactory().createFactoryToolBarButton(action,
				showText && action != null ? (String) action.getValue(Action.NAME) : null, true);
	}

	public static AbstractButton createToolBarButton(Action action, String text) {
		return getFactory().createFactoryToolBarButton(action, text, true);
	}

	/**
	 * The button with the text; the action's accelerator works in the component (when given). The
	 * caller adds the button where it belongs.
	 */
	public static AbstractButton createToolBarButton(Action action, String text, JComponent component) {
		AbstractButton button = createToolBarButton(action, text);
		Object key = action != null ? action.getValue(Action.ACCELERATOR_KEY) : null;
		if (component != null && key instanceof javax.swing.KeyStroke) {
			// The key works while focus is anywhere inside the component. The action is its own
			// key in the component's action map.
			component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((javax.swing.KeyStroke) key, action);
			component.getActionMap().put(action, action);
		}
		// state actions of one group become exclusive buttons of the component, as menu items do
		if (component != null && isStateAction(action) && ((AbstractActionExt) action).getGroup() != null) {
			// The group comes from the component's BUTTON_GROUPS map, so it is shared with radio
			// menu items built for the same owner and action group.
			getButtonGroup(component, ((AbstractActionExt) action).getGroup()).add(button);
		}
		return button;
	}

	/**
	 * A small tool bar button with the action's small icon; state actions of one group become
	 * exclusive buttons of the container the button is put in, as menu items do.
	 */
	public static AbstractButton createTinyToolBarButton(Action action) {
		AbstractButton button = getFactory().createFactoryToolBarButton(action, null, false);
		if (isStateAction(action) && ((AbstractActionExt) action).getGroup() != null) {
			// Hierarchy events come on every parent or showing change. The null check on the
			// model's group adds the button only once, and to its first JComponent parent; moving
			// it later keeps that first group. The cast relies on the model being a
			// DefaultButtonModel, as the models of JButton and JToggleButton are.
			button.addHierarchyListener(e -> {
				if (button.getParent() instanceof JComponent
						&& ((javax.swing.DefaultButtonModel) button.getModel()).getGroup() == null) {
					getButtonGroup((JComponent) button.getParent(), ((AbstractActionExt) action).getGroup()).add(button);
				}
			});
		}
		return button;
	}

	public static AbstractButton createTinyToolBarButton(Action action, JToolBar toolBar) {
		AbstractButton button = createTinyToolBarButton(action);
		toolBar.add(button);
		return button;
	}

	protected AbstractButton createFactoryToolBarButton(Action action, String text, boolean useLargeIcon) {
		boolean state = action instanceof AbstractActionExt && ((AbstractActionExt) action).isStateAction();
		AbstractButton button = state ? new JToggleButton() : new JButton();
		// Set before decorateButton, which reads it to choose large icons.
		button.putClientProperty(USE_LARGE_ICON, useLargeIcon);
		// setAction installs the action's own icon and name, so the large icons must be applied
		// after it or they would be overwritten.
		button.setAction(action);
		decorateButton(action, button);
		bindButtonToAction(button, action);
		// An action with an icon and null text ends up icon-only. An action without an icon keeps
		// its name as the button text, because setText(null) is skipped.
		if (text != null || button.getIcon() != null) { // a button without icon keeps the action's name
			button.setText(text);
		}
		// A button that cannot take focus leaves focus in the component being edited when clicked.
		button.setFocusable(false);
		button.setRolloverEnabled(true);
		return init(button);
	}

	// ---------------------------------------------------------------- menus

	public static JMenuBar createMenuBar() {
		return getFactory().createFactoryMenuBar();
	}

	protected JMenuBar createFactoryMenuBar() {
		return init(new JMenuBar());
	}

	public static JMenu createMenu(String text) {
		return getFactory().init(new JMenu(text));
	}

	public static JMenu createMenu(Action action) {
		return getFactory().init(new JMenu(action));
	}

	public static JPopupMenu createPopupMenu() {
		return getFactory().init(new JPopupMenu());
	}

	public static JPopupMenu createPopupMenu(String label) {
		return getFactory().init(new JPopupMenu(label));
	}

	/** Adds a separator unless the menu is empty or already ends with one. */
	public static void addSeparator(JPopupMenu menu) {
		// Skipping an empty menu or a trailing separator avoids leading and doubled separators.
		int n = menu.getComponentCount();
		if (n > 0 && !(menu.getComponent(n - 1) instanceof JSeparator)) {
			menu.addSeparator();
		}
	}

	/** A menu item; a state action gives a check box item. */
	public static JMenuItem createMenuItem(Action action) {
		JMenuItem item;
		if (isStateAction(action)) {
			// A state action gives a check box item whose initial selection is copied from the
			// action.
			item = new JCheckBoxMenuItem(action);
			item.setSelected(((AbstractActionExt) action).isSelected());
		} else {
			item = new JMenuItem(action);
		}
		return getFactory().init(item);
	}

	/** A menu item for the menu; state actions of one group become exclusive radio items. */
	public static JMenuItem createMenuItem(Action action, JMenu menu) {
		return createGroupedMenuItem(action, menu);
	}

	public static JMenuItem createMenuItem(Action action, JPopupMenu menu) {
		return createGroupedMenuItem(action, menu);
	}

	/** A menu item with its own text instead of the action's name. */
	public static JMenuItem createMenuItem(Action action, String text, JPopupMenu menu) {
		JMenuItem item = createGroupedMenuItem(action, menu);
		item.setText(text);
		return item;
	}

	public static JMenuItem createMenuItem(Action action, JideSplitButton button) {
		return createGroupedMenuItem(action, button);
	}

	private static JMenuItem createGroupedMenuItem(Action action, JComponent owner) {
		// Non-state actions, and state actions without a group, fall back to the plain item.
		if (!isStateAction(action) || ((AbstractActionExt) action).getGroup() == null) {
			return createMenuItem(action);
		}
		AbstractActionExt ext = (AbstractActionExt) action;
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
		item.setSelected(ext.isSelected());
		// The owner only holds the group map and does not receive the item; the caller adds it.
		// Two grouped state actions built for one JMenu share a ButtonGroup, so selecting one
		// deselects the other.
		getButtonGroup(owner, ext.getGroup()).add(item);
		return getFactory().init(item);
	}

	/** The owner's button group of the action group, made at its first use. */
	private static ButtonGroup getButtonGroup(JComponent owner, Object actionGroup) {
		@SuppressWarnings("unchecked")
		java.util.Map<Object, ButtonGroup> groups = (java.util.Map<Object, ButtonGroup>) owner.getClientProperty(BUTTON_GROUPS);
		if (groups == null) {
			// A HashMap keyed by the action group's equals and hashCode, created on the owner's
			// first grouped item or button.
			groups = new java.util.HashMap<Object, ButtonGroup>();
			owner.putClientProperty(BUTTON_GROUPS, groups);
		}
		ButtonGroup group = groups.get(actionGroup);
		if (group == null) {
			group = new ButtonGroup();
			groups.put(actionGroup, group);
		}
		return group;
	}

	private static boolean isStateAction(Action action) {
		// Null and non-AbstractActionExt actions count as plain actions.
		return action instanceof AbstractActionExt && ((AbstractActionExt) action).isStateAction();
	}

	// ---------------------------------------------------------------- labels and text

	public static JLabel createLabel() {
		// Text labels lead; icon-only labels are centred.
		return getFactory().createFactoryLabel(null, null, SwingConstants.LEADING, null);
	}

	public static JLabel createLabel(String text) {
		return getFactory().createFactoryLabel(text, null, SwingConstants.LEADING, null);
	}

	public static JLabel createLabel(Icon icon) {
		return getFactory().createFactoryLabel(null, icon, SwingConstants.CENTER, null);
	}

	/** A label with the text aligned (SwingConstants.LEFT, RIGHT, CENTER...). */
	public static JLabel createLabel(String text, int alignment) {
		return getFactory().createFactoryLabel(text, null, alignment, null);
	}

	public JLabel createFactoryLabel(String text, Icon icon, int orientation, String tooltip) {
		// orientation is the horizontal alignment given to JLabel; a null tooltip means none.
		JLabel label = new JLabel(text, icon, orientation);
		label.setToolTipText(tooltip);
		return init(label);
	}

	public static JTextField createTextField() {
		return getFactory().init(new JTextField());
	}

	public static JTextField createTextField(String text) {
		return getFactory().init(new JTextField(text));
	}

	public static JTextField createTextField(int columns) {
		return getFactory().init(new JTextField(columns));
	}

	public static JPasswordField createPasswordField() {
		return getFactory().init(new JPasswordField());
	}

	public static SearchTextField createSearchTextField() {
		return getFactory().init(new SearchTextField());
	}

	public static SettingTextField createSettingTextField(FunctionParameterMetadata<?> info) {
		return getFactory().init(new SettingTextField(info));
	}

	public static BoundedDoubleTextField createBoundedDoubleTextField(double min, double max) {
		return getFactory().init(new BoundedDoubleTextField(min, max));
	}

	public static BoundedIntegerTextField createBoundedIntegerTextField(int min, int max) {
		return getFactory().init(new BoundedIntegerTextField(min, max));
	}

	public static DoubleArrayTextField createDoubleArrayTextField() {
		return getFactory().init(new DoubleArrayTextField());
	}

	public static JTextArea createTextArea() {
		return getFactory().init(new JTextArea());
	}

	public static JTextArea createTextArea(String text) {
		return getFactory().init(new JTextArea(text));
	}

	public static JTextArea createTextArea(int rows, int columns) {
		return getFactory().init(new JTextArea(rows, columns));
	}

	public static CommentTextArea createCommentTextArea() {
		return getFactory().init(new CommentTextArea());
	}

	/** A read-only HTML editor pane. */
	public static JEditorPane createEditorPane() {
		return getFactory().createFactoryEditorPane();
	}

	public JEditorPane createFactoryEditorPane() {
		// The "text/html" content type gives the pane an HTMLEditorKit, which the cast relies on.
		JEditorPane pane = new JEditorPane("text/html", "");
		pane.setEditable(false);
		addBulletToStyleSheet((HTMLEditorKit) pane.getEditorKit());
		return init(pane);
	}

	/** Lets lists of the kit's documents show round bullets, indented a little. */
	public static void addBulletToStyleSheet(HTMLEditorKit kit) {
		// HTMLEditorKit instances share their default style sheet, so these rules also reach other
		// HTML panes that use it.
		kit.getStyleSheet().addRule("ul { list-style-type: disc; margin-left: 15px; }");
		kit.getStyleSheet().addRule("li { margin-left: 2px; }");
	}

	public static DecoratedTextField createDecoratedTextField() {
		return getFactory().init(new DecoratedTextField());
	}

	/** A text field for values in the format (for example a date format). */
	public static JFormattedTextField createFormattedTextField(Format format) {
		return getFactory().init(new JFormattedTextField(format));
	}

	/** Renders Icon cells as the icon, centred. */
	public static TableCellRenderer createIconCellRenderer() {
		// StringValues.EMPTY suppresses text and IconValues.ICON shows cell values that are Icons,
		// centred in the cell.
		return new DefaultTableRenderer(new MappedValue(StringValues.EMPTY, IconValues.ICON), JLabel.CENTER);
	}

	public static JXDatePicker createDatePicker() {
		return getFactory().init(new JXDatePicker());
	}

	public static JSlider createSlider(int min, int max) {
		return getFactory().init(new JSlider(min, max));
	}

	public static JProgressBar createProgressBar() {
		// A range of 0 to 100 lets callers set percentages directly.
		return getFactory().init(new JProgressBar(0, 100));
	}

	public static JSeparator createSeparator() {
		return getFactory().init(new JSeparator());
	}

	public static JSeparator createSeparator(int orientation) {
		return getFactory().init(new JSeparator(orientation));
	}

	// ---------------------------------------------------------------- combos, lists, trees, tables

	public static JComboBox createComboBox() {
		return getFactory().createFactoryComboBox(new DefaultComboBoxModel());
	}

	public static JComboBox createComboBox(Object[] items) {
		return getFactory().createFactoryComboBox(new DefaultComboBoxModel(items));
	}

	public static JComboBox createComboBox(ComboBoxModel model) {
		return getFactory().createFactoryComboBox(model);
	}

	public JComboBox createFactoryComboBox(ComboBoxModel model) {
		// Subclasses override this to return another combo box class; the updater is then looked
		// up for that class.
		return init(new BelbezoComboBox(model));
	}

	public static JXList createList() {
		return getFactory().createFactoryList(null);
	}

	public static JXList createList(ListModel model) {
		return getFactory().createFactoryList(model);
	}

	public JXList createFactoryList(ListModel model) {
		// A null model gets an empty DefaultListModel so the list always has one.
		return init(new JXList(model != null ? model : new DefaultListModel()));
	}

	public static JXTree createTree() {
		return getFactory().createFactoryTree(null);
	}

	public static JXTree createTree(TreeModel model) {
		return getFactory().createFactoryTree(model);
	}

	public JXTree createFactoryTree(TreeModel model) {
		return init(model != null ? new JXTree(model) : new JXTree());
	}

	public static JXTreeTable createTreeTable(TreeTableModel model) {
		return getFactory().createFactoryTreeTable(model);
	}

	public JXTreeTable createFactoryTreeTable(TreeTableModel model) {
		JXTreeTable table = model != null ? new JXTreeTable(model) : new JXTreeTable();
		// Renderers and editors are set before init so an updater already sees them.
		setRenderersAndEditors(table);
		return init(table);
	}

	/** A table of the installed factory's table class. */
	@SuppressWarnings("unchecked")
	public static <T extends JXTable> T createTable() {
		return (T) getFactory().createFactoryTable(null);
	}

	@SuppressWarnings("unchecked")
	public static <T extends JXTable> T createTable(TableModel model) {
		// The unchecked cast means the caller's T must match the installed factory's table class,
		// or a ClassCastException occurs where the result is assigned.
		return (T) getFactory().createFactoryTable(model);
	}

	public JXTable createFactoryTable(TableModel model) {
		BelbezoTable table = model != null ? new BelbezoTable(model) : new BelbezoTable();
		setRenderersAndEditors(table);
		return init(table);
	}

	/** Sets the default renderers and editors of a table. */
	public void setRenderersAndEditors(JXTable table) {
		// Editors and renderers are chosen by the column class the table model reports, so they
		// apply only to columns declaring HTMLText, ICategory, ISymbol, IUnit or ValidationResult.
		table.setColumnControlVisible(true);
		table.setDefaultEditor(HTMLText.class, new se.belbezo.facilialib.gui.component.table.MultiLineCellEditor());
		table.setDefaultEditor(se.belbezo.facilialib.domain.common.ICategory.class,
				new se.belbezo.facilialib.gui.component.table.CategoryTableCellEditor());
		table.setDefaultEditor(se.belbezo.facilialib.domain.common.ISymbol.class,
				new se.belbezo.facilialib.gui.component.table.SymbolCellEditor());
		table.setDefaultEditor(se.belbezo.facilialib.domain.common.IUnit.class,
				new se.belbezo.facilialib.gui.component.table.UnitTableCellEditor());
		table.setDefaultRenderer(com.jgoodies.validation.ValidationResult.class,
				new se.belbezo.facilialib.gui.component.table.ValidationResultTableCellRenderer());
		table.setDefaultRenderer(HTMLText.class, new DefaultTableRenderer(new HtmlTextStringValue()));
	}

	public static JMatrix createMatrix() {
		return getFactory().createFactoryMatrix(null);
	}

	public static JMatrix createMatrix(ITreeConnectionModel model) {
		return getFactory().createFactoryMatrix(model);
	}

	protected JMatrix createFactoryMatrix(ITreeConnectionModel model) {
		JMatrix matrix = new JMatrix(model);
		// The matrix is remembered for look and feel updates but skips getComponentUpdater.
		store(matrix);
		return matrix;
	}

	// ---------------------------------------------------------------- containers

	public static JPanel createPanel() {
		return getFactory().init(new JPanel());
	}

	public static JPanel createPanel(LayoutManager layout) {
		return getFactory().init(new JPanel(layout));
	}

	public static JScrollPane createScrollPane(Component view) {
		// A BelbezoScrollPane is used so callers can cast to it and call setPainter.
		return getFactory().init(new BelbezoScrollPane(view));
	}

	public static JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		return getFactory().init(new BelbezoScrollPane(view, vsbPolicy, hsbPolicy));
	}

	public static JSplitPane createSplitPane() {
		return createSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	}

	public static JSplitPane createSplitPane(int orientation) {
		JSplitPane pane = new JSplitPane(orientation);
		// No border, live relayout while dragging, and one-touch arrows to collapse either side.
		pane.setBorder(null);
		pane.setContinuousLayout(true);
		pane.setOneTouchExpandable(true);
		return getFactory().init(pane);
	}

	public static JSplitPane createSplitPane(int orientation, Component first, Component second) {
		JSplitPane pane = createSplitPane(orientation);
		// In a vertical split the left and right components are the top and bottom ones.
		pane.setLeftComponent(first);
		pane.setRightComponent(second);
		return pane;
	}

	public static JSplitPane createHorizontalSplitPane(Component left, Component right) {
		return createSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
	}

	public static JSplitPane createVerticalSplitPane(Component top, Component bottom) {
		return createSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
	}

	public static JTabbedPane createTabbedPane() {
		return getFactory().createFactoryTabbedPane(SwingConstants.TOP);
	}

	public static JTabbedPane createTabbedPane(int placement) {
		return getFactory().createFactoryTabbedPane(placement);
	}

	public JTabbedPane createFactoryTabbedPane(int placement) {
		return init(new JTabbedPane(placement));
	}

	public static JFrame createFrame() {
		return createFrame(null);
	}

	public static JFrame createFrame(String title) {
		JFrame frame = new JFrame(title);
		// Closing disposes the frame. A JFrame is no JComponent, so it is remembered through store
		// but gets no updater.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getFactory().store(frame);
		return frame;
	}

	/** A titled panel around the content. */
	public static JXTitledPanel createTitledPanel(String title, JComponent content) {
		return getFactory().init(new JXTitledPanel(title, content));
	}

	public static JFileChooser createFileChooser(File homeDir) {
		return getFactory().createFactoryFileChooser(homeDir);
	}

	public JFileChooser createFactoryFileChooser(File homeDir) {
		// A null homeDir makes JFileChooser open in the user's default directory.
		return init(new JFileChooser(homeDir));
	}

	public static JWizardDescriptionPanel createWizardDescriptionPanel() {
		return getFactory().createFactoryWizardDescriptionPanel();
	}

	public JWizardDescriptionPanel createFactoryWizardDescriptionPanel() {
		// Neither updated nor remembered, since init is not called.
		return new JWizardDescriptionPanel();
	}

	// ---------------------------------------------------------------- composite components

	public static ConfirmPanel createConfirmPanel(IConfirmable confirmable) {
		return getFactory().init(new ConfirmPanel(confirmable));
	}

	public static BrowsePanel createBrowsePanel(FileFilter[] filters) {
		// Created without init, so it gets no updater and is not refreshed on look and feel
		// changes.
		return new BrowsePanel(filters);
	}

	/** An on/off choice in the initial state (OnOffPanel.ON, OFF or NONE). */
	public static OnOffPanel createOnOffPanel(String onText, String offText, int state) {
		return new OnOffPanel(onText, offText, state);
	}

	public static OnOffPanel createOnOffPanel(String onText, String offText) {
		return new OnOffPanel(onText, offText, OnOffPanel.OFF);
	}

	public static OnOffPanel createOnOffPanel() {
		return createOnOffPanel(Labels.ENABLED, Labels.DISABLED);
	}

	/** On and off for the component, which is enabled while on. */
	public static OnOffPanel createOnOffPanel(JComponent component) {
		// Labelled VISIBLE and HIDE, starting OFF.
		return new OnOffPanel(Labels.VISIBLE, Labels.HIDE, OnOffPanel.OFF, component);
	}

	/** The recent files menu of the preferences "io.recent-file" and "io.pinned-file". */
	public static RecentFilesMenu createRecentFilesMenu(Action action) {
		// Uses the default preference keys and leaves the text null.
		return createRecentFilesMenu(action, null, "io.recent-file", "io.pinned-file");
	}

	public static RecentFilesMenu createRecentFilesMenu(Action action, String text, String recentKey,
			String pinnedKey) {
		return getFactory().init(new RecentFilesMenu(action, text, recentKey, pinnedKey));
	}

	public static BrowsePanel createBrowsePanel() {
		return new BrowsePanel();
	}
}
