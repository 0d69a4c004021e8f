/*
 * Builds a side panel that lists player views as collapsible task panes and keeps it in step with
 * the view manager. Each added view gets a pane with its icon, title and flat action buttons. When
 * the manager's selected view changes, CurrentViewHandler expands the matching pane and collapses
 * the rest. When the user expands a pane, ExpandHandler asks the manager to open that view. The
 * custom pane and container classes paint prerendered corner images and a scaled logo over the
 * default task pane look.
 */
package se.belbezo.player.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SingleSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.painter.Painter;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.IWorkbenchView;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.ui.view.AbstractPlayerView;

public class ViewController extends AbstractPanel implements PlayerViewManager.IViewController {
	
	private final PlayerViewManager viewManager;

	JXPanel view;
    
    JXTaskPaneContainer container;
    JXTaskPane pane;
    /**
     * Holds one pane per add call, in insertion order; CurrentViewHandler walks this list to set
     * each pane's collapsed state.
     */
    List<ViewTaskPane> panes;
    SingleSelectionModel selectionM;
	
	private ExpandHandler expandHandler;
	
	public ViewController(PlayerViewManager viewManager) {
		this.viewManager = viewManager;
		this.viewManager.addChangeListener(new CurrentViewHandler());
		panes = new ArrayList<ViewTaskPane>();
		view = new JXPanel(new BorderLayout());
		container = new NiceTaskPaneContainer();
		// Replaces the layout only when it is already a VerticalLayout, giving a 5-pixel gap
		// between panes.
		if( container.getLayout() instanceof VerticalLayout ) {
			container.setLayout(new VerticalLayout(5));
		}
		view.add(container);
	}

	public void add(AbstractPlayerView view) {
		ViewTaskPane pane = new ViewTaskPane(view.getId());
		pane.setIcon(view.getIcon());
		pane.setTitle(view.getTitle());
		// Panes start collapsed, and the view id stored in each one links it both to the manager's
		// selection and to openView.
		pane.setCollapsed(true);
		Action[] actions = view.getActions();
		if( actions != null ) {
			for (Action action : actions) {
				AbstractButton button = ComponentFactory.createButton(action);
				button.setText((String)action.getValue(Action.NAME));
				button.setHorizontalAlignment(JButton.LEFT);
				button.setContentAreaFilled(false);
				button.setBorder(null);
				button.setBorderPainted(false);
				button.setFocusPainted(false);
				button.setForeground(UIManager.getColor("TaskPane.titleForeground"));
				pane.add(button);
			}
		}
		// All panes share one handler, so its reentry flag covers events from any of them.
		if( expandHandler == null ) {
			expandHandler = new ExpandHandler();
		}
		pane.addPropertyChangeListener("collapsed", expandHandler);
		panes.add(pane);
		container.add(pane);
	}
	
	public class CurrentViewHandler implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			// With no selected view the id is null, no pane id equals it, and every pane
			// collapses.
			IWorkbenchView cv = viewManager.getSelectedView();
			String id = cv != null ? cv.getId() : null;
			for (ViewTaskPane pane : panes) {
				if( !pane.getId().equals(id) ) {
					pane.setCollapsed(true);
				} else {
					pane.setCollapsed(false);
				}
			}
		}
	}
	
	/**
	 * Turns a pane being expanded into an openView call for its id, while collapsing a pane opens
	 * nothing. While openView runs, further collapsed events from any pane are ignored, so panes
	 * that are reset in response, for instance by CurrentViewHandler, do not start openView again.
	 */
	private class ExpandHandler implements PropertyChangeListener {
		boolean updatingState;
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if( !updatingState ) {
				updatingState = true;
				if( Boolean.FALSE.equals(evt.getNewValue()) ) {
					ViewTaskPane tp = (ViewTaskPane) evt.getSource();
					viewManager.openView(tp.getId());
				}
				updatingState = false;
			}
		}
	}
	
	private class ViewTaskPane extends JXTaskPane {
		String id;
		BufferedImage upper;
		public ViewTaskPane(String id) {
			this.id = id;
			// Prerenders a 200×10 strip: it fills the background, then draws the corner painter
			// over a 220×20 area shifted 10 pixels up and left, so the strip keeps the lower half
			// of that output with 10 pixels trimmed from each side.
			upper = GUIUtil.CONFIGURATION.createCompatibleImage(200, 10);
			Graphics2D g = upper.createGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, 200, 10);
			
			Painter p = PlayerDefaults.getDefaults().createRoundedCornerPainter();
			g.translate(-10, -10);
			p.paint(g, null, 200+10+10, 20);
			g.dispose();
		}
		
		public String getId() {
			return id;
		}
		
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			
			// Covers the rightmost pixel column with the content pane background, then draws the
			// strip and a 1×4 background mark at the 28-pixel offset where the container also
			// starts its content fill.
			g.setColor(getContentPane().getBackground());
			g.fillRect(getWidth() - 1, 0, 1, getHeight() - 1);
			
			g.drawImage(upper, 1, 28, null);
			g.setColor(PlayerDefaults.BACKGROUND_COLOR);
			g.fillRect(0, 28, 1, 4);
		}
		
	}
	
	@Override
	public JPanel getPanel() {
		return view;
	}
	
	public static void main(String[] args) {
		JPanel panel = new JPanel();
		JXHyperlink hl = new JXHyperlink();
		hl.setText("asdfjkl");
		hl.setMargin(new Insets(33, 23, 23, 23));
		hl.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 10));
		panel.add(hl);
		hl.setEnabled(false);
		GUIUtil.showPanel(panel);
	}
	
	private class NiceTaskPaneContainer extends JXTaskPaneContainer {
		BufferedImage upperRightCorner;
		BufferedImage lowerRightCorner;
		BufferedImage logoImage;
		
		public NiceTaskPaneContainer() {
			// Two 10×10 tiles are cut from one 20×20 painted area: shifting by (-10,-10) keeps its
			// lower right quarter, and shifting by (-10,0) keeps its upper right quarter.
			upperRightCorner = GUIUtil.CONFIGURATION.createCompatibleImage(10, 10);
			Graphics2D g = upperRightCorner.createGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, 10, 10);
			
			Painter p = PlayerDefaults.getDefaults().createRoundedCornerPainter();
			g.translate(-10, -10);
			p.paint(g, null, 20, 20);
			g.dispose();
			
			lowerRightCorner = GUIUtil.CONFIGURATION.createCompatibleImage(10, 10);
			g = lowerRightCorner.createGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, 10, 10);
			
			g.translate(-10, 0);
			p.paint(g, null, 20, 20);
			g.dispose();
		}
		
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			for (Component c : getComponents()) {
				if (c instanceof ViewTaskPane) {
					ViewTaskPane vtp = (ViewTaskPane) c;
					JComponent jc = (JComponent) vtp.getContentPane();
					// Only panes whose content area is taller than 1 pixel get this fill. For each
					// one, the right border inset is filled with the pane's background from the
					// pane's top plus 28 down the content height, with corner tiles at its top and
					// 6 pixels above its bottom.
					if (jc.getHeight() > 1) {
						int right = getBorder().getBorderInsets(this).right;
						int y = vtp.getY() + 28;
						int height = jc.getHeight();

						int x = getWidth() - right;
						g.setColor(c.getBackground());
						g.fillRect(x, y, right, height);

						g.drawImage(upperRightCorner, x, y, null);
						g.drawImage(lowerRightCorner, x, y + height - 6, null);
					}
				}
			}
			
			Insets ins = getInsets();
			// The logo is scaled on first paint to the inner width with its aspect ratio kept. For
			// example, a 360×120 logo and a 180-pixel inner width give a factor of 0.5 and a
			// 180×60 image, and later paints reuse that image.
			if( logoImage == null ) {
				Image im = PlayerDefaults.getConfig().getLogo();
				int w = getWidth() - ins.left - ins.right;
				
				double factor = ((double) w) / im.getWidth(this);
				int h = (int) (im.getHeight(null) * factor);
				System.out.println(w + " " + h);
				logoImage = GUIUtil.CONFIGURATION.createCompatibleImage(w, h);
				
				Graphics2D lgfx = (Graphics2D) logoImage.getGraphics();
				lgfx.setColor(PlayerDefaults.BACKGROUND_COLOR);
				lgfx.fillRect(0, 0, w, h);
				lgfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				lgfx.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				lgfx.drawImage(im, 0, 0, w, h, null);
				lgfx.dispose();
			}
			g.drawImage(logoImage, ins.left, getHeight() - logoImage.getHeight() - ins.bottom, null);
		}
		
	}
	
}
