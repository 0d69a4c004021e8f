/*
 * Draws a table cell holding an EntryDataObject as a two-line panel. The top line shows the
 * object's display name in bold. The lower line is an HTML line with its subsystem name, then its
 * default unit in brackets, then its scenario index lists in parentheses if it has a dimension.
 * createRendererComponent builds the two labels that format later fills, so it must run first;
 * configureState is overridden with an empty body.
 */
package se.belbezo.ecolego.ui.component.table;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.renderer.CellContext;
import org.jdesktop.swingx.renderer.ComponentProvider;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.util.StringUtil;

public class ConnectorTableComponentProvider extends ComponentProvider<JPanel> {

   private static final long serialVersionUID = -8264573552438400498L;
   /**
    * Set by createRendererComponent and reused by every format call; both labels are null until
    * then.
    */
   JLabel nameL;
   JLabel infoL;
   /*************************************************************************************
    * @see org.jdesktop.swingx.renderer.ComponentProvider#configureState(org.jdesktop.swingx.renderer.CellContext)
    **************************************************************************************/
   @Override protected void configureState(final CellContext context) {
   }
   @Override protected JPanel createRendererComponent() {
      // A single space, rather than empty text, keeps each label one line tall even when it has
      // nothing to show.
      nameL = ComponentFactory.createLabel(" ");
      nameL.setFont(nameL.getFont().deriveFont(Font.BOLD));
      infoL = ComponentFactory.createLabel(" ");
      final JPanel component = new JPanel(new BorderLayout());
      component.add(nameL,BorderLayout.NORTH);
      component.add(infoL,BorderLayout.CENTER);

      return component;
   }
   @Override protected void format(final CellContext context) {
      // The value must be an EntryDataObject or null; a null value blanks both labels.
      final EntryDataObject<?> edo = (EntryDataObject<?>)context.getValue();
      if (edo == null) {
         nameL.setText(" ");
         infoL.setText(" ");
      } else {
         nameL.setText(RendererUtil.getDisplayName(edo));
         // The html prefix lets Swing render the markup that UnitFactory.createHTML adds for the
         // unit.
         final StringBuilder builder = new StringBuilder("<html>").append(RendererUtil.getDisplayName(edo.getSubSystem()));
         final IUnit unit = DomainUtil.getDefaultUnit(edo);
         if (!StringUtil.isEmpty(unit)) {
            builder.append(" [").append(UnitFactory.createHTML(unit, false)).append("]");
         }
         // A dimension of zero or less shows no index lists; a dimension of 2, for example, adds
         // the scenario's lists in parentheses.
         if (edo.getDimension() > 0) builder.append(" (").append(StringUtil.toString(DomainUtil.getIndexListsForScenario(edo))).append(")");
         infoL.setText(builder.toString());
      }
   }

}
