/*
 * Shows export progress as a label over a progress bar: indeterminate while running, full with a
 * done message on success, and reset to zero with a modal error dialog on failure.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import se.belbezo.ecolego.ui.workbench.wizard.IWizardView;
import se.belbezo.ecolego.ui.workbench.wizard.InfoPanelData;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class ProgressView extends AbstractPanel implements IWizardView {

  public static final String TITLE = "Progress";
  public static final String SUBTITLE = "Exporting results";

  private JLabel progressLabel;
  private JProgressBar progressBar;

  @Override
  protected JComponent createView() {
    PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("60dlu:grow", "pref, 3dlu, pref, 3dlu, pref"));
    CellConstraints cc = new CellConstraints();

    progressLabel = builder.addLabel(Labels.EXPORT, cc.xy(1, 1, "f,t"));
    progressBar = new JProgressBar();
    builder.add(progressBar, cc.xy(1, 3, "f,t"));

    return builder.getPanel();
  }

  public void init() {
    // Restores the starting label, since an earlier visit may have left the done text.
    progressLabel.setText(Labels.EXPORT);
    progressBar.setIndeterminate(true);
  }

  public void setExported() {
    progressLabel.setText("Results were exported");
    // The value is set to 100, the bar's default maximum, before leaving indeterminate mode, so
    // the bar shows full.
    progressBar.setValue(100);
    progressBar.setIndeterminate(false);
  }

  public void showErrorMessage(String message) {
    progressBar.setValue(0);
    progressBar.setIndeterminate(false);
    // E.g. a cancelled export shows "Unexpected problem: Cancelled" in a dialog parented to this
    // page.
    JOptionPane.showMessageDialog(getView(),
        String.format("Unexpected problem: %s", message),
        "Export error!",
        JOptionPane.ERROR_MESSAGE);
  }

  @Override
  public String getViewTitle() {
    return TITLE;
  }

  @Override
  public InfoPanelData getInfoPanelData() {
    return new InfoPanelData(TITLE, SUBTITLE);
  }


}
