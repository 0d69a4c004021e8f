/*
 * Collects static Swing helpers for the workbench. It draws status icons beside blocks, converts
 * between dates and whole seconds, and builds the "connect to", "apply" and lazily filled library
 * menus. It also moves a text caret by whole words, maps legend edges to and from labels, and
 * builds a split pane whose side panel is toggled by a button carrying a vertical title. The icons
 * and their shadows are loaded once in the static initializer, and the getters and both drawIcons
 * overloads share them. No method keeps state between calls except the visual-property set, which
 * is built on first use.
 */
package se.belbezo.ecolego.util;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;
import org.jfree.ui.RectangleEdge;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.io.Library.FileInfo;
import se.belbezo.ecolego.io.Library.FolderInfo;
import se.belbezo.ecolego.io.Library.GroupInfo;
import se.belbezo.ecolego.io.Library.ModelInfo;
import se.belbezo.ecolego.io.Library.ProjectInfo;
import se.belbezo.ecolego.ui.component.EcolegoComboBox;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.actions.ConnectToAction;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.dialogs.GetFromLibraryDialog;
import se.belbezo.ecolego.ui.workbench.dialogs.ManageLibraryDialog;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ShadowFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.HTMLUtil;
import se.belbezo.facilialib.util.StringUtil;

public class GUIUtil extends se.belbezo.facilialib.gui.util.GUIUtil {

    /**
     * Each status icon has a matching shadow field; drawIcons paints the shadow one pixel right
     * and down, then the icon over it.
     */
    private static Icon errorIcon;
    private static Icon warningIcon;
    private static Icon warningShadowIcon;
    private static Icon errorShadowIcon;
    private static Icon disabledIcon;
    private static Icon disabledShadowIcon;
    private static Icon lockedIcon;
    private static Icon lockedShadowIcon;
    private static Icon inputIcon;
    private static Icon inputShadowIcon;
    private static Icon outputIcon;
    private static Icon outputShadowIcon;
    private static Icon availableInputIcon;
    private static Icon availableInputShadowIcon;
    private static Icon availableOutputIcon;
    private static Icon availableOutputShadowIcon;
    private static Icon multiplyIcon;
    private static Icon multiplyShadowIcon;

    static {
	// A single shadow factory is reused for every icon, so all shadows share the same look.
	ShadowFactory factory =
		new ShadowFactory(3, 0.5f, Color.gray);

	errorIcon = ValidationResultViewFactory.getIcon(Severity.ERROR);
	errorShadowIcon = createShadow(factory, errorIcon);

	warningIcon = ValidationResultViewFactory.getIcon(Severity.WARNING);
	warningShadowIcon = createShadow(factory, warningIcon);

	disabledIcon = Resources.getImageIcon(
		"se/belbezo/ecolego/resources/images/misc/Disabled16.png");
	disabledShadowIcon = createShadow(factory, disabledIcon);

	lockedIcon = Resources.getImageIcon(
		"se/belbezo/ecolego/resources/images/misc/Locked16.png");
	lockedShadowIcon = createShadow(factory, lockedIcon);

	inputIcon = Resources.getImageIcon(
		"se/belbezo/ecolego/resources/images/misc/Input16.png");
	inputShadowIcon = createShadow(factory, inputIcon);

	outputIcon = Resources.getImageIcon(
		"se/belbezo/ecolego/resources/images/misc/Output16.png");
	outputShadowIcon = createShadow(factory, outputIcon);

	availableInputIcon = Resources.getImageIcon(
		"se/belbezo/ecolego/resources/images/misc/AvailableInput16.png");
	availableInputShadowIcon = createShadow(factory,
		availableInputIcon);

	availableOutputIcon = Resources.getImageIcon(
		"se/belbezo/ecolego/resources/images/misc/AvailableOutput16.png");
	availableOutputShadowIcon = createShadow(factory,
		availableOutputIcon);

	multiplyIcon = Resources.getImageIcon(
		"se/belbezo/ecolego/resources/images/misc/Multiply16.png");
	multiplyShadowIcon = createShadow(factory, multiplyIcon);
    }

    /**
     * Renders the icon into an ARGB image of exactly the icon's width and height, then hands that
     * image to the factory to produce the shadow. A null component is passed to paintIcon, so the
     * icon must not need one to paint.
     */
    private static Icon createShadow(ShadowFactory factory, Icon icon) {
	BufferedImage image = new BufferedImage(
		icon.getIconWidth(), icon.getIconHeight(),
		BufferedImage.TYPE_INT_ARGB);
	Graphics g = image.getGraphics();
	// The graphics is disposed right after painting, before the image is handed on.
	icon.paintIcon(null, g, 0, 0);
	g.dispose();
	return new ImageIcon(factory.createShadow(image));
    }

    /**
     * Works out the connection and multiply flags from the block's data model and passes them,
     * with the block's validation, enabled and editable state, to the flag-based overload. A null
     * block draws nothing. A block that is not an EntryDataObject, or has no data model, keeps
     * every connection flag false, so only the validation, locked and disabled icons can appear.
     */
    public static void drawIcons(IDataObject block, Graphics2D g2,
	    int x, int y) {
	boolean input = false;
	boolean output = false;
	boolean availableInput = false;
	boolean availableOutput = false;
	boolean multiplyWithDonor = false;
	DataModel dataModel = DataModel.getDataModel(block);
	if (block instanceof EntryDataObject &&
		dataModel != null) {
	    DataObjectFinder finder =
		    dataModel.getFinder();
	    input = finder.
		    isConnectedInput((EntryDataObject) block);
	    // "Available" is checked only when the side is not already connected, so the connected
	    // icon takes priority and the two are never both true.
	    if (!input) {
		availableInput = finder.
			isAvailableInput((EntryDataObject) block);
	    }
	    output = finder.
		    isConnectedOutput((EntryDataObject) block);
	    if (!output) {
		availableOutput = finder.
			isAvailableOutput((EntryDataObject) block);
	    }
	    if (block instanceof Transfer) {
		Transfer t = (Transfer) block;
		// Comparing with Boolean.TRUE treats a null property as false.
		multiplyWithDonor = Boolean.TRUE.equals(PropertyHelper.isMultiplyWithDonor(
			t));
	    }
	}
	if (block != null) {
	    drawIcons(block.getValidationState(),
		block.isImplicitlyEnabled(),
		block.isEditable(),
		input, output, availableInput, availableOutput, multiplyWithDonor,
		g2, x, y);
	}
    }

    /**
     * Paints icons left to right from x, moving 16 px after each one drawn. The order is
     * validation state, locked, disabled, input or available input, output or available output,
     * and multiply. For example, an ERROR state on a non-editable block at x = 10 puts the error
     * icon at 10, the lock at 26, and the next icon at 42.
     */
    public static void drawIcons(
	    Severity validationState, boolean enabled, boolean editable, boolean input,
	    boolean output, boolean availableInput, boolean availableOutput, boolean multiplyWithDonor,
	    Graphics2D g2, int x, int y) {
	// The user preference turns off all icon painting at once.
	if (!Resources.getBooleanPreference("matrix.draw-icons")) {
	    return;
	}
	// OK and null draw no validation icon. Any state other than ERROR is shown with the warning
	// icon.
	if (validationState != null &&
		validationState != Severity.OK) {
	    Icon icon;
	    Icon shadow;
	    if (validationState == Severity.ERROR) {
		icon = getErrorIcon();
		shadow = getErrorShadowIcon();
	    }
	    else {
		icon = getWarningIcon();
		shadow = getWarningShadowIcon();
	    }
	    shadow.paintIcon(null, g2, x + 1, y + 1);
	    icon.paintIcon(null, g2, x, y);
	    x += 16;
	}
	// The lock is drawn when the block is not editable, not when it is.
	if (!editable) {
	    getLockedShadowIcon().paintIcon(null, g2, x + 1, y + 1);
	    getLockedIcon().paintIcon(null, g2, x, y);
	    x += 16;
	}
	if (!enabled) {
	    getDisabledShadowIcon().paintIcon(null, g2, x + 1, y + 1);
	    getDisabledIcon().paintIcon(null, g2, x, y);
	    x += 16;
	}
	// Input and available input share one slot, and so do output and available output, so each
	// side takes at most 16 px.
	if (input) {
	    getInputShadowIcon().paintIcon(null, g2, x + 1, y + 1);
	    getInputIcon().paintIcon(null, g2, x, y);
	    x += 16;
	} else if (availableInput) {
	    getAvailableInputShadowIcon().paintIcon(null, g2, x + 1, y + 1);
	    getAvailableInputIcon().paintIcon(null, g2, x, y);
	    x += 16;
	}
	if (output) {
	    getOutputShadowIcon().paintIcon(null, g2, x + 1, y + 1);
	    getOutputIcon().paintIcon(null, g2, x, y);
	    x += 16;
	} else if (availableOutput) {
	    getAvailableOutputShadowIcon().paintIcon(null, g2, x + 1, y + 1);
	    getAvailableOutputIcon().paintIcon(null, g2, x, y);
	    x += 16;
	}
	if (multiplyWithDonor) {
	    getMultiplyShadowIcon().paintIcon(null, g2, x + 1, y + 1);
	    getMultiplyIcon().paintIcon(null, g2, x, y);
	    x += 16;
	}
    }

    public static Icon getErrorIcon() {
	return errorIcon;
    }

    public static Icon getErrorShadowIcon() {
	return errorShadowIcon;
    }

    public static Icon getWarningIcon() {
	return warningIcon;
    }

    public static Icon getWarningShadowIcon() {
	return warningShadowIcon;
    }

    public static Icon getDisabledIcon() {
	return disabledIcon;
    }

    public static Icon getDisabledShadowIcon() {
	return disabledShadowIcon;
    }

    public static Icon getLockedIcon() {
	return lockedIcon;
    }

    public static Icon getLockedShadowIcon() {
	return lockedShadowIcon;
    }

    public static Icon getInputIcon() {
	return inputIcon;
    }

    public static Icon getInputShadowIcon() {
	return inputShadowIcon;
    }

    public static Icon getOutputIcon() {
	return outputIcon;
    }

    public static Icon getOutputShadowIcon() {
	return outputShadowIcon;
    }

    public static Icon getAvailableInputIcon() {
	return availableInputIcon;
    }

    public static Icon getAvailableInputShadowIcon() {
	return availableInputShadowIcon;
    }

    public static Icon getAvailableOutputIcon() {
	return availableOutputIcon;
    }

    public static Icon getAvailableOutputShadowIcon() {
	return availableOutputShadowIcon;
    }

    public static Icon getMultiplyIcon() {
	return multiplyIcon;
    }

    public static Icon getMultiplyShadowIcon() {
	return multiplyShadowIcon;
    }

    /**
     * Builds a new formatter on each call from the current date-pattern preference, so a changed
     * preference applies to the next call.
     */
    public static DateFormat getDateFormat() {
	String pattern =
		Resources.getStringPreference("general.date-pattern");
	return new SimpleDateFormat(pattern);
    }

    /**
     * Returns whole seconds since the epoch. The long division drops the milliseconds before the
     * conversion to double, so 1500 ms gives 1.0.
     */
    public static Double toDouble(Date date) {
	if (date != null) {
	    long millis = date.getTime();
	    return (double)(millis / 1000);
	}
	return null;
    }

    public static Date toDate(Double time) {
	if (time != null) {
	    return new Date(time.longValue() * 1000);
	}
	return null;
    }

    /**
     * The object must be an IModelNode with a data model. The menu starts from the model's root
     * subsystem and recurses through every nested subsystem.
     */
    public static JMenu createConnectToMenu(Object object) {
        JMenu connectToMenu = ComponentFactory.createMenu(
                new DecoratedAction("ConnectToAction"));
        DataModel dataModel = DataModel.getDataModel(
                (IModelNode) object);
        DataObjectFinder finder = dataModel.getFinder();
        addConnectToObjects(object, connectToMenu,
                dataModel.getRootSubSystem(), finder);
        return connectToMenu;
    }

    /**
     * Adds one submenu for each subsystem, filled recursively, and one item for each valid target.
     * Valid pairs are compartment to compartment, compartment to source/sink, and source/sink to
     * compartment; two source/sinks are never paired. The object itself is skipped by identity. A
     * subsystem submenu is added even when nothing inside it qualifies.
     */
    public static void addConnectToObjects(Object object, JMenu parentMenu,
            ISubSystem subSystem, DataObjectFinder finder) {
        List<IDataObject> objects = finder.getBySubSystem(subSystem);
        for (IDataObject target : objects) {
            if (target != object) {
                if (target instanceof ISubSystem) {
                    JMenu menu = ComponentFactory.createMenu(target.getName());
                    addConnectToObjects(object, menu, (ISubSystem) target,
                            finder);
                    parentMenu.add(menu);
                } else if ((target instanceof Compartment &&
                        object instanceof Compartment) || 
                        (target instanceof SourceSink &&
                        object instanceof Compartment) ||
                        (target instanceof Compartment &&
                        object instanceof SourceSink)) {
                    parentMenu.add(ComponentFactory.createMenuItem(
                            new ConnectToAction((IComponent) object,
                            (IComponent) target)));
                }
            }
        }
    }

    /**
     * Appends to the model without clearing it. A null bean adds every subsystem in the hierarchy;
     * otherwise only subsystems that DomainUtil accepts as a move target for the bean are added.
     */
    public static void addSubSystems(DefaultComboBoxModel model,
            IDataObject bean, ISubSystem currentSubSystem) {
        DataObjectFinder finder =
                DataModel.getDataModel(currentSubSystem).getFinder();
        List<ISubSystem> hierarchy = finder.getFullSubSystemHierarchy();
        for (ISubSystem next : hierarchy) {
            if (bean == null ||  DomainUtil.isValidMove(bean, next)) {
                model.addElement(next);
            }
        }
    }

    // Moves the caret to the previous or next word boundary,
    // optionally extending the selection.
    public static void nextWord(JTextComponent target, int direction,
	    boolean select) {
	// A null target does nothing. NORTH and SOUTH keep the position, so the caret is set back to
	// where it was, which collapses any selection unless select is true.
	if (target != null) {
	    try {
		Caret caret = target.getCaret();
		int pos = caret.getDot();
		int length = target.getDocument().getLength();
		String text = null;
		switch (direction) {
		    case SwingConstants.NORTH:
		    case SwingConstants.SOUTH: {
			break;
		    }
		    case SwingConstants.LEFT: {
			// Scans backward over the run of characters sharing the word/non-word class of the
			// character left of the caret. In "foo bar" with the caret at 7, 'r' is a word char,
			// the scan stops at the space at index 3, and the caret lands at 4.
			if (pos < 1) {
			    return;
			}
			text = target.getText(0, pos);
			boolean test = isChar(text.charAt(pos - 1));
			int cursor = pos - 2;
			while (cursor >= 0 &&
				test == isChar(text.charAt(cursor))) {
			    cursor--;
			}
			pos = cursor + 1;
			break;
		    }
		    case SwingConstants.RIGHT: {
			// Scans forward over the run matching the class of the character right of the caret.
			// In "foo bar" with the caret at 0, the scan stops at the space, and the caret lands
			// at 3. This is the last case, so it ends without a break.
			if (pos == length) {
			    return;
			}
			text = target.getText(pos, length - pos);
			boolean test = isChar(text.charAt(0));
			int cursor = 1;
			while (cursor < text.length() &&
				test == isChar(text.charAt(cursor))) {
			    cursor++;
			}
			pos += cursor;
		    }
		}
		// moveDot keeps the mark and extends the selection; setDot moves both and clears it.
		if (select) {
		    caret.moveDot(pos);
		}
		else {
		    caret.setDot(pos);
		}
	    }
	    catch (BadLocationException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Letters, digits and underscore form words; every other character, including whitespace and
     * punctuation, forms the separator runs that nextWord skips as a group.
     */
    private static boolean isChar(char c) {
	return Character.isLetterOrDigit(c) ||
		c == '_';
    }

    /**
     * Orders inventory references by their string form, ignoring case.
     */
    public static final Comparator<InventoryReference>
    INVENTORY_REFERENCE_COMPARATOR =
	    new Comparator<InventoryReference>() {
	@Override
	public int compare(InventoryReference o1, InventoryReference o2) {
	    return o1.toString().compareToIgnoreCase(o2.toString());
	}
    };

    /**
     * Maps a legend edge to its display label, with null meaning no legend. parseRectangleEdge is
     * the inverse of this mapping.
     */
    public static String toString(RectangleEdge edge) {
	if (edge == null) {
	    return EcolegoLabels.NO_LEGEND;
	}
	if (edge == RectangleEdge.TOP) {
	    return EcolegoLabels.TOP;
	}
	if (edge == RectangleEdge.BOTTOM) {
	    return EcolegoLabels.BOTTOM;
	}
	if (edge == RectangleEdge.LEFT) {
	    return EcolegoLabels.LEFT;
	}
	if (edge == RectangleEdge.RIGHT) {
	    return EcolegoLabels.RIGHT;
	}
	return edge != null ? edge.toString() : "";
    }

    /**
     * Empty input, the no-legend label and any unrecognised label all return null, so an unknown
     * label reads the same as "no legend".
     */
    public static RectangleEdge parseRectangleEdge(String edge) {
	if (StringUtil.isEmpty(edge) ||
		EcolegoLabels.NO_LEGEND.equals(edge)) {
	    return null;
	}
	if (edge.equals(EcolegoLabels.BOTTOM)) {
	    return RectangleEdge.BOTTOM;
	}
	if (edge.equals(EcolegoLabels.LEFT)) {
	    return RectangleEdge.LEFT;
	}
	if (edge.equals(EcolegoLabels.RIGHT)) {
	    return RectangleEdge.RIGHT;
	}
	if (edge.equals(EcolegoLabels.TOP)) {
	    return RectangleEdge.TOP;
	}
	return null;
    }

    /**
     * Caps the column at its current preferred width so it can be narrowed but not widened beyond
     * that. The column must exist under that name.
     */
    public static void setColumnMaxWidth(JXTable table, String colName) {
        TableColumnExt col =
                table.getColumnExt(colName);
        col.setMaxWidth(col.getPreferredWidth());
    }

    /**
     * Nulls sort after every non-null value. A row whose string is the DEFAULT label sorts before
     * all others. The remaining rows are ordered by case-sensitive string comparison.
     */
    public static final Comparator<Object> DEFAULT_ROW_COMPARATOR =
            new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 == null) {
                        return 1;
                    } else if (o2 == null) {
                        return -1;
                    }
                    if (o1.toString().equals(EcolegoLabels.DEFAULT)) {
                        return -1;
                    } else if (o2.toString().equals(EcolegoLabels.DEFAULT)) {
                        return 1;
                    }
                    return o1.toString().compareTo(o2.toString());
                }
    };

    private static HashSet<String> visualSet;

    /**
     * The set of property names treated as purely visual is built on the first call and reused
     * afterwards. Matching is exact and case-sensitive.
     */
    public static boolean isVisualProperty(String property) {
        if (visualSet == null) {
            visualSet = new HashSet<>(Arrays.asList(
                    "color",
                    "color-visible",
                    "display-name",
                    "font",
                    "glass-effect-visible",
                    "image.filename",
                    "image-visible",
                    "name-visible",
                    "shape-visible"));
        }
        return visualSet.contains(property);
    }

    /**
     * Builds the apply menu from the view's action map. "convert" is added only when the view can
     * convert. The toggle enabled, visible, editable and pinned entries are always added. Every
     * later entry is added only if the view registers that action, so views can offer different
     * subsets.
     */
    public static JMenu createApplyMenu(AbstractView projectView) {
        JMenu applyMenu = ComponentFactory.createMenu(EcolegoLabels.APPLY);
        boolean canConvert = projectView.canConvert();
        if (canConvert) {
            applyMenu.add(
                    ComponentFactory.createMenuItem(projectView.getActionMap().
                    get("convert")));
        }
        applyMenu.add(ComponentFactory.createMenuItem(projectView.
                getActionMap().get("toggle-enabled")));
        applyMenu.add(ComponentFactory.createMenuItem(projectView.getActionMap().
                get("toggle-visible")));
        applyMenu.add(ComponentFactory.createMenuItem(projectView.getActionMap().
                get("toggle-editable")));
        applyMenu.add(ComponentFactory.createMenuItem(
                projectView.getActionMap().get(AbstractView.ACTION_TOGGLE_PINNED)));
        Action toggleVisibleOnGraph =
                projectView.getActionMap().get(
                "toggle-visible-on-graph");
        if (toggleVisibleOnGraph != null) {
            applyMenu.add(ComponentFactory.createMenuItem(toggleVisibleOnGraph));
        }
        Action findReferences =
                projectView.getActionMap().get(
                "find-references");
        // This action is added directly to the menu, not wrapped through ComponentFactory like the
        // others.
        if (findReferences != null) {
            applyMenu.add(findReferences);
        }
        Action merge =
                projectView.getActionMap().get(
                "merge");
        if (merge != null) {
            applyMenu.add(ComponentFactory.createMenuItem(merge));
        }
        Action extract =
                projectView.getActionMap().get(
                "extract-general-variable");
        if (extract != null) {
            applyMenu.add(ComponentFactory.createMenuItem(extract));
        }
        Action toggleInput =
                projectView.getActionMap().get(
                "toggle-input");
        if (toggleInput != null) {
            applyMenu.add(ComponentFactory.createMenuItem(toggleInput));
        }
        Action toggleOutput =
                projectView.getActionMap().get(
                "toggle-output");
        if (toggleOutput != null) {
            applyMenu.add(ComponentFactory.createMenuItem(toggleOutput));
        }
        Action addTag =
                projectView.getActionMap().get(
                "add-tag");
        if (addTag != null) {
            applyMenu.add(ComponentFactory.createMenuItem(addTag));
        }
        Action removeTag =
                projectView.getActionMap().get(
                "remove-tag");
        if (removeTag != null) {
            applyMenu.add(ComponentFactory.createMenuItem(removeTag));
        }
        Action addCategory =
                projectView.getActionMap().get(
                "set-category");
        if (addCategory != null) {
            applyMenu.add(ComponentFactory.createMenuItem(addCategory));
        }
        Action removeCategory =
                projectView.getActionMap().get(
                "remove-category");
        if (removeCategory != null) {
            applyMenu.add(ComponentFactory.createMenuItem(removeCategory));
        }
        Action addComment =
                projectView.getActionMap().get(
                "add-comment");
        if (addComment != null) {
            applyMenu.add(ComponentFactory.createMenuItem(addComment));
        }
        Action removeComment =
                projectView.getActionMap().get(
                "remove-comment");
        if (removeComment != null) {
            applyMenu.add(ComponentFactory.createMenuItem(removeComment));
        }
        Action resolveComment =
                projectView.getActionMap().get(
                "resolve-comment");
        if (resolveComment != null) {
            applyMenu.add(ComponentFactory.createMenuItem(resolveComment));
        }
        sortLastSection(applyMenu);
        return applyMenu;
    }

    /**
     * Refreshes the library dialog before the menu is built, then starts the menu at the library's
     * root folder.
     */
    public static JMenu createLibraryMenu(Object targetObject) {
        ManageLibraryDialog.getInstance().refresh();
        return createLazyLibraryMenu(EcolegoLabels.ADD,
                Library.getInstance().getRootFolder(), targetObject);
    }

    /**
     * Only group and project menus get an icon; group images are scaled to 16×16. Folders yield
     * folder and project submenus, projects and groups yield group submenus, and models become
     * leaf items.
     */
    public static JMenu createLazyLibraryMenu(String name,
            final FileInfo parent, final Object targetObject) {
        final JMenu menu = ComponentFactory.createMenu(name);
        if (parent instanceof GroupInfo) {
            menu.setIcon(new ImageIcon(createScaledImage(
                    ((GroupInfo) parent).getImage(), 16, 16)));
        } else if (parent instanceof ProjectInfo) {
            menu.setIcon(Resources.getImageIcon(
                    "se/belbezo/ecolego/resources/images/" +
                    "tree/OpenProjectExpanded16.png"));
        }
        // Children are created lazily the first time the menu is shown
        menu.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // The change listener can fire many times, for example on each arming of the menu.
                // The child count check fills the menu only on the first firing and leaves it
                // unchanged after that.
                if (menu.getMenuComponentCount() == 0) {
                    if (parent instanceof FolderInfo) {
                        for (FolderInfo info :
                                ((FolderInfo)parent).getFolders()) {
                            JMenu childMenu = createLazyLibraryMenu(
                                    info.getName(), info, targetObject);
                            menu.add(childMenu);
                        }
                        for (ProjectInfo info : ((FolderInfo)parent).getProjects()) {
                            JMenu childMenu = createLazyLibraryMenu(
                                    info.getName(), info, targetObject);
                            menu.add(childMenu);
                        }
                    } else if (parent instanceof ProjectInfo) {
                        ProjectInfo group = (ProjectInfo)parent;
                        for (GroupInfo info : group.getGroups()) {
                            JMenu childMenu = createLazyLibraryMenu(
                                    info.getName(), info, targetObject);
                            menu.add(childMenu);
                        }
                        for (ModelInfo info : group.getModels()) {
                            JMenuItem item = ComponentFactory.createMenuItem(
                                    new GetFromLibraryAction(
                                    info, targetObject));
                            menu.add(item);
                        }
                    } else if (parent instanceof GroupInfo) {
                        GroupInfo group = (GroupInfo)parent;
                        for (GroupInfo info : group.getGroups()) {
                            JMenu childMenu = createLazyLibraryMenu(
                                    info.getName(), info, targetObject);
                            menu.add(childMenu);
                        }
                        for (ModelInfo info : group.getModels()) {
                            JMenuItem item = ComponentFactory.createMenuItem(
                                    new GetFromLibraryAction(
                                    info, targetObject));
                            menu.add(item);
                        }
                    }
                }
            }
        });
        return menu;
    }

    /**
     * Menu action for one library model. Choosing it passes the model and the target object to the
     * get-from-library dialog.
     */
    private static class GetFromLibraryAction extends AbstractAction {
        private ModelInfo info;
        private final Object targetObject;

        /**
         * info is assigned first inside the try block, so a failure while scaling the image or
         * reading the description is printed and the action can still run. In that case the name,
         * tooltip or icon stays unset; the name is lost too if the image step fails, because the
         * name is set after it.
         */
        public GetFromLibraryAction(ModelInfo info, Object targetObject) {
            this.targetObject = targetObject;
            try {
                this.info = info;
                Image icon = createScaledImage(info.getImage(), 16, 16);
                putValue(Action.NAME, info.getName());
                String description = HTMLUtil.surround(
                        info.getSubSystem().getDescription());
                putValue(Action.SHORT_DESCRIPTION, description);
                putValue(Action.SMALL_ICON, new ImageIcon(icon));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            GetFromLibraryDialog.getFromLibrary(targetObject, info);
        }
    }

    /**
     * Reaches the popup list through accessible child 0, which must be a BasicComboPopup, or the
     * cast fails.
     */
    public static JList getList(EcolegoComboBox comboBox) {
        BasicComboPopup popup =
                (BasicComboPopup)comboBox.getAccessibleContext().
                getAccessibleChild(0);
        return popup.getList();
    }

    /**
     * The left component is the model panel and the right one is the info panel. The toggle button
     * sits at the top of a panel that is attached to the divider.
     */
    public static JSplitPane createTitledSplitPane(String title,
            Component modelPanel, final Component infoPanel) {
        final JSplitPane splitPane = ComponentFactory.createSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, modelPanel, infoPanel);

        JPanel buttonP = new JPanel(new BorderLayout());
        buttonP.setOpaque(true);

        JLabel label = new JLabel(title);
        Dimension dim = label.getPreferredSize();
        // The label is given its preferred size explicitly so it paints correctly without being
        // laid out in a container.
        label.setSize(dim);

        // Paint the title rotated into vertical text for the toggle button
        BufferedImage image = CONFIGURATION.createCompatibleImage(
                dim.height, dim.width, Transparency.TRANSLUCENT);
        Graphics2D g = (Graphics2D)image.getGraphics();
        // The image is the label's height wide and its width tall. Translating down by the label
        // width and then rotating three quadrants maps label x in [0, w] to image y in [w, 0], so
        // the title reads from bottom to top.
        g.translate(0, dim.width);
        g.transform(AffineTransform.getQuadrantRotateInstance(3));
        label.paint(g);
        g.dispose();

        AbstractButton button = ComponentFactory.createButton();
        button.setIcon(new ImageIcon(image));
        button.setMargin(new Insets(2, 2, 2, 2));
        buttonP.add(button, BorderLayout.NORTH);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Showing the panel moves the divider so the panel gets its preferred width but at
                // least 300 px. With a 1000 px split pane and a preferred width of 200, the
                // divider goes to 700. A pane narrower than that width clamps the divider to 0.
                // Hiding the panel leaves the divider where it is.
                infoPanel.setVisible(!infoPanel.isVisible());
                if (infoPanel.isVisible()) {
                    int infoWidth =
                            Math.max(infoPanel.getPreferredSize().width, 300);
                    int width =
                            splitPane.getWidth() - infoWidth;
                    splitPane.setDividerLocation(Math.max(width, 0));
                }
            }
        });

        addButtonsToDivider(splitPane, buttonP);

        return splitPane;
    }
}
