/*
 * Connects the format page to the model: fills the combo from the model's format list, copies the
 * initial selection into the model, and on each combo change stores the new format and clears the
 * file chosen under the old one.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.filechooser.FileFilter;

public class FormatPresenter {

  private final ExportResultWizardModel model;
  private final FormatView view;

  public FormatPresenter(FormatView view, ExportResultWizardModel model) {
    this.view = view;
    this.model = model;

    this.view.initFileFormats(model.getAllFormats());
    this.model.addCardName(view.getViewTitle());
    this.model.setFileFormat(view.getFileFormat());
    this.model.whenCurrentCardChanges(this::handleModelCurrentCardChanged);
    this.view.whenFormatChanges(this::handleViewFormatChanged);
  }

  private void handleViewFormatChanged(ItemEvent event) {
    // Runs for both the deselect and the select event, so the model ends on the newly selected
    // format.
    model.setFileFormat((FileFilter) event.getItem());
    model.setSelectedFile(null);
  }

  private void handleModelCurrentCardChanged(PropertyChangeEvent event) {
    String newValue = (String) event.getNewValue();
    if (newValue.equals(view.getViewTitle())) {
      // As the first page, back is off and forward is on.
      model.setCanGoBackward(false);
      model.setCanGoForward(true);
      model.setCanFinish(false);
      model.setCanCancel(true);
      model.setInfoPanelData(view.getInfoPanelData());
    }
  }
}
