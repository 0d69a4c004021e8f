package se.belbezo.ecolego.ui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout whose preferred size follows the wrapped rows at the container's current width, so
 * that a container in a scroll pane or a narrow panel grows in height instead of cutting components
 * off.
 */
public class BetterFlowLayout extends FlowLayout {
	private static final long serialVersionUID = 1L;

	public BetterFlowLayout(int align) {
		super(align);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			int targetWidth = target.getWidth();
			if (targetWidth == 0) {
				targetWidth = Integer.MAX_VALUE;
			}
			Insets insets = target.getInsets();
			int maxWidth = targetWidth - insets.left - insets.right - 2 * getHgap();
			int width = 0;
			int height = 0;
			int rowWidth = 0;
			int rowHeight = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight + getVgap();
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;
			return new Dimension(width + insets.left + insets.right + 2 * getHgap(),
					height + insets.top + insets.bottom + 2 * getVgap());
		}
	}
}
