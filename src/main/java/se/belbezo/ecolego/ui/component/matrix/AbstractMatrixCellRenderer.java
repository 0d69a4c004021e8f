/*
 * Shared drawing helpers for matrix cell renderers: a translucent selection fill, a focus outline,
 * a disabled wash, and the drawing of a cell's name. The name is split into words and wrapped into
 * centered lines. The largest font size that fits is found by a stepwise search. The result is
 * cached per name, cell size and font, and the cache is cleared whenever the matrix cell size
 * changes. drawName and deriveBounds share the word and line buffers and their counts, so drawName
 * must fill the words before each layout.
 */
package se.belbezo.ecolego.ui.component.matrix;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.plaf.basic.MatrixRenderer;

public abstract class AbstractMatrixCellRenderer implements MatrixRenderer {

	/**
	 * Cache key combining a name, box size and font; equals and hashCode cover all six fields, so
	 * two keys match only if every field matches.
	 */
	private static final class Key {
		String name;
		int width;
		int height;
		int fw;
		String fn;
		int fs;

		/**
		 * Overwrites every field, so one instance can be reused as a lookup key without allocating
		 * a new one.
		 */
		public void set(String name, int width, int height, Font font) {
			this.name = name;
			this.width = width;
			this.height = height;
			this.fw = font.getSize();
			this.fn = font.getName();
			this.fs = font.getStyle();
		}

		public Key() {
		}

		public Key(String name, int width, int height, Font font) {
			set(name, width, height, font);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fn == null) ? 0 : fn.hashCode());
			result = prime * result + fs;
			result = prime * result + fw;
			result = prime * result + height;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + width;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			if (fn == null) {
				if (other.fn != null)
					return false;
			} else if (!fn.equals(other.fn))
				return false;
			if (fs != other.fs)
				return false;
			if (fw != other.fw)
				return false;
			if (height != other.height)
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (width != other.width)
				return false;
			return true;
		}
	}

	/**
	 * Maps a name, size and font to the font size chosen for it; a stored value of -1 means no
	 * size fitted and nothing is drawn.
	 */
	private final Map<Key, Integer> sizeCache = new HashMap<Key, Integer>();
	/**
	 * Mutable key reused for every cache lookup; it is never stored in the map, because the next
	 * call overwrites its fields.
	 */
	private final Key lookup = new Key();
	/**
	 * Starts at -1 so the first drawName call records the cell size; any later change of cell size
	 * empties sizeCache.
	 */
	private int cachedMatrixSize = -1;
	
	private final boolean iconsCreated = false;

	/**
	 * Fills the cell, inset by one pixel, with the matrix selection color through the translucent
	 * composite, then restores the previous composite.
	 */
	void drawSelection(Graphics2D g2, JMatrix matrix, int x, int y,
			int width, int height) {
		Composite old = g2.getComposite();
		g2.setComposite(GUIUtil.ALPHA_COMPOSITE);
		g2.setColor(matrix.getSelectionBackground());
		g2.fillRect(x + 1, y + 1, width - 1, height - 1);
		g2.setComposite(old);
	}
	
	void drawFocus(Graphics2D g2, JMatrix matrix, int x, int y, int width,
			int height) {
		g2.setColor(Color.black);
		g2.drawRect(x + 1, y + 1, width - 2, height - 2);
	}
	
	/**
	 * Washes the given rectangle with translucent white to mark a disabled item, then restores the
	 * composite.
	 */
	void drawDisabledInfo(Graphics2D g2, int x, int y, int width, int height) {
		Composite old = g2.getComposite();
		g2.setColor(Color.white);
		g2.setComposite(GUIUtil.ALPHA_COMPOSITE);
		g2.fillRect(x, y, width, height);
		g2.setComposite(old);
	}
	
	/**
	 * Scratch buffers filled by drawName (words) and deriveBounds (lines and their pixel widths);
	 * the lines drawn are whatever the last deriveBounds call left.
	 */
	String[] words = new String[100];
	String[] lines = new String[100];
	int[] lineWidths = new int[100];
	private int noWords;
	private int noLines;

	void drawName(Graphics2D g2, JMatrix matrix, int width, int height,
			boolean highlightNames, String name, Font font) {
		// One fifth of the width is taken off both dimensions; for example, width 50 and height 40
		// give a text box of at most 40 by 30.
		int cornerWidth = width / 5;
		int insets = cornerWidth;
		int maxBoxWidth = width - insets;
		int maxBoxHeight = height - insets;

		Integer cachedSize;

		noWords = 0;
		int oldIndex = 0;
		int i = 1;
		name = name.trim();
		int length = name.length();
		// Splits on spaces, skipping runs of spaces and underscores after each one; for example,
		// "a  b" yields "a" and "b". Starting at index 1 means a leading character never ends a
		// word.
		for (; i < length; i++) {
			if (name.charAt(i) == ' ') {
				words[noWords++] = name.substring(oldIndex, i);
				while (i < length - 1 && (name.charAt(i) == '_' || name.charAt(i) == ' ')) {
					// skip multiple spaces and underscores
					i++;
				}
				oldIndex = i;
			}
		}
		// The remainder becomes the last word; a name without spaces becomes a single word.
		words[noWords++] = name.substring(oldIndex, i);
		
		if (cachedMatrixSize != matrix.getCellSize()) {
			cachedMatrixSize = matrix.getCellSize();
			sizeCache.clear();
		}
		
		// The name here is already trimmed, so names that differ only in surrounding spaces share
		// an entry.
		lookup.set(name, width, height, font);
		cachedSize = sizeCache.get(lookup);
		
		if (cachedSize == null) {
			// search for the largest font size whose text still fits the box
			float maxSize = font.getSize() * 2;
			float size = maxSize;
			float diff = size / 2;
			float acceptedSize = -1;
			Dimension d = null;
			while (Math.abs(diff) >= 1) {
				font = font.deriveFont(size);
				d = deriveBounds(g2, font, maxBoxWidth, maxBoxHeight);
				if (d != null) { // try more
					// If the largest size already fits, the step becomes zero and the search stops
					// there.
					if (size >= maxSize) {
						diff = 0;
					}
					if (0 < diff) {
						diff = Math.abs(diff); // add
					} else if (diff < 0) { // recently removed
						diff = Math.abs(diff) / 2; // back a bit upwards
					}
					acceptedSize = size;
				} else {
					if (0 < diff) {
						diff = -Math.abs(diff) / 2;
					} else if (diff < 0) {
						// Halving the step when it would reach or pass zero keeps the size
						// positive; for example, size 2 with step -2 moves to 1.
						if (size <= Math.abs(diff)) {
							diff = -Math.abs(diff) / 2;
						} else {
							diff = -Math.abs(diff);
						}
					}
				}
				size += diff;
			}
			// If no size fitted, acceptedSize stays -1, and the check below then skips drawing.
			acceptedSize = Math.min(acceptedSize, maxSize);
			cachedSize = (int) (acceptedSize);
			sizeCache.put(new Key(name, width, height, font), cachedSize);
		}
		
		if (cachedSize.intValue() > 0) {
			
			// Layout is redone at the chosen size because the line buffers hold the last size
			// tried in the search, and a cache hit runs no layout at all.
			font = font.deriveFont((float) cachedSize.intValue());
			Dimension d = deriveBounds(g2, font, maxBoxWidth, maxBoxHeight);
			if (d != null) {
								
				g2.setFont(font);
				FontMetrics fm = g2.getFontMetrics(font);
				int LINE_HEIGHT = fm.getHeight();
				int textBoxHeight = d.height;
				int textBoxWidth = d.width;
				
				// Centers the text box in the cell; the highlight below uses a corner size of one
				// fifth of the width.
				int textBoxX = (width - textBoxWidth) / 2;
				int textBoxY = (height - textBoxHeight) / 2;
	
				if (highlightNames) {
					highlight(g2, width / 5, textBoxX, textBoxY,
							textBoxWidth, textBoxHeight);
				}
	
				g2.setColor(matrix.getForeground());
	
				// The first baseline sits one ascent below the box top. Each line is centered on
				// its own width and then moved down one line height.
				int textY = textBoxY + fm.getAscent();
				for (int l = 0; l < noLines; l++) {
					String line = lines[l];
					// center it
					int textX = (width - lineWidths[l]) / 2;
					g2.drawString(line, textX, textY);
					textY += LINE_HEIGHT;
				}
			}
		}
	}
	
	

	/**
	 * Greedy word wrap at the given font. It fills lines, lineWidths and noLines, and returns the
	 * width of the widest line and the total height. It returns null as soon as a line is wider
	 * than maxBoxWidth or the lines are taller than maxBoxHeight.
	 */
	private Dimension deriveBounds(Graphics2D g2, Font font, int maxBoxWidth,
			int maxBoxHeight) {
		FontMetrics fm = g2.getFontMetrics(font);
		int SPACE_WIDTH = fm.charWidth(' ');
		int LINE_HEIGHT = fm.getHeight();


		String currentWord = words[0];
		String currentLine = currentWord;
		int currentWordWidth = fm.stringWidth(currentWord);
		int currentLineWidth = currentWordWidth;
		int wordWidth;
		// generate lines
		noLines = 0;
		for (int w = 1; w < noWords; w++) {
			// Checks the line built so far before adding the next word; this also catches a single
			// first word that is too wide.
			if (currentLineWidth > maxBoxWidth) {
				return null; // too narrow box, don't write name
			}
			currentWord = words[w];
			wordWidth = fm.stringWidth(currentWord);
			// The strict comparison means a line that would be exactly maxBoxWidth wide wraps
			// instead.
			if ((currentLineWidth + SPACE_WIDTH + wordWidth) < maxBoxWidth) {
				currentLineWidth += (SPACE_WIDTH + wordWidth);
				currentLine += (" " + currentWord);
			} else {
				lines[noLines] = currentLine;
				lineWidths[noLines] = currentLineWidth;

				if (lineWidths[noLines] > maxBoxWidth) {
					return null; // too narrow box, don't write name
				}

				noLines++;
				
				// Height is checked after each completed line, so a layout that is too tall fails
				// early.
				if ((noLines * LINE_HEIGHT) > maxBoxHeight) {
					return null; // too small area for this font, don't write name
				}
				currentLine = currentWord;
				currentLineWidth = wordWidth;

			}
		}

		// The line still being built is stored last, with the same height and width checks as the
		// completed lines.
		lines[noLines] = currentLine;
		lineWidths[noLines] = currentLineWidth;
		if (((noLines + 1) * LINE_HEIGHT) > maxBoxHeight) {
			return null; // too small area for this font, don't write name
		}
		
		if (lineWidths[noLines] > maxBoxWidth) {
			return null; // too narrow box, don't write name
		}
		noLines++;
		int maxLineWidth = 0;

		// find maximum line width, and use that to set width
		for (int i = 0; i < noLines; i++) {
			maxLineWidth = Math.max(maxLineWidth, lineWidths[i]);
		}
		return new Dimension(maxLineWidth, noLines * LINE_HEIGHT);
	}

	/**
	 * Draws a rounded, 75% translucent white box with a black outline behind the text. The box is
	 * wider than the text by cornerSize, half on each side, and one pixel taller at the top and
	 * bottom.
	 */
	protected void highlight(Graphics2D g2, int cornerSize, int textBoxX, int textBoxY, int textBoxWidth,
			int textBoxHeight) {
		Composite old = g2.getComposite();			
		g2.setComposite(GUIUtil.alphaComposite75);
		
		
		g2.setColor(Color.WHITE);

		int highX = textBoxX - cornerSize / 2;
		int highY = textBoxY - 1;
		int highW = textBoxWidth + cornerSize;
		int highH = textBoxHeight + 2;
		int highS = cornerSize;
		
		g2.fillRoundRect(
				highX,
				highY,
				highW,
				highH,
				highS, highS);

		
		g2.setColor(Color.BLACK);
		g2.drawRoundRect(
				highX,
				highY, 
				highW, 
				highH, 
				highS, highS);
		
		g2.setComposite(old);
	}

}
