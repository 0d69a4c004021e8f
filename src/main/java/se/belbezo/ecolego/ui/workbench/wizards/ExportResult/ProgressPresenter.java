/*
 * Runs the export in a background ReportingSwingWorker when the progress page becomes current, and
 * turns the outcome into model flags and view updates. Success sets the model's exported flag,
 * whose listener here enables finish, disables cancel and shows the done state; cancellation or
 * failure shows an error dialog. Releasing the model cancels the worker.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;

public class ProgressPresenter {

  private final ExportResultWizardModel model;
  private final ProgressView view;
  /**
   * Null until the progress card is first shown; replaced each time it is shown.
   */
  private ReportingSwingWorker<Object, Object> worker;

  public ProgressPresenter(ProgressView view, ExportResultWizardModel model) {
    this.view = view;
    this.model = model;

    this.model.addCardName(view.getViewTitle());
    this.model.whenExportedChanges(this::handleModelExportedChanged);
    this.model.whenModelReleases(this::handleModelReleased);
    this.model.whenCurrentCardChanges(this::handleModelCurrentCardChanged);
  }

  private void handleModelExportedChanged(PropertyChangeEvent event) {
    model.setCanFinish((Boolean) event.getNewValue());
    model.setCanCancel(!(Boolean) event.getNewValue());
    if ((Boolean) event.getNewValue()) {
      view.setExported();
    }
  }

  private void handleModelReleased(PropertyChangeEvent event) {
    GUIUtil.cancel(worker);
  }

  private void handleModelCurrentCardChanged(PropertyChangeEvent event) {
    String newValue = (String) event.getNewValue();
    if (newValue.equals(view.getViewTitle())) {
      model.setCanGoBackward(false);
      model.setCanGoForward(false);
      model.setCanFinish(false);
      model.setCanCancel(true);
      model.setInfoPanelData(view.getInfoPanelData());
      // Each visit resets the view and starts a new export with the model's current selection.
      view.init();
      worker = new ExportProgress();
      worker.execute();
    }
  }

  private final class ExportProgress extends ReportingSwingWorker<Object, Object> {

    @Override
    protected Object doInBackground() throws Exception {
      model.export();
      return null;
    }

    @Override
    protected void done() {
      try {
        get();
        model.setExported(true);
      } catch (CancellationException | InterruptedException ex) {
        view.showErrorMessage("Cancelled");
      } catch (ExecutionException ex) {
        view.showErrorMessage(ex.getCause().toString());
      } finally {
        // Back is re-enabled whatever the outcome, so another format or file can be tried.
        model.setCanGoBackward(true);
      }
    }
  }
}
