/*
 * Base Swing view for a model editor. It puts the subclass's view component in a scroll pane with
 * a scroll map, adds a palette strip below it, and registers sub-system navigation, library,
 * clipboard and palette-toggle actions in the view's action map. The constructor runs the subclass
 * hooks in a fixed order. The navigation actions move the root of a sub-system panel that
 * subclasses supply through createSubSystemPanel. Palette visibility is kept in a field, so it can
 * be set before or after the palette exists, and the toggle action saves it as the boolean
 * preference matrix.palette.
 */
package se.belbezo.ecolego.ui.workbench.views;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.JXScrollMap;

import se.belbezo.ecolego.ui.component.matrix.AbstractRootSelectionPanel;
import se.belbezo.ecolego.ui.workbench.actions.AddToLibraryAction;
import se.belbezo.ecolego.ui.workbench.actions.CopyAction;
import se.belbezo.ecolego.ui.workbench.actions.CutAction;
import se.belbezo.ecolego.ui.workbench.actions.GetFromLibraryAction;
import se.belbezo.ecolego.ui.workbench.actions.PasteAction;
import se.belbezo.ecolego.ui.workbench.actions.ReplaceWithLibraryAction;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixPalette;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractModelView extends AbstractView {

	/**
	 * Keys under which actions are stored in the view's action map; only some of them are
	 * registered in this class.
	 */
	public static final String ACTION_ADD_INFLUENCE = "add-influence";

	public static final String ACTION_ADD_CONNECTOR = "add-connector";

	public static final String ACTION_ADD_TRANSFER = "add-transfer";

	public static final String ACTION_ADD_TO_LIBRARY = "add-to-library";

	public static final String ACTION_ADD_EXTERNAL_SUB_SYSTEM = "add-external-sub-system";

	public static final String ACTION_ADD_EXTERNAL_MODEL_RESULT = "add-external-model-result";

	public static final String ACTION_ADD_MODEL_OUTPUT = "add-model-output";

	public static final String ACTION_ADD_MODEL_INPUT = "add-model-input";

	public static final String ACTION_ADD_TRANSPORT_ELEMENT_COUNTER = "add-transport-element-counter";

	public static final String ACTION_ADD_TRANSPORT_NUMBER = "add-transport-number";

	public static final String ACTION_ADD_TRANSPORT_OPERATION = "add-transport-operation";

	public static final String ACTION_ADD_TRANSPORT_SUB_SYSTEM = "add-transport-sub-system";

	public static final String ACTION_ADD_GROUP = "add-group";

	public static final String ACTION_ADD_SUB_SYSTEM = "add-sub-system";

	public static final String ACTION_ADD_GENERAL_VARIABLE = "add-general-variable";

	public static final String ACTION_ADD_INDEX_OPERATION = "add-index-operation";

	public static final String ACTION_ADD_AGGREGATE = "add-aggregate";

	public static final String ACTION_ADD_LOOKUP_TABLE = "add-lookup-table";

	public static final String ACTION_ADD_DELAY = "add-delay";

	public static final String ACTION_ADD_SOURCE_SINK = "add-source-sink";

	public static final String ACTION_ADD_EXPRESSION = "add-expression";

	/**
	 * The key of this constant is add-recorder, so lookups must go through the constant and not
	 * through its name.
	 */
	public static final String ACTION_ADD_MIN_MAX = "add-recorder";

	public static final String ACTION_ADD_RUNNING_MEAN = "add-running-mean";

	public static final String ACTION_ADD_SNAPSHOT = "add-snapshot";

	public static final String ACTION_ADD_DISCRETE_EVENT = "add-discrete-event";

	public static final String ACTION_ADD_COMPARTMENT = "add-compartment";

	public static final String ACTION_ADD_PARAMETER = "add-parameter";

	public static final String ACTION_GET_FROM_LIBRARY = "get-from-library";

	public static final String ACTION_ADD_AGAIN_FROM_LIBRARY = "add-again-from-library";

	public static final String ACTION_REPLACE_WITH_LIBRARY = "replace-from-library";

	public static final String ACTION_INSERT_BELOW = "insert-below";

	public static final String ACTION_INSERT_ABOVE = "insert-above";

	public static final String ACTION_ARRANGE_MATRIX = "arrange-matrix";

	public static final String ACTION_HIDE = "hide-selected";

	public static final String ACTION_TOGGLE_RULER = "toggle-ruler";

	public static final String ACTION_TOGGLE_PALETTE = "toggle-palette";

	public static final String ACTION_AUTO_ZOOM = "auto-zoom";

	public static final String ACTION_ZOOM_SELECTION = "zoom-selection";

	public static final String ACTION_ZOOM_IN = "zoom-in";

	public static final String ACTION_ZOOM_OUT = "zoom-out";

	public static final String ACTION_ENTER_SUBSYSTEM = "enter-sub-system";

	public static final String ACTION_EXIT_SUBSYSTEM = "exit-sub-system";

	public static final String ACTION_HOME_SUBSYSTEM = "home-sub-system";

	/**
	 * Whether a removal should be confirmed first; it is package-visible and stays true unless
	 * setAskBeforeRemove changes it.
	 */
	boolean askBeforeRemove = true;

	private MatrixPalette palette;

	/**
	 * Requested palette visibility, kept apart from the palette so that a value set before
	 * createContent is applied when the palette is built.
	 */
	private boolean paletteVisible;

	/**
	 * Set by createSubSystemPanel during createContent; the enter, exit and home actions change
	 * its root node, so they need a subclass that returns a real panel.
	 */
	protected AbstractRootSelectionPanel subSystemP;

	/**
	 * Order matters: toolbar actions are added first, then the current project is pushed through
	 * notifyProjectChanged with null as the old project, and only then are listeners installed, so
	 * listeners added by installListeners do not see this first project load.
	 */
	public AbstractModelView(String id, String title, Icon icon) {
		super(id, title, icon);
		addToolbarActions();
		notifyProjectChanged(null, Util.getProject());
		installListeners();
	}

	/**
	 * Empty hook for subclasses, called last in the constructor.
	 */
	protected void installListeners() {
	}

	/**
	 * Empty hook for subclasses, called first in the constructor.
	 */
	protected void addToolbarActions() {

	}

	/**
	 * Uses a border layout: the scrolled view component goes in the center and the palette's view
	 * at the bottom, shown or hidden from paletteVisible; the sub-system panel is created here but
	 * not added to the returned panel.
	 */
	public JComponent createContent() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		JScrollPane pane = createScrollPane(getViewComponent());
		panel.add(pane);

		palette = new MatrixPalette();
		panel.add(palette.getView(), BorderLayout.SOUTH);
		palette.setVisible(paletteVisible);

		subSystemP = createSubSystemPanel();

		return panel;
	}

	/**
	 * By default there is no sub-system panel; subclasses that offer sub-system navigation
	 * override this.
	 */
	protected AbstractRootSelectionPanel createSubSystemPanel() {
		return null;
	}

	/**
	 * Wheel scrolling is turned off on the pane, and a scroll map bound to the viewport sits in
	 * the lower trailing corner, with synchronized scrolling keeping the map and the view in step.
	 */
	protected JScrollPane createScrollPane(JComponent viewComponent) {
		JScrollPane pane = ComponentFactory.createScrollPane(getViewComponent());
		pane.setWheelScrollingEnabled(false);

		JXScrollMap scrollMap = new JXScrollMap(pane.getViewport());
		scrollMap.setSynchronizedScrolling(true);
		pane.setCorner(JScrollPane.LOWER_TRAILING_CORNER, scrollMap);
		return pane;
	}

	/**
	 * Adds to the inherited actions: sub-system navigation, convert, the shared find-references
	 * action from the repository, the library actions, the palette toggle, and cut, copy and paste
	 * under their plain keys.
	 */
	@Override
	public void createActions() {
		super.createActions();
		ActionMap map = getActionMap();
		map.put(ACTION_ENTER_SUBSYSTEM, new EnterSubSystemAction());
		map.put(ACTION_EXIT_SUBSYSTEM, new ExitSubSystemAction());
		map.put(ACTION_HOME_SUBSYSTEM, new HomeSubSystemAction());
		map.put("convert", new AbstractView.ConvertAction());
		map.put("find-references", ActionRepository.get("find-references"));
		map.put(ACTION_ADD_TO_LIBRARY, new AddToLibraryAction());
		map.put(ACTION_GET_FROM_LIBRARY, new GetFromLibraryAction());
		map.put(ACTION_REPLACE_WITH_LIBRARY, new ReplaceWithLibraryAction());
		map.put(ACTION_TOGGLE_PALETTE, new TogglePaletteAction());

		map.put("cut", new CutAction());
		map.put("copy", new CopyAction());
		map.put("paste", new PasteAction());
	}

	public void setAskBeforeRemove(boolean ask) {
		this.askBeforeRemove = ask;
	}

	/**
	 * Sets the visibility of palette.
	 * 
	 * @param paletteVisible
	 *            true if the palette should be visible or invisible otherwise
	 */
	public void setPaletteVisible(boolean paletteVisible) {
		this.paletteVisible = paletteVisible;
		// The palette is null until createContent runs; the stored flag takes effect when the
		// palette is built.
		if (palette != null)
			palette.setVisible(paletteVisible);
	}

	/**
	 * By default nothing is selected; subclasses return the sub-system that the enter and exit
	 * actions should act on.
	 */
	public ISubSystem getSelectedSubSystem() {
		return null;
	}

	/**
	 * Both default to false; subclasses with editable or selectable content override them.
	 */
	public boolean canEdit() {
		return false;
	}

	public boolean canSelectAll() {
		return false;
	}

	/**
	 * A fixed 500 by 500 pixels, whatever the content.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(500, 500);
	}

	public boolean isAskBeforeRemove() {
		return askBeforeRemove;
	}

	public MatrixPalette getPalette() {
		return palette;
	}

	public boolean isPaletteVisible() {
		return paletteVisible;
	}

	/**
	 * Checkbox-style action whose selected state starts from the matrix.palette preference; each
	 * change writes that preference and then shows or hides the palette, so the choice carries
	 * over to later sessions.
	 */
	private class TogglePaletteAction extends AbstractStateAction {
		public TogglePaletteAction() {
			super("TogglePaletteAction");
			setSelected(getDefault());
		}

		private boolean getDefault() {
			return Resources.getBooleanPreference("matrix.palette");
		}

		private void setDefault(boolean on) {
			Resources.putBooleanPreference("matrix.palette", on);
		}

		public void actionSelected(ItemEvent e) {
			setDefault(true);
			setPaletteVisible(true);
		}

		public void actionUnselected(ItemEvent e) {
			setDefault(false);
			setPaletteVisible(false);
		}
	}

	public class EnterSubSystemAction extends AbstractAction {
		public EnterSubSystemAction() {
			ActionRepository.decorate(this, "EnterSubSystemAction");
		}

		/**
		 * Finds the tree node for the selected sub-system and makes it the panel's root, which
		 * descends into that sub-system.
		 */
		public void actionPerformed(ActionEvent e) {
			ISubSystem subSystem = getSelectedSubSystem();
			DefaultMutableTreeNode node = subSystemP.getNode(subSystem);
			subSystemP.setRoot(node);
		}
	}

	public class ExitSubSystemAction extends AbstractAction {
		public ExitSubSystemAction() {
			ActionRepository.decorate(this, "ExitSubSystemAction");
		}

		/**
		 * Moves up one level by making the node of the selected sub-system's parent, taken from
		 * getSubSystem, the root.
		 */
		public void actionPerformed(ActionEvent e) {
			ISubSystem subSystem = getSelectedSubSystem();
			DefaultMutableTreeNode node = subSystemP.getNode(subSystem.getSubSystem());
			subSystemP.setRoot(node);
		}
	}

	public class HomeSubSystemAction extends AbstractAction {
		public HomeSubSystemAction() {
			ActionRepository.decorate(this, "HomeSubSystemAction");
		}

		/**
		 * Jumps to the top by rooting the panel at the data model's root sub-system, whatever is
		 * currently selected.
		 */
		public void actionPerformed(ActionEvent e) {
			ISubSystem root = Util.getDataModel().getRootSubSystem();
			DefaultMutableTreeNode node = subSystemP.getNode(root);
			subSystemP.setRoot(node);
		}
	}
}
