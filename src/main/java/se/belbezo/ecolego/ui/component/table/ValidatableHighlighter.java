/*
 * Highlights table and list cells whose value carries validation messages, painting a light tint
 * and a small warning or error icon. The predicate decides whether a cell is highlighted at all.
 * doHighlight then writes the value's severity and the cell's selection state into the one
 * ErrorPainter before the superclass paints, so that painter state must be set right before each
 * paint. Both look the value up by model indices: a JXTable converts view row and column, and a
 * JXList converts the row.
 */
package se.belbezo.ecolego.ui.component.table;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Component;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.PainterHighlighter;
import org.jdesktop.swingx.painter.Painter;

import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class ValidatableHighlighter extends PainterHighlighter {

	public ValidatableHighlighter() {
		super(new ValidationErrorHighlighterPredicate(), new ErrorPainter());
	}
	
	@Override
	protected Component doHighlight(Component component,
			ComponentAdapter adapter) {
		// Zero is used for components that are neither JXTable nor JXList; a list converts only
		// its row, so the column stays 0.
		int col = 0;
		int row = 0;
		if (adapter.getComponent() instanceof JXTable) {
			final JXTable table = (JXTable) adapter.getComponent();
			col = table.convertColumnIndexToModel(adapter.column);
			row = table.convertRowIndexToModel(adapter.row);
		} else if (adapter.getComponent() instanceof JXList) {
			final JXList list = (JXList) adapter.getComponent();
			row = list.convertIndexToModel(adapter.row);
		}
		IValidateable item = (IValidateable) adapter.getValueAt(row, col);
		// A null item or an OK state sets the painter to OK, which makes ErrorPainter draw
		// nothing.
		if (item != null && item.getValidationState() != Severity.OK) {
			((ErrorPainter)getPainter()).setSeverity(item.getValidationState());
		} else {
			((ErrorPainter)getPainter()).setSeverity(Severity.OK);
		}
		((ErrorPainter)getPainter()).setSelected(adapter.isSelected());
		// The superclass paints with the painter state set just above.
		return super.doHighlight(component, adapter);
	}
	
	/**
	 * Reports a cell as highlighted only when its value is IValidateable and has a non-null
	 * validation result with messages. Any other value, including null, is not highlighted.
	 */
	private static final class ValidationErrorHighlighterPredicate implements
			HighlightPredicate {

		public boolean isHighlighted(Component renderer,
				ComponentAdapter adapter) {
			int col = 0;
			int row = 0;
			if (adapter.getComponent() instanceof JXTable) {
				final JXTable table = (JXTable) adapter.getComponent();
				col = table.convertColumnIndexToModel(adapter.column);
				row = table.convertRowIndexToModel(adapter.row);
			} else if (adapter.getComponent() instanceof JXList) {
				final JXList list = (JXList) adapter.getComponent();
				row = list.convertIndexToModel(adapter.row);
			}
			Object value = adapter.getValueAt(row, col); 
			if (value instanceof IValidateable) {
				ValidationResult result = ((IValidateable)value).getValidationResult();
				return result != null && result.hasMessages();
			} else {
				return false;
			}
		}

	}

	/**
	 * Paints from the last severity and selection given to it: nothing for null or OK; otherwise a
	 * fill for unselected cells, then the matching small icon.
	 */
	public static final class ErrorPainter implements Painter {

		Severity severity;
		private boolean selected;

		public void paint(Graphics2D g, Object object, int width, int height) {
			if (severity != null && severity != Severity.OK) {
				// Selected cells skip the fill so the selection colour stays visible, but they
				// still get the icon.
				if (!selected) {
					if (severity == Severity.WARNING) {
						g.setColor(GUIUtil.LIGHT_YELLOW);
					} else if (severity == Severity.ERROR) {
						g.setColor(GUIUtil.LIGHT_RED);
					}
					// The tint is light yellow for WARNING and light red for ERROR.
					g.fillRect(0, 0, width, height);
				}
				Icon icon = null;
				if (severity == Severity.WARNING) {
					icon = ValidationResultViewFactory.getSmallWarningIcon();
				} else if (severity == Severity.ERROR) {
					icon = ValidationResultViewFactory.getSmallErrorIcon();
				}
				// The icon's right and bottom edges meet the cell's; for example, a 16x16 icon in
				// a 100x20 cell is drawn at (84, 4). The painted object is cast to JComponent for
				// the icon call.
				icon.paintIcon((JComponent) object, g, width - icon.getIconWidth(), height - icon.getIconHeight());
			}
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setSeverity(Severity severity) {
			this.severity = severity;
		}
		
	}
}
