/*
 * Renders a database instance cell with an extra label that shows a link icon, a linked caption
 * and an HTML tooltip listing the ids of the data objects a pluggable matcher returns for that
 * instance. createComponents builds the label, addIconLabels places it after the inherited icon
 * labels, and updateComponent clears and refills it for each cell.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.gui.view.values.DatabaseInstanceCellRenderer;

public class EcolegoInstanceCellRenderer extends DatabaseInstanceCellRenderer
{
  /**
   * Maps an instance to the data objects it is linked to; while null, no instance shows as linked.
   */
  private Function<DatabaseInstance, Set<IDataObject>> linkMatcher;

  private JLabel linkIconL;
  private Icon linkIcon;

  public EcolegoInstanceCellRenderer()
  {
    linkIcon = Resources.getImageIcon(
        "se/belbezo/ecolego/resources/images/toolbar/small/Link16.png");
  }

  public void setLinkMatcher(Function<DatabaseInstance, Set<IDataObject>> matcher)
  {
    linkMatcher = matcher;
  }

  @Override
  protected void createComponents()
  {
    // Created before the superclass builds its components, so it already exists when they are
    // built.
    linkIconL = ComponentFactory.createLabel();
    super.createComponents();
  }

  @Override
  protected void addIconLabels(Box icons)
  {
    super.addIconLabels(icons);
    icons.add(linkIconL);
  }

  @Override
  protected void updateComponent(Color fg, Color bg, Color sfg, Color sbg, Font font,
      DatabaseInstance instance, boolean isSelected, boolean cellHasFocus)
  {

    super.updateComponent(fg, bg, sfg, sbg, font, instance, isSelected, cellHasFocus);

    // Always plain 11-point, whatever size or style the cell font has.
    Font plain = font.deriveFont(Font.PLAIN, 11.0f);
    linkIconL.setFont(plain);

    if (isSelected) {
      linkIconL.setForeground(sfg);
    }
    else {
      linkIconL.setForeground(fg);
    }

    // The same label serves every cell, so it is cleared first; otherwise a linked row's icon and
    // tooltip would carry over to the next row.
    linkIconL.setIcon(null);
    linkIconL.setText(null);
    linkIconL.setToolTipText(null);

    if (instance != null) {
      Set<IDataObject> match = linkMatcher != null ? linkMatcher.apply(instance) : Collections.<IDataObject> emptySet();
      if (match.size() > 0) {
        linkIconL.setIcon(linkIcon);
        linkIconL.setText(Labels.LINKED);

        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("Linked to:<br>");
        // Two matches with ids A and B give "<html>Linked to:<br>A<br>B<br></html>".
        for (IDataObject d : match) {
          builder.append(d.getId()).append("<br>");
        }
        builder.append("</html>");
        linkIconL.setToolTipText(builder.toString());
      }

    }
  }

}
