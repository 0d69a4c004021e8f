/*
 * Assembles the export-result wizard around one shared model. It builds four pages, gives each its
 * presenter and stacks them in a WizardView in that order. WizardPresenter comes last, after the
 * page presenters have registered their card names, so that it sees every card.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.ui.workbench.wizard.IWizardModel;
import se.belbezo.ecolego.ui.workbench.wizard.WizardPresenter;
import se.belbezo.ecolego.ui.workbench.wizard.WizardView;

public class ExportResultWizard  {

	private ExportResultWizardModel resultModel;
	private WizardView view;

	public ExportResultWizard() {
		resultModel = new ExportResultWizardModel();

		FormatView formatView = new FormatView();
		DataView dataView = new DataView();
		FileView fileView = new FileView();
		ProgressView progressView = new ProgressView();

		// Presenters register themselves as listeners on the model and views
		new FormatPresenter(formatView, resultModel);
		new DataPresenter(dataView, resultModel);
		new FilePresenter(fileView, resultModel);
		new ProgressPresenter(progressView, resultModel);

		// This list fixes the cards in the layout, while the order of Next and Previous follows
		// the model's card names.
		view = new WizardView(ImmutableList.of(formatView, dataView, fileView, progressView));

		new WizardPresenter(view, resultModel);
	}

	public void addInitialSelectedOutputs(Collection<OutputReference> selectedOutputs) {
		// Going through the model fires its selection event, so DataPresenter updates the page and
		// the Next flag.
		this.resultModel.setSelectedOutputs(selectedOutputs);
	}

	public void createAndShowGUI() {
		// The dialog is set to 500 by 500 pixels before it is shown.
		view.getDialog().setSize(500, 500);
		view.setTitle("Export result dialog");
		view.showDialog();
	}

	public IWizardModel getModel() {
		return resultModel;
	}
}
