/*
 * Paints a rounded box listing the interface objects of a subsystem's model input or output,
 * beside a cell. setSubSystem builds the sorted entries from the project's finder, and
 * setCellBounds gives the cell rectangle that paint positions the box against. Both must be set
 * before paint. With no entries paint draws nothing.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Painter;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class SubSystemPainter implements Painter<JComponent> {
	/** cellBounds are absolute */
	private Rectangle cellBounds;

	/**
	 * Null means nothing to draw; it is never left as an empty list.
	 */
	private List<Entry> entries;

	private final Font font = UIManager.getFont("Label.font");
	/**
	 * True lists the model input and places the box left of the cell; false lists the output and
	 * places it to the right.
	 */
	private final boolean inputs;

	public SubSystemPainter(boolean inputs) {
		this.inputs = inputs;
	}

	public void setCellBounds(Rectangle bounds) {
		this.cellBounds = bounds;
	}

	public void setSubSystem(ISubSystem subSystem) {
		// Reset first, so any early return leaves nothing to paint.
		entries = null;
		if (Util.getProject() != null) {
			DataObjectFinder finder = Util.getFinder();
			if (subSystem != null && finder != null) {
				IModelInterface modelOutput;
				if (inputs) {
					modelOutput = finder.getModelInput(subSystem);
				} else {
					modelOutput = finder.getModelOutput(subSystem);
				}
				if (modelOutput != null) {
					entries = new ArrayList<>();
					List<GUID> outputs = modelOutput.getInterfaceObjects();
					for (GUID guid : outputs) {
						// GUIDs that the finder cannot resolve are skipped.
						EntryDataObject<?> edo = (EntryDataObject<?>) finder.getByGUID(guid);
						if (edo != null) {
							boolean connected;
							if (inputs) {
								connected = finder.isConnectedInput(edo);
							} else {
								connected = finder.isConnectedOutput(edo);
							}
							// The second argument is true when the object belongs to a different
							// subsystem than the one shown.
							String name = RendererUtil.getDisplayName(edo, (edo.getSubSystem() != subSystem));
							entries.add(new Entry(connected, name));
						}
					}
					if (entries.size() == 0) {
						entries = null;
					} else {
						// Connected entries come first, then by text; connected "b" sorts before
						// unconnected "a".
						entries.sort( (a,b) -> {
							if (a.connected != b.connected)
								return a.connected ? -1 : 1;
							return a.text.compareTo(b.getText());
						});
					}
				}
			}
		}
	}

	@Override
	public void paint(Graphics2D g, JComponent object, int w, int h) {
		if (entries != null) {
			Rectangle clip = object.getBounds();
			if (object.getParent() instanceof JViewport) {
				clip = ((JViewport) object.getParent()).getViewRect();
			}
			// The graphics clip is used to keep the box's top edge from starting above the painted
			// area.
			clip = g.getClipBounds();
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			int width = 0;
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				width = Math.max(width, SwingUtilities.computeStringWidth(fm, entry.text));
			}
			// Adds 16 pixels beside the longest text for the icon, then 4 for padding; a longest
			// text of 60 gives 80.
			width += 16;
			int fontHeight = fm.getHeight();
			// Rows are at least 16 pixels; 3 entries at font height 15 give rows of 16 and a box
			// height of 52.
			int row = Math.max(16, fontHeight);
			int height = row * entries.size();
			width += 4;
			height += 4;
			int x;
			if (inputs) {
				x = cellBounds.x - width;
			} else {
				x = cellBounds.width + cellBounds.x;
			}
			// Centres the box vertically on the cell, unless the clip pushes it down.
			int y = cellBounds.y + cellBounds.height / 2 - height / 2;
			if (clip != null) {
				y = Math.max(y, clip.y);
			}
			g.setColor(Color.white);
			g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 1, 1);
			g.setColor(Color.gray);
			g.drawRoundRect(x, y, width, height, 8, 8);
			x += 2;
			y += 2;
			g.setColor(Color.black);
			// Centres the text vertically in its row: ascent plus half the spare row height.
			int base = fm.getAscent() + (row - fontHeight) / 2;
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				Icon icon = null;
				if (inputs) {
					icon = entry.isConnected() ? GUIUtil.getInputIcon() : GUIUtil.getAvailableInputIcon();
				} else {
					icon = entry.isConnected() ? GUIUtil.getOutputIcon() : GUIUtil.getAvailableOutputIcon();
				}
				// Connected entries get the plain icon; unconnected ones get the available icon.
				icon.paintIcon(object, g, x + 2, y);
				g.drawString(entry.getText(), x + 2 + icon.getIconWidth(), y + base);
				y += row;
			}
		}
	}

	private static class Entry {
		boolean connected;
		String text;

		public Entry(boolean connected, String text) {
			this.connected = connected;
			this.text = text;
		}

		public boolean isConnected() {
			return connected;
		}

		public String getText() {
			return text;
		}
	}

}
