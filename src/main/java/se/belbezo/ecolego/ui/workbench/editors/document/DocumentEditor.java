/*
 * Edits a DefaultDocument in a tabbed panel that has a single properties tab. readValues picks the
 * working copy by mode: a copy in EDIT mode, the passed document itself otherwise. It then
 * attaches the working copy to the presentation model's document model and fills the properties
 * panel. storeValues writes the fields back, then either adds the working copy or puts it at the
 * original's index. Any failure while storing is logged, shown as a name-in-use dialog, and makes
 * storeValues return false.
 */
package se.belbezo.ecolego.ui.workbench.editors.document;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.DocumentModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.resources.Resources;

public class DocumentEditor extends AbstractEditor<PresentationModel, DefaultDocument>
{

  protected DocumentModel model;
  protected DocumentPropertiesPanel propertiesP;
  private JTabbedPane tabbedPane;

  public DocumentEditor()
  {
  }

  public JPanel createContent()
  {
    JPanel mainP = EcolegoComponentFactory.createPanel(new BorderLayout());
    {
      tabbedPane = EcolegoComponentFactory.createTabbedPane();
      propertiesP = new DocumentPropertiesPanel();

      tabbedPane.addTab(EcolegoLabels.PROPERTIES, propertiesP.buildPanel());
      tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);

      mainP.add(tabbedPane);
    }
    return mainP;
  }

  public void readValues(PresentationModel presentationModel,
      DefaultDocument document)
  {

    setModel(presentationModel);

    // In EDIT mode the user edits a copy, so the original in the model stays as it was until
    // storeValues swaps it out; other modes edit the passed object directly.
    if (getMode().equals(Mode.EDIT))
    {
      setOriginal(document);
      setWorkingCopy(PresentationObjectFactory.copy(document));
    }
    else
    {
      setOriginal(document);
      setWorkingCopy(document);
    }

    model = presentationModel.getDocumentModel();
    
    // The parent is set even on a fresh copy that the document model does not yet contain.
    getWorkingCopy().setParent(model);

    tabbedPane.setSelectedIndex(0);
    propertiesP.readValues(presentationModel, getWorkingCopy());

  }

  public boolean storeValues()
  {
    try
    {
      propertiesP.storeValues(model.getParent(), getWorkingCopy());
      // In CREATE mode the working copy is the new document itself, so it is appended to the
      // model.
      if (getMode().equals(Mode.CREATE))
      {
        model.add(getWorkingCopy());
      }
      else
      {
        // The original's position is looked up, and the working copy takes its place at that same
        // index.
        int index = model.indexOf(getOriginal());
        model.set(index, getWorkingCopy());
      }
      return true;
    }
    catch (Exception e)
    {
      Resources.log("Document change vetoed", e);
      e.printStackTrace();
      EcolegoDialogs.showNameInUseDialog(EcolegoWorkbench.getFrame());
      return false;
    }
  }

  @Override
  public void disconnect()
  {
    super.disconnect();
    propertiesP.release();
    model=null;
  }
 
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Passes on any property change it receives as a "validity" change, keeping the same old and
    // new values.
    firePropertyChange("validity", evt.getOldValue(), evt.getNewValue());
  }

}
