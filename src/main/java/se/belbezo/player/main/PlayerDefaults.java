/*
 * Supplies the player's look and identity on top of the shared defaults. install registers an
 * instance, and setApplicationInfo points Resources at the player's directory, preference prefix,
 * bundle and locales. setupUI overrides Swing UIManager keys for titled borders, split panes and
 * task panes after the parent has set its own. The static helpers build flat buttons, titled
 * panels and transparent component trees for the player's views.
 */
package se.belbezo.player.main;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.RectanglePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;
import org.xhtmlrenderer.simple.XHTMLPanel;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.ui.workbench.views.graph.EcolegoGraphComponent;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class PlayerDefaults extends EcolegoDefaults {
	/**
	 * Light grey fill of the rounded task-pane background painter.
	 */
	public static final Color BACKGROUND_COLOR = new Color(224,224,224);

	public static void install() {
		EcolegoDefaults.install(new PlayerDefaults());
	}

	/**
	 * The cast throws ClassCastException unless the registered defaults are a PlayerDefaults, so
	 * this only works after install.
	 */
	public static PlayerDefaults getDefaults() {
		return (PlayerDefaults) EcolegoDefaults.getDefaults();
	}

	/**
	 * Sets application directory and prefix for the Ecolego Player application.
	 */
	public void setApplicationInfo() {
		// A directory set earlier is kept; the default directory is looked up only when none is
		// set.
		if (!Resources.isApplicationDirSet()) {
			File appDir = Resources.getApplicationDir("Ecolego 6.3");
			Resources.setApplicationDir(appDir);
		}
		Resources.setApplicationPrefix("player_prefs");
		Resources.setPackagePrefix("se.belbezo.player");
		Resources.setDefaultBundlePath("se.belbezo.player.resources.DefaultsBundle");
		Resources.setApplicationName("Ecolego 6 Player");
		Resources.setAvailableLocales(new String[]{"en","ru","es"});
	}

	/**
	 * Runs the parent's setup first so the puts below replace its values; it also switches
	 * simulations to the internal server.
	 */
	@Override
	public void setupUI() {
		super.setupUI();

		SimulationManager.getInstance().setCurrentServerType(EServerType.INTERNAL);
		Font standardFont = UIManager.getFont("Label.font");
		Font titleFont = standardFont.deriveFont(13f);
		UIManager.put("TitledBorder.titleColor",new Color(0,0,0));
		UIManager.put("TitledBorder.font",titleFont);

		UIManager.put("SplitPane.dividerFocusColor",new Color(225,245,255,32));
		UIManager.put("SplitPaneDivider.border",BorderFactory.createLineBorder(new Color(32,32,32,64)));
		// Button colours are read after the parent setup, so split panes and task panes share the
		// palette of buttons in the installed look and feel.
		Color foreground = UIManager.getDefaults().getColor("Button.foreground");
		Color background = UIManager.getDefaults().getColor("Button.background");
		Color highlight = UIManager.getDefaults().getColor("Button.highlight");
		Color shadow = UIManager.getDefaults().getColor("Button.shadow");
		Color darkShadow = UIManager.getDefaults().getColor("Button.darkShadow");

		UIManager.put("SplitPane.background",background);
		UIManager.put("SplitPane.highlight",highlight);
		UIManager.put("SplitPane.shadow",shadow);
		UIManager.put("SplitPane.darkShadow",darkShadow);
		UIManager.put("SplitPane.border",BorderFactory.createEmptyBorder());

		UIManager.put("TaskPane.background",background);
		UIManager.put("TaskPane.foreground",foreground);
		UIManager.put("TaskPane.font",titleFont);
		UIManager.put("TaskPane.borderColor",shadow);
		UIManager.put("TaskPane.titleForeground",UIManager.getColor("Label.foreground"));
		UIManager.put("TaskPane.titleBackgroundGradientStart",background);
		UIManager.put("TaskPane.titleBackgroundGradientEnd",shadow);    		
		UIManager.put("TaskPane.titleOver",highlight);    		
		UIManager.put("TaskPane.specialTitleOver",highlight);
		UIManager.put("TaskPane.specialTitleForeground",shadow);
		UIManager.put("TaskPane.specialTitleBackground",darkShadow);

		UIManager.put("TaskPaneContainer.background",background);
		UIManager.put("TaskPaneContainer.foreground",foreground);
		UIManager.put("TaskPaneContainer.border",BorderFactory.createEmptyBorder(10,10,10,10));

		// The same cached painter instance is shared by every task pane container.
		UIManager.put("TaskPaneContainer.backgroundPainter",createRoundedCornerPainter());
		UIManager.put("TaskPaneContainer.opaque",Boolean.TRUE);
	}

	/**
	 * Black at alpha 128 (half opaque), offset 0.7 px right and 1 px down, 4 px wide.
	 */
	public ShadowPathEffect createShadow() {
		ShadowPathEffect shadow = new ShadowPathEffect();
		shadow.setOffset(new Point2D.Float(0.7f,1f));
		shadow.setEffectWidth(4);
		shadow.setBrushColor(new Color(0,0,0,128));
		return shadow;
	}

	/**
	 * Created on the first call to createRoundedCornerPainter and reused after that.
	 */
	private RectanglePainter panelPainter;

	public RectanglePainter createRoundedCornerPainter() {
		if (panelPainter==null) {
			// 5 px insets on each side, 10 by 10 corner arcs, rounded, filled with
			// BACKGROUND_COLOR and outlined with a 1 px black stroke.
			panelPainter = new RectanglePainter(5,5,5,5,10,10,true,BACKGROUND_COLOR,1f,new Color(0,0,0));
			panelPainter.setPaintStretched(true);
			panelPainter.setAreaEffects(new AreaEffect[] {createShadow()});
		}
		return panelPainter;
	}

	/**
	 * The action is fetched from ActionRepository by key. With opacity, border painting and
	 * content fill turned off, only the icon and label are drawn.
	 */
	public AbstractButton createButton(String key,String label) {
		AbstractButton button = ComponentFactory.createToolBarButton(ActionRepository.get(key),label);
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		return button;
	}

	public static JXPanel configurePanel(PanelBuilder builder) {
		builder.setDefaultDialogBorder();
		// Replaces the dialog border just set, leaving 2 px at the top and 4 px on the other
		// sides.
		builder.setBorder(BorderFactory.createEmptyBorder(2,4,4,4));
		// The cast needs a builder made on a JXPanel, as createTitledPanel does; any other panel
		// type throws ClassCastException.
		JXPanel materialP = (JXPanel) builder.getPanel();
		materialP.setOpaque(false);
		return materialP;
	}

	public static void addTextFieldBorder(JComponent c) {
		Border border = UIManager.getBorder("TextField.border");
		Border empty = BorderFactory.createEmptyBorder(1,1,1,1);
		// The text field border sits outside and a 1 px empty inset inside it.
		c.setBorder(BorderFactory.createCompoundBorder(border,empty));
	}

	/**
	 * Walks the tree depth first. Graph components, editor panes and XHTML panels return at once,
	 * so their children are left unchanged. A JViewport inside a JScrollPane falls through to the
	 * JComponent branch and becomes opaque, so scrolled content keeps its background. Other
	 * viewports, panels, toolbars, tabs, check boxes and buttons turn transparent.
	 */
	public static void makeTransparent(Container c) {
		if (c instanceof EcolegoGraphComponent) return;
		else if (c instanceof JEditorPane) return;
		else if (c instanceof XHTMLPanel) return;
		else if ((c instanceof JPanel || c instanceof JSplitPane
				|| c instanceof JToolBar || c instanceof JTabbedPane
				|| (c instanceof JViewport && !(c.getParent() instanceof JScrollPane)))
				|| c instanceof JCheckBox
				|| c instanceof AbstractButton) {
			((JComponent) c).setOpaque(false);
		} else if (c instanceof JLabel) {
			// Labels keep their opacity.
		} else if (c instanceof JComponent) {
			((JComponent) c).setOpaque(true);
		} else if (c instanceof BasicSplitPaneDivider) {
			// Split pane dividers are plain Containers, not JComponents, so they get a white
			// background and no border instead of an opacity change.
			c.setBackground(Color.white);
			((BasicSplitPaneDivider) c).setBorder(BorderFactory.createEmptyBorder());
		}

		// Do it recursively.
		for (Component d : c.getComponents()) {
			if (d instanceof Container) makeTransparent((Container) d);
		}
	}

	/**
	 * Shows text only: the icon is cleared and the margins shrink to 2 px.
	 */
	public static AbstractButton createTinyButton(String text,Action action) {
		AbstractButton button = ComponentFactory.createTinyToolBarButton(action);
		button.setMargin(new Insets(2,2,2,2));
		button.setText(text);
		button.setIcon(null);
		return button;
	}

	public void configureComponent(JPanel controlP) {
		PlayerDefaults.makeTransparent(controlP);
	}

	public static Component createTitledPanel(String string,JComponent view) {
		// One growing column; the rows are the separator, a 3 dlu gap, and the view taking the
		// remaining height.
		FormLayout layout = new FormLayout("0dlu:grow","pref,3dlu,0dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout,new JXPanel());
		CellConstraints cc = new CellConstraints();
		// The separator fills horizontally and sits at the top; the view below fills its cell both
		// ways.
		builder.addSeparator(string,cc.xy(1,1,"f,t"));
		builder.add(view,cc.xy(1,3,"f,f"));
		PlayerDefaults.configurePanel(builder);
		return builder.getPanel();
	}
}
