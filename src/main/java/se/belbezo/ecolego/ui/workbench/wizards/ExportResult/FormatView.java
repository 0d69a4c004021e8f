/*
 * Builds the format page, a single combo of file filters under a format label, and reports its
 * title, subtitle and current choice.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.ui.workbench.wizard.IWizardView;
import se.belbezo.ecolego.ui.workbench.wizard.InfoPanelData;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class FormatView extends AbstractPanel implements IWizardView {

  public static final String TITLE = "Selecting format";
  private static final String SUBTITLE = "Select the format which you want to use to save the data";

  // Components
  private JComboBox<FileFilter> fileFormatCB;

  /**
   * The combo is created in createView, so this must run after the view is built; the first item
   * added becomes the selection, which FormatPresenter then copies into the model.
   */
  public void initFileFormats(FileFilter... fileFilters) {
    for (FileFilter format : fileFilters) {
      fileFormatCB.addItem(format);
    }
  }

  @Override
  protected JComponent createView() {
    PanelBuilder builder = new BelbezoPanelBuilder(
        new FormLayout("60dlu:grow",
            "pref, 3dlu, pref, 3dlu, pref"));
    CellConstraints cc = new CellConstraints();

    this.fileFormatCB = new JComboBox<FileFilter>();
    builder.addLabel(Labels.FORMAT, cc.xy(1, 1, "f,t"));
    builder.add(fileFormatCB, cc.xy(1, 3, "f,t"));

    return builder.getPanel();
  }

  public FileFilter getFileFormat() {
    // Returns null while the combo is empty.
    return (FileFilter) fileFormatCB.getSelectedItem();
  }

  @Override
  public String getViewTitle() {
    return TITLE;
  }

  @Override
  public InfoPanelData getInfoPanelData() {
    return new InfoPanelData(TITLE, SUBTITLE);
  }

  public void whenFormatChanges(ItemListener listener) {
    // Item listeners get a deselect and a select event for each change.
    fileFormatCB.addItemListener(listener);
  }

}
