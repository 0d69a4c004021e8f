package se.belbezo.facilialib.gui.component.decaychart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.gui.component.decaychart.NuclideChainChartModel.NuclideInfo;

/**
 * Draws a decay chain: one box per nuclide, rows by generation, and an arrow with the branching
 * ratio for each decay. When editable, a click on a nuclide leaves it out of the chain (drawn
 * grey and dashed) or takes it back.
 */
public class NuclideChainChart extends JComponent {

	private static final int BOX_WIDTH = 80;
	private static final int BOX_HEIGHT = 36;
	private static final int GAP_X = 30;
	private static final int GAP_Y = 40;
	private static final int MARGIN = 10;

	private final NuclideChainChartModel model;
	private boolean editable;

	public NuclideChainChart(NuclideChainChartModel model) {
		this.model = model;
		setOpaque(true);
		setBackground(Color.WHITE);
		model.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				revalidate();
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (editable) {
					NuclideInfo info = getNuclideInfoAt(e.getPoint());
					if (info != null) {
						NuclideChainChart.this.model.setIncluded(info, !info.isIncluded());
					}
				}
			}
		});
	}

	public NuclideChainChartModel getModel() {
		return model;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	Rectangle getBounds(NuclideInfo info) {
		return new Rectangle(MARGIN + info.getColumn() * (BOX_WIDTH + GAP_X), MARGIN + info.getRow() * (BOX_HEIGHT + GAP_Y),
				BOX_WIDTH, BOX_HEIGHT);
	}

	/**
	 * @return the nuclide drawn at the point, or null.
	 */
	public NuclideInfo getNuclideInfoAt(Point p) {
		for (NuclideInfo info : model.getNuclideInfos()) {
			if (getBounds(info).contains(p)) {
				return info;
			}
		}
		return null;
	}

	@Override
	public Dimension getPreferredSize() {
		int width = 0;
		int height = 0;
		for (NuclideInfo info : model.getNuclideInfos()) {
			Rectangle r = getBounds(info);
			width = Math.max(width, r.x + r.width + MARGIN);
			height = Math.max(height, r.y + r.height + MARGIN);
		}
		return new Dimension(width, height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(getFont());
		FontMetrics fm = g2.getFontMetrics();
		Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0);

		for (NuclideDecayPair pair : model.getPairs()) {
			NuclideInfo from = model.getNuclideInfo(pair.getParentNuclide());
			NuclideInfo to = model.getNuclideInfo(pair.getDaughterNuclide());
			if (from == null || to == null) {
				continue;
			}
			Rectangle a = getBounds(from);
			Rectangle b = getBounds(to);
			boolean kept = from.isIncluded() && to.isIncluded();
			g2.setColor(kept ? Color.BLACK : Color.LIGHT_GRAY);
			double x1 = a.getCenterX();
			double y1 = a.getMaxY();
			double x2 = b.getCenterX();
			double y2 = b.getMinY();
			if (b.y <= a.y) {
				// A decay upwards or within a row is drawn from the side.
				x1 = a.getMaxX();
				y1 = a.getCenterY();
				x2 = b.getMinX();
				y2 = b.getCenterY();
			}
			g2.draw(new Line2D.Double(x1, y1, x2, y2));
			drawArrowHead(g2, x1, y1, x2, y2);
			if (pair.getRatio() < 1) {
				String ratio = String.format("%.3g", pair.getRatio());
				g2.drawString(ratio, (float) ((x1 + x2) / 2 + 3), (float) ((y1 + y2) / 2));
			}
		}

		for (NuclideInfo info : model.getNuclideInfos()) {
			Rectangle r = getBounds(info);
			g2.setColor(info.isIncluded() ? new Color(230, 240, 255) : new Color(245, 245, 245));
			g2.fill(r);
			Stroke old = g2.getStroke();
			if (!info.isIncluded()) {
				g2.setStroke(dashed);
			}
			g2.setColor(info.isIncluded() ? Color.BLACK : Color.GRAY);
			g2.draw(r);
			g2.setStroke(old);
			String name = String.valueOf(info.getNuclide().getName());
			String halfLife = format(info.getNuclide().getHalfLife());
			g2.drawString(name, r.x + (r.width - fm.stringWidth(name)) / 2, r.y + fm.getAscent() + 3);
			g2.drawString(halfLife, r.x + (r.width - fm.stringWidth(halfLife)) / 2, r.y + 2 * fm.getAscent() + 5);
		}
		g2.dispose();
	}

	private static String format(double halfLife) {
		if (Double.isInfinite(halfLife)) {
			return "stable";
		}
		return String.format("%.3g", halfLife);
	}

	private static void drawArrowHead(Graphics2D g2, double x1, double y1, double x2, double y2) {
		double angle = Math.atan2(y2 - y1, x2 - x1);
		double size = 7;
		g2.draw(new Line2D.Double(x2, y2, x2 - size * Math.cos(angle - 0.4), y2 - size * Math.sin(angle - 0.4)));
		g2.draw(new Line2D.Double(x2, y2, x2 - size * Math.cos(angle + 0.4), y2 - size * Math.sin(angle + 0.4)));
	}
}
