/*
 * Walks every equation of every entry object in the selected project and strips surplus outer
 * parentheses from its token list. It then rebuilds each equation's unparsed string from that
 * list. The string is rebuilt for every equation, even when no token was removed.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class FixParenthesisAction extends AbstractAction {

  public FixParenthesisAction() {
    ActionRepository.decorate(this, "FixParenthesisAction");
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
    if (project == null) {
      return;
    }
    DataObjectFinder finder = project.getDataModel().getFinder();

    Collection<EntryDataObject<?>> values = finder.getEntryDataObjects().values();
    for (EntryDataObject<?> edo : values) {
      Collection<Equation> equations = DataObjectFinder.getEquations(edo);
      for (Equation e : equations) {
        List<Object> tokens = e.getTokens();
        if (tokens.get(0) == OperatorSource.LEFT) {
          //remove startings and ending parenthesis
          int countFirst = 0;
          for (int i = 0; i < tokens.size(); i++) {
            Object token = tokens.get(i);
            if (token != OperatorSource.LEFT) {
              break;
            }
            countFirst++;
          }

          int countLast = 0;
          for (int i = tokens.size() - 1; i >= 0; i--) {
            Object token = tokens.get(i);
            if (token != OperatorSource.RIGHT) {
              break;
            }
            countLast++;
          }

          // One leading LEFT is held back, so a single wrapping pair survives. For "(((((x)))))"
          // there are 5 leading and 5 trailing parentheses, so count is min(4, 5) = 4 and the
          // result is "(x)". With only three leading parentheses, count is 2 and nothing is
          // removed.
          int count = Math.min(countFirst - 1, countLast);

          if (count > 3 && outerParenthesesWrapAll(tokens, count)) {
            for (int i = 0; i < count; i++) {
              tokens.remove(0);
            }
            for (int i = 0; i < count; i++) {
              Object removed = tokens.remove(tokens.size() - 1);
              if (removed != OperatorSource.RIGHT) {
                Dialogs.error("FAiled!");
              }
            }
          }
        }
        e.setUnparsedString(Equation.toString(edo.getSubSystem(), tokens));
      }
    }
  }

  /**
   * Returns true only if, once past the first count tokens, the depth never falls below count
   * before the last count tokens. This means the first count LEFT tokens stay open until the
   * trailing RIGHT tokens. For a form like "(a) + (b)", the depth drops below count and the method
   * returns false.
   */
  private static boolean outerParenthesesWrapAll(List<Object> tokens, int count) {
    int depth = 0;
    for (int i = 0; i < tokens.size() - count; i++) {
      Object token = tokens.get(i);
      if (token == OperatorSource.LEFT) {
        depth++;
      } else if (token == OperatorSource.RIGHT) {
        depth--;
      }
      if (i >= count && depth < count) {
        return false;
      }
    }
    return true;
  }
}
