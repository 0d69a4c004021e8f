/*
 * Connects the file page to the wizard model: the view's file choice and data-size combo write
 * into the model, and model changes to format, outputs, file and current card update the view and
 * the navigation flags. When a chosen file lacks the format's extension, the format's first
 * extension is appended and written back to both model and view.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;

import se.belbezo.ecolego.io.writers.hdf.Ecolego2HDF;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GenericFileFilter;

public class FilePresenter {

  private final ExportResultWizardModel model;
  private final FileView view;

  public FilePresenter(FileView view, ExportResultWizardModel model) {
    this.view = view;
    this.model = model;

    this.model.addCardName(view.getViewTitle());
    this.view.setFileFormat((GenericFileFilter) model.getFileFormat());

    this.view.whenFileChanges(this::handleViewFileChanged);
    this.view.whenDataSizeChanges(this::handleViewDataSizeChanged);

    this.model.whenSelectedFileChanges(this::handleModelSelectedFileChanged);
    this.model.whenFileFormatChanges(this::handleModelFileFormatChanged);
    this.model.whenCurrentCardChanges(this::handleModelCurrentCardChanged);
    this.model.whenSelectedOutputsChange(this::handleModelSelectedOutputsChanged);
  }

  private void handleModelFileFormatChanged(PropertyChangeEvent event) {
    GenericFileFilter format = (GenericFileFilter) event.getNewValue();
    this.view.setFileFormat(format);
    updateView();
  }

  private void handleModelSelectedOutputsChanged(PropertyChangeEvent event) {
    updateView();
  }

  /**
   * The data-size combo is shown only for HDF5 exports whose selection has a probabilistic
   * context; otherwise it is hidden.
   */
  private void updateView() {
    view.enableDataSizeCB(
        FileChooserUtil.HDF5_FILTER.equals(model.getFileFormat())
            && model.isProbabilistic());
  }

  private void handleViewFileChanged(PropertyChangeEvent event) {
    File file = (File) event.getNewValue();
    model.setSelectedFile(file);
    model.setCanGoForward(file != null);
  }

  /**
   * A combo change delivers a deselect event for the old item and then a select event for the new
   * one; both are stored, so the newly selected value wins.
   */
  private void handleViewDataSizeChanged(ItemEvent event) {
    model.setDataSize((Ecolego2HDF.Processing) event.getItem());
  }

  private void handleModelSelectedFileChanged(PropertyChangeEvent event) {
    File file = (File) event.getNewValue();
    GenericFileFilter format = (GenericFileFilter) model.getFileFormat();
    // E.g. "out" chosen under a filter whose first extension is csv becomes "out.csv"; setting it
    // re-enters this handler with the extended name.
    if (file != null && !format.accept(file)) {
      File selectedFile = new File(file.getAbsolutePath() + "." + format.getExtensions().get(0));
      model.setSelectedFile(selectedFile);
      view.setSelectedFile(selectedFile);
    }
  }

  private void handleModelCurrentCardChanged(PropertyChangeEvent event) {
    String newValue = (String) event.getNewValue();
    if (newValue.equals(view.getViewTitle())) {
      model.setCanGoBackward(true);
      // Forward stays disabled until a file has been chosen.
      model.setCanGoForward(model.getSelectedFile() != null);
      model.setCanFinish(false);
      model.setCanCancel(true);
      model.setInfoPanelData(view.getInfoPanelData());
    }
  }
}
