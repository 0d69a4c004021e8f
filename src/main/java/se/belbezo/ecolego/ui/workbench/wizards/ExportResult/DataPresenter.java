/*
 * Links the data-selection page to the shared export model in both directions. A selection in the
 * view is written to the model, and the model's selection changes are written back to the view,
 * enabling Next only when something is selected. It hides indices when the file format is the HDF5
 * filter, and it sets the navigation flags and header each time its own card becomes current.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.facilialib.gui.util.FileChooserUtil;

public class DataPresenter {

	private final ExportResultWizardModel model;
	private final DataView view;

	public DataPresenter(final DataView view, final ExportResultWizardModel model) {
		this.model = model;
		this.view = view;

		view.initResultPanel(model.getSelectedOutputs());
		view.setIndicesHidden(FileChooserUtil.HDF5_FILTER.equals(this.model.getFileFormat()));
		
		// The card must be registered before WizardPresenter is built, because that presenter
		// copies the card names only once.
		this.model.addCardName(view.getViewTitle());
		
		this.view.whenSelectedOutputsChange(this::handleViewSelectedOutputsChanged);

		this.model.whenCurrentCardChanges(this::handleModelCurrentCardChanged);

		this.model.whenFileFormatChanges(this::handleModelFileFormatChanged);

		this.model.whenSelectedOutputsChange(this::handleModelSelectedOutputsChanged);
	}

	private void handleViewSelectedOutputsChanged(PropertyChangeEvent event) {
		model.setSelectedOutputs((Collection<OutputReference>) event.getNewValue());
	}

	private void handleModelFileFormatChanged(PropertyChangeEvent event) {
		view.setIndicesHidden(FileChooserUtil.HDF5_FILTER.equals(event.getNewValue()));		
	}

	private void handleModelSelectedOutputsChanged(PropertyChangeEvent event) {
		// Example: an empty or null collection gives false, so Next is disabled until at least one
		// output is chosen.
		boolean selected  = !CollectionUtils.isEmpty((Collection<OutputReference>) event.getNewValue()); 
		view.setSelectedOutputs((Collection<OutputReference>) event.getNewValue());
		model.setCanGoForward(selected);
	}

	private void handleModelCurrentCardChanged(PropertyChangeEvent event) {
		String newValue = (String) event.getNewValue();
		// Events for other cards are ignored; only arriving at this page resets the flags.
		if(newValue.equals(view.getViewTitle())) {
			model.setCanGoBackward(true);
			model.setCanGoForward(!model.getSelectedOutputs().isEmpty());
			model.setCanFinish(false);
			model.setCanCancel(true);
			model.setInfoPanelData(view.getInfoPanelData());
		}		
	}

}
