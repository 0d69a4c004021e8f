/*
 * Marks table cells whose underlying inventory value the selected project's change tracker reports
 * as changed. The predicate decides for each cell, and only for accepted cells does the
 * highlighter make the renderer's font bold and let ErrorPainter paint over it. The predicate
 * works only for a JXTable backed by MultiDimensionalValueContainerEntryModel: it maps the view
 * cell to a model row and column, then to an attribute, a property name and an inventory
 * reference. ErrorPainter draws nothing unless its severity is WARNING or ERROR, in which case it
 * adds a corner icon and a translucent tint.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.PainterHighlighter;
import org.jdesktop.swingx.painter.Painter;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Highlighter for values in a table. Shows cells whose values have changed in
 * bold. The painter can mark cells with warnings or errors with an icon.
 *
 */
public class ChangeHighlighter extends PainterHighlighter {

	// *********************************************************************
	// CONSTUCTORS
	// *********************************************************************
	public ChangeHighlighter() {
		super(new ChangeHighlighterPredicate(), new ErrorPainter());
	}

	// *********************************************************************
	// PUBLIC METHODS
	// *********************************************************************
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jdesktop.swingx.decorator.Highlighter#doHighlight(java.awt.Component,
	 *      org.jdesktop.swingx.decorator.ComponentAdapter)
	 */
	@Override
	protected Component doHighlight(Component component, ComponentAdapter adapter) {
		// Derives a bold variant of the renderer's current font. This runs only for cells the
		// predicate accepted, before the superclass applies the painter.
		component.setFont(component.getFont().deriveFont(Font.BOLD));
		return super.doHighlight(component, adapter);
	}

	// ************************************************************************
	// INNER CLASSES
	// ************************************************************************
	private final static class ChangeHighlighterPredicate implements HighlightPredicate {
		@Override
		public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
			int col = 0;
			int row = 0;
			if (adapter.getComponent() instanceof JXTable) {
				JXTable table = (JXTable) adapter.getComponent();
				// View indices are converted to model indices, so sorting or column reordering
				// does not change which cell is checked.
				col = table.convertColumnIndexToModel(adapter.column);
				row = table.convertRowIndexToModel(adapter.row);
				if (table.getModel() instanceof MultiDimensionalValueContainerEntryModel<?>) {
					MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>) table
							.getModel();
					int attribute = model.getAttribute(row, col);
					// An attribute of -1 marks a cell with no attribute. Such a cell, a null
					// property or a null reference all leave the cell unhighlighted.
					if (attribute != -1) {
						String property = model.getProperty(attribute);
						if (property != null) {
							InventoryReference ref = model.getBean(row, col);
							if (ref != null) {
								// The selected project is cast to EcolegoProject. While it is not
								// tracking changes, no cell is highlighted.
								EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager()
										.getSelectedProject();
								if (project.isTrackingChanges()) {
									// The change is looked up by property name, by the reference's
									// inventory cast to EntryDataObject, and by the reference's
									// indices.
									return project.getChangeTracker().hasChanged(property,
											(EntryDataObject<?>) ref.getInventory(), ref.getIndices());
								}
							}
						}
					}
				}
			}
			return false;
		}
	}

	public static final class ErrorPainter implements Painter {
		/**
		 * Package-visible and null until setSeverity is called. Null, or any severity other than
		 * WARNING and ERROR, makes paint draw nothing.
		 */
		Severity severity;

		@Override
		public void paint(Graphics2D g, Object object, int width, int height) {
			if (severity == Severity.WARNING || severity == Severity.ERROR) {
				Icon icon = null;
				if (severity == Severity.WARNING) {
					icon = ValidationResultViewFactory.getSmallWarningIcon();
				} else if (severity == Severity.ERROR) {
					icon = ValidationResultViewFactory.getSmallErrorIcon();
				}

				// The icon goes in the bottom-right corner: with width 80, height 20 and a 16×16
				// icon it is drawn at (64, 4). The painted object must be a JComponent for the
				// cast.
				icon.paintIcon((JComponent) object, g, width - icon.getIconWidth(), height - icon.getIconHeight());
				if (severity == Severity.WARNING) {
					g.setColor(Color.yellow);
				} else if (severity == Severity.ERROR) {
					g.setColor(Color.red);
				}
				// The composite is set after the icon is drawn, so the icon paints opaque and is
				// then covered, with the whole cell, by a 25% yellow or red fill.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
				g.fillRect(0, 0, width, height);
			}
		}

		public void setSeverity(Severity severity) {
			this.severity = severity;
		}
	}
}
