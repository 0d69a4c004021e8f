/*
 * Opens the references dialog for the first selected object when that object is an entry data
 * object.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.ui.workbench.dialogs.FindReferencesDialog;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.CollectionUtil;

public class FindReferencesAction extends AbstractAction {

  public FindReferencesAction() {
    ActionRepository.decorate(this, "FindReferencesAction");
  }

  public void actionPerformed(ActionEvent e) {
    List<IDataObject> d = Util.getObjects();
    if (!CollectionUtil.isEmpty(d)) {
      // Only the first selected object is looked at; other selected objects are ignored, and a
      // first object of any other type does nothing.
      IDataObject dataObject = d.get(0);
      if (dataObject instanceof EntryDataObject) {
        FindReferencesDialog.showDialog((EntryDataObject<?>) d.get(0));
      }
    }
  }
}
