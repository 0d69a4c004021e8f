/*
 * Builds the file page: a save-mode browse panel limited to the four export formats, and a
 * data-size combo with its label that start hidden and appear only when the presenter enables
 * them. The presenter drives it through setFileFormat, setSelectedFile and enableDataSizeCB, and
 * listens to the browse panel's "file" property and the combo's item events.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.io.writers.hdf.Ecolego2HDF;
import se.belbezo.ecolego.ui.workbench.wizard.IWizardView;
import se.belbezo.ecolego.ui.workbench.wizard.InfoPanelData;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.BrowsePanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GenericFileFilter;

public class FileView extends AbstractPanel implements IWizardView {

  public static final String TITLE = "Selecting file";
  public static final String SUBTITLE = "Select the file which you want to use to save results";

  // components
  private JPanel filePanel;
  private BrowsePanel browsePanel;
  private JComboBox<Ecolego2HDF.Processing> dataSizeCB;
  private JLabel dataLabel;

  @Override
  protected void createComponents() {
    // Same filters in the same order as the model's format list; turning off the accept-all filter
    // limits choices to these formats.
    browsePanel = new BrowsePanel(new FileFilter[]{FileChooserUtil.ECOLEGO_RESULT_FILTER,
        FileChooserUtil.EXCEL_FILTER_EXTENDED,
        FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER,
        FileChooserUtil.HDF5_FILTER});
    browsePanel.setMode(BrowsePanel.Mode.SAVE);
    browsePanel.setAcceptAllFileFilterUsed(false);
    dataSizeCB = new JComboBox<>(
        new Ecolego2HDF.Processing[]{Ecolego2HDF.Processing.ALL, Ecolego2HDF.Processing.MEAN,
            Ecolego2HDF.Processing.DESCRIPTIVE}
    );
  }

  @Override
  protected JComponent createView() {
    // Places the components made in createComponents, so those must already exist; label, browse
    // panel, data label and combo sit in rows 1, 3, 5 and 7, with 3dlu gaps between them.
    PanelBuilder builder = new BelbezoPanelBuilder(
        new FormLayout("60dlu:grow",
            "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref"));
    CellConstraints cc = new CellConstraints();
    builder.addLabel("Select file to save", cc.xy(1, 1, "f,t"));
    builder.add(browsePanel, cc.xy(1, 3, "f,t"));
    dataLabel = builder.addLabel(Labels.DATA, cc.xy(1, 5, "f,t"));
    builder.add(dataSizeCB, cc.xy(1, 7, "l,t"));
    filePanel = builder.getPanel();

    dataLabel.setVisible(false);
    dataSizeCB.setVisible(false);

    return filePanel;
  }

  @Override
  public String getViewTitle() {
    return TITLE;
  }

  public void setFileFormat(GenericFileFilter format) {
    // Switching format clears the chosen file and disables the combo until enableDataSizeCB
    // decides again.
    browsePanel.setFile(null);
    dataSizeCB.setEnabled(false);
    browsePanel.setFilter(format, true);
  }

  public void setSelectedFile(File file) {
    browsePanel.setFile(file);
  }

  public void enableDataSizeCB(boolean enabled) {
    dataLabel.setVisible(enabled);
    dataSizeCB.setVisible(enabled);
    dataSizeCB.setEnabled(enabled);
    // Every call resets the choice to ALL; if that changes the selection, the combo's item events
    // carry ALL back into the model.
    dataSizeCB.setSelectedItem(Ecolego2HDF.Processing.ALL);
  }

  public void whenFileChanges(PropertyChangeListener listener) {
    browsePanel.addPropertyChangeListener("file", listener);
  }

  public void whenDataSizeChanges(ItemListener listener) {
    dataSizeCB.addItemListener(listener);
  }

  @Override
  public InfoPanelData getInfoPanelData() {
    return new InfoPanelData(TITLE, SUBTITLE);
  }

}
