/*
 * Hosts several editing tools as cards of a CardLayout inside a collapsible titled panel, and acts
 * as a single IEditingTool that forwards to them. readValues and setReceiver go to every
 * registered tool, while setValue, setCurrentWord, getReceiver and auto-complete go only to the
 * card currently shown. setCurrentEditingTool, or showTool, which maps a column class to a card,
 * swaps the card, resizes the pane and rebuilds the toolbar from that tool's actions. A key
 * dispatcher is installed only while the permanent focus is inside the view, so keys typed there
 * reach the current tool's receiver.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTitledPanel;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.workbench.AbstractEditingTool;
import se.belbezo.facilialib.gui.workbench.IEditingTool;
import se.belbezo.facilialib.gui.workbench.IValueReceiver;
import se.belbezo.facilialib.resources.Resources;

/**
 * This class uses a CardLayout to determine which editing tool should be
 * shown
 */
public class EditingToolContainer implements IEditingTool {

	/**
	 * Card names double as keys in editingTools. The NO_TOOL card is always registered by
	 * buildPanel, which makes it the fallback in setCurrentEditingTool.
	 */
	public static final String NO_TOOL = EcolegoLabels.NONE;
	public static final String VALUE_TOOL = EcolegoLabels.VALUE;
	public static final String EQUATION_TOOL = EcolegoLabels.EQUATION;
	public static final String PDF_TOOL = EcolegoLabels.PDF;
	public static final String LOOKUP_TABLE_TOOL = EcolegoLabels.LOOKUP_TABLE_TYPE;

	/**
	 * Null until the first setCurrentEditingTool call. While it is null, getCurrentEditingTool
	 * returns null, so getReceiver and getAutoCompleteOptions return null and setValue does
	 * nothing.
	 */
	private String currentToolCard;
	private CardLayout cardLayout;
	/**
	 * Keyed by card name; adding a tool under a card name that is already used replaces the map
	 * entry.
	 */
	private Map<String, IEditingTool> editingTools;
	private JXCollapsiblePane collapsiblePane;
	/**
	 * Built during field initialization by calling buildPanel, which assigns collapsiblePane,
	 * cardLayout, editingTools, titlePanel and toolbarP. titlePanel and toolbarP are declared
	 * after this line, so giving them initializers would reset what buildPanel assigned.
	 */
	JPanel view = buildPanel();
	private JXPanel titlePanel;

	private JPanel toolbarP;
	/** last used word sent */
	private String currentWord;

	// *************************************************************************
	// CONSTRUCTORS
	// *************************************************************************
	public EditingToolContainer() {
		// Register a listener to handle the shortcuts for the editing tools
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						// Checks whether the old and new focus owners lie inside view, and changes
						// the dispatcher only when that state changes. For example, focus moving
						// from a table outside to a button inside gives wasOwner false and isOwner
						// true, so the dispatcher is added once.
						boolean wasOwner = e.getOldValue() != null
								&& SwingUtilities.isDescendingFrom((Component) e.getOldValue(), view);
						boolean isOwner = e.getNewValue() != null
								&& SwingUtilities.isDescendingFrom((Component) e.getNewValue(), view);
						if (wasOwner != isOwner) {
							if (wasOwner) {
								KeyboardFocusManager.getCurrentKeyboardFocusManager()
										.removeKeyEventDispatcher(dispatcher);
							} else {
								KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
							}
						}
					}
				});
	}

	@Override
	public JPanel getView() {
		return view;
	}

	// *************************************************************************
	// PUBLIC METHODS
	// *************************************************************************
	public JPanel buildPanel() {
		collapsiblePane = new JXCollapsiblePane();
		collapsiblePane.setAnimated(false);
		((JComponent) collapsiblePane.getContentPane()).setBorder(BorderFactory.createEmptyBorder());
		cardLayout = new CardLayout();
		collapsiblePane.setLayout(cardLayout);
		editingTools = new HashMap<String, IEditingTool>();
		// The empty card is registered first, so the map always holds NO_TOOL for
		// setCurrentEditingTool to fall back on.
		addEditorTool(NO_TOOL, new EmptyTool());
		JXTitledPanel panel = ComponentFactory.createTitledPanel(EcolegoLabels.EDITOR, collapsiblePane);
		panel.setTitle(EcolegoLabels.EDITOR);
		panel.setBorder(BorderFactory.createEmptyBorder());
		// The titled panel's first child is kept as the title area; the toolbar panel and the
		// collapse toggle button are added to it.
		this.titlePanel = (JXPanel) panel.getComponent(0);
		this.toolbarP = ComponentFactory.createPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		toolbarP.setOpaque(false);
		toolbarP.setBorder(BorderFactory.createEmptyBorder());
		Action toggleAction = collapsiblePane.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
		String imageName = "se/belbezo/ecolego/resources/images/toolbar/small/Editor16.png";
		// The same icon is used for both collapsed and expanded states, so the toggle button's
		// image never changes.
		toggleAction.putValue(JXCollapsiblePane.COLLAPSE_ICON, Resources.getImageIcon(imageName));
		toggleAction.putValue(JXCollapsiblePane.EXPAND_ICON, Resources.getImageIcon(imageName));

		AbstractButton toggleB = createToolBarButton(toggleAction);
		toggleB.setText(EcolegoLabels.TOGGLE);
		titlePanel.add(toolbarP);
		titlePanel.add(toggleB);
		return panel;
	}

	/**
	 * Called on every card switch, so the toolbar holds only the actions of the tool now shown.
	 */
	public void removeActions() {
		toolbarP.removeAll();
	}

	public void addAction(Action action) {
		AbstractButton button = createToolBarButton(action);
		toolbarP.add(button);
	}

	private AbstractButton createToolBarButton(Action action) {
		AbstractButton button = ComponentFactory.createTinyToolBarButton(action);
		button.setMargin(new Insets(1, 2, 0, 1));
		button.setContentAreaFilled(true);
		button.setBorderPainted(true);
		button.setOpaque(false);
		return button;
	}

	public void addEquationTool() {
		addEditorTool(EQUATION_TOOL, new EquationEditingTool());
	}

	public void addPDFTool() {
		addEditorTool(PDF_TOOL, new PDFEditingTool());
	}

	public void addLookupTableTool() {
		addEditorTool(LOOKUP_TABLE_TOOL, new LookupTableEditingTool());
	}

	public void addTimeSeriesTool() {
		// This card name is a literal rather than a constant. showTool never picks it, so it is
		// reached only by passing the same string to setCurrentEditingTool.
		addEditorTool("Time series", new TimeSeriesEditingTool());
	}

	public void addValueTool() {
		addEditorTool(VALUE_TOOL, new ValueEditingTool());
	}

	private void addEditorTool(String card, IEditingTool editorTool) {
		editingTools.put(card, editorTool);
		// The card name is the layout constraint that cardLayout.show later uses to find this
		// tool's view.
		collapsiblePane.add(card, editorTool.getView());
	}

	private void removeEditorTool(String card, IEditingTool editorTool) {
		editingTools.remove(card);
		collapsiblePane.remove(editorTool.getView());
	}

	/**
	 * @see se.belbezo.facilialib.gui.workbench.IEditingTool#readValues
	 */
	public void readValues(Object dataModel, Object owner) {
		// Every registered tool reads the model, shown or not, so a tool shown later already holds
		// the data.
		for (IEditingTool editor : editingTools.values()) {
			editor.readValues(dataModel, owner);
		}
	}

	public void setCurrentEditingTool(String toolCard) {
		// A null or unregistered name falls back to the empty card; for example, "Time series"
		// before addTimeSeriesTool has been called shows NO_TOOL.
		if (toolCard == null || !editingTools.containsKey(toolCard)) {
			toolCard = NO_TOOL;
		}
		// Selecting the card already shown does nothing, so the toolbar is not rebuilt and the
		// word is not resent.
		if (toolCard != null && !toolCard.equals(currentToolCard)) {
			removeActions();
			currentToolCard = toolCard;
			cardLayout.show(collapsiblePane.getContentPane(), currentToolCard);
			IEditingTool editingTool = getCurrentEditingTool();

			// Hands the newly shown tool the last word given to setCurrentWord, which it would
			// have missed while hidden, because setCurrentWord forwards only to the current tool.
			editingTool.setCurrentWord(currentWord);

			Component toolView = editingTool.getView();
			// Calculate and set the preferred size before shown in the editor
			// area.
			Dimension dim = toolView.getPreferredSize();
			// Sizing the content pane to the tool's preferred size lets the area fit each tool;
			// EmptyTool's 0×0 view shrinks it to nothing.
			collapsiblePane.getContentPane().setPreferredSize(dim);

			Action toggleAction = collapsiblePane.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
			// Collapsing and expanding are enabled only while a real tool is shown.
			toggleAction.setEnabled(!NO_TOOL.equals(currentToolCard));
			// Add the actions from the tool to the toolbar
			Action[] actions = editingTool.getActions();
			// Buttons are added in the order the tool returns its actions, after removeActions has
			// cleared the previous tool's buttons.
			for (Action action : actions) {
				addAction(action);
			}
		}
	}

	public IValueReceiver getReceiver() {
		IEditingTool tool = getCurrentEditingTool();
		if (tool != null) {
			return tool.getReceiver();
		} else {
			return null;
		}
	}

	public void showTool(Class<?> columnClass) {
		String tool = NO_TOOL;
		// Only the Double, Equation and PDF column classes map to a tool; any other class,
		// including null, shows the empty card.
		if (columnClass == Double.class) {
			tool = VALUE_TOOL;
		} else if (columnClass == Equation.class) {
			tool = EQUATION_TOOL;
		} else if (columnClass == PDF.class) {
			tool = PDF_TOOL;
		} else if (columnClass == Equation.class) {
			tool = EQUATION_TOOL;
		}
		setCurrentEditingTool(tool);
	}

	public IEditingTool getCurrentEditingTool() {
		if (currentToolCard != null) {
			return editingTools.get(currentToolCard);
		} else {
			return null;
		}
	}

	/**
	 * @see se.belbezo.facilialib.gui.workbench.IEditingTool#setReceiver
	 */
	public void setReceiver(IValueReceiver receiver) {
		// Every tool gets the receiver, whether or not it is shown.
		for (IEditingTool editor : editingTools.values()) {
			editor.setReceiver(receiver);
		}
	}

	public void setValue(Object bean, Object value) {
		IEditingTool current = getCurrentEditingTool();
		if (current != null) {
			current.setValue(bean, value);
		}
	}

	public static void main(String[] args) {
		EcolegoDefaults.install();
	}

	/**
	 * Placeholder card with a zero-size view and no-op reads and writes, registered under NO_TOOL.
	 */
	private static class EmptyTool extends AbstractEditingTool {

		protected JPanel buildPanel() {
			JPanel view = ComponentFactory.createPanel();
			view.setPreferredSize(new Dimension(0, 0));
			return view;
		}

		public void readValues(Object model, Object owner) {
		}

		public List<String> getAutoCompleteOptions() {
			return null;
		}

		@Override
		public void setValue(Object bean, Object value) {

		}

	}

	/**
	 * @see se.belbezo.facilialib.gui.workbench.IEditingTool#getActions
	 */
	@Override
	public Action[] getActions() {
		// The container adds no actions of its own; each tool's actions go into the toolbar in
		// setCurrentEditingTool instead.
		return null;
	}

	/**
	 * Keys from text components pass through untouched. Any other key is sent to the current
	 * tool's receiver and consumed, and returning true stops further dispatch. With no current
	 * tool or no receiver it returns false, and the key is handled normally.
	 */
	private final KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
		@Override
		public boolean dispatchKeyEvent(KeyEvent e) {
			IValueReceiver receiver = getReceiver();
			if (receiver != null && !(e.getSource() instanceof JTextComponent)) {
				receiver.keyReceived(e);
				e.consume();
				return true;
			}
			return false;
		}
	};

	@Override
	public void setCurrentWord(String text) {
		// Stored even when no tool is shown, so the next setCurrentEditingTool can pass it on.
		currentWord = text;
		IEditingTool current = getCurrentEditingTool();
		if (current != null) {
			current.setCurrentWord(text);
		}

	}

	@Override
	public List<String> getAutoCompleteOptions() {
		IEditingTool current = getCurrentEditingTool();
		if (current != null) {
			return current.getAutoCompleteOptions();
		} else {
			return null;
		}
	}

}
