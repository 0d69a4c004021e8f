/*
 * Holds the title field and comment area for one document and lays them out as a two-row form.
 * readValues copies the document's name and description into the widgets, and storeValues writes
 * them back in that same order. buildPanel only places the widgets, which are already made in the
 * constructor, so it does not depend on either call. main shows the bare panel with the
 * application defaults installed.
 */
package se.belbezo.ecolego.ui.workbench.editors.document;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTextField;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.CommentTextArea;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class DocumentPropertiesPanel
{

  private JTextField nameTF;
  private CommentTextArea commentTA;

  public DocumentPropertiesPanel()
  {
    createContent();
  }

  private void createContent()
  {
    nameTF = EcolegoComponentFactory.createTextField();
    commentTA = EcolegoComponentFactory.createCommentTextArea();
  }

  public JPanel buildPanel()
  {
    // Columns are a right-aligned label at least 40dlu wide, a 3dlu gap, and a 100dlu field column
    // that grows; rows are the title row, a 3dlu gap, and an 80dlu comment row.
    FormLayout layout = new FormLayout(
        "right:max(40dlu;pref), 3dlu, 100dlu:grow", "pref, 3dlu, 80dlu");
    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    builder.setDefaultDialogBorder();

    builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
    builder.add(nameTF, cc.xy(3, 1, "fill,top"));

    // The label is aligned to the top so it lines up with the first line of the taller comment
    // area, not its centre.
    builder.addLabel(EcolegoLabels.COMMENT, cc.xy(1, 3, "right, top"));
    builder.add(EcolegoComponentFactory.createScrollPane(commentTA), cc.xy(3,
        3, "fill, fill"));
    return builder.getPanel();
  }

  public void readValues(PresentationModel dataModel,
      DefaultDocument element)
  {
    nameTF.setText(element.getName());
    commentTA.setComment(element.getDescription());
  }

  /**
   * The dataModel argument is not used. If setName is vetoed, setDescription is not reached, and
   * the veto is thrown to the caller.
   */
  public void storeValues(PresentationModel dataModel,
      DefaultDocument documentElement) throws PropertyVetoException
  {
    // The name is set first, so a veto stops the method before the description changes.
    documentElement.setName(nameTF.getText());
    documentElement.setDescription(commentTA.getText());
  }

  /**
   * Installs the defaults, then builds and shows the panel without reading any document into it.
   */
  public static void main(String[] args)
  {
    EcolegoDefaults.install();
    GUIUtil.showPanel(new DocumentPropertiesPanel().buildPanel());
  }

  /**
   * Called from DocumentEditor.disconnect; the body is empty.
   */
  public void release()
  {
    
  }

}
