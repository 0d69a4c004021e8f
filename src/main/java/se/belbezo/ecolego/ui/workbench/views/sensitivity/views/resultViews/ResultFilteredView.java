/*
 * Narrows a result tree to references from contexts that have probabilistic results, keeping
 * inputs, outputs or both. The constructor hides the user-facing filter and installs TheFilter.
 * TheFilter reads the shownObjects mode each time it checks a node, so setShownObject changes what
 * later filtering keeps. Subclasses supply getActions, and the popup factory turns that array into
 * a context menu.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.resultViews;

import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.results.ResultView;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

public abstract class ResultFilteredView extends ResultView {

	/**
	 * Modes for TheFilter: references from the PARAMETER_PROCESSING stage count as inputs, and
	 * references from any other stage count as outputs.
	 */
	public enum EShownObject {
		INPUTS_ONLY, OUTPUTS_ONLY, INPUTS_AND_OUTPUTS
	}

	public ResultFilteredView() {
		getFilterView().setFilterVisible(false);
		getFilterView().addCustomFilter(new TheFilter());
	}

	// default to INPUTS_AND_OUTPUTS
	private EShownObject shownObjects = EShownObject.INPUTS_AND_OUTPUTS;

	public class TheFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

		@Override
		public boolean acceptNode(final TreePath parent, final DefaultMutableTreeNode node, final boolean leaf) {
			// The project is fetched on every call, so the filter follows whichever project is
			// currently selected.
			EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();

			final Object uo = node.getUserObject();

			// Only OutputReference user objects can pass; every other node falls through to the
			// final false.
			if (uo instanceof OutputReference) {
				final OutputReference ref = (OutputReference) uo;

				// no sub-system outputs ...
				if ("sub-system".equals(ref.getType())) { //$NON-NLS-1$
					return false;
				}

				// A reference whose context has no probabilistic results is rejected in every
				// mode, before the mode is looked at.
				final boolean isProbabilistic = p.getSimulationModel().getResultModel().hasProbabilisticResults(ref.getContextId());

				if (!isProbabilistic) {
					return false;
				}

				final ContextReference cxId = ref.getContextId();
				final SimulationContext cx = p.getSimulationModel().getContext(cxId);
				cx.getSimulationInfo();
				final OutputInfo outInfo = cx.getOutputInfo(ref.getOutputId());

				// inputs ... 
				if ((shownObjects == EShownObject.INPUTS_AND_OUTPUTS) || (shownObjects == EShownObject.INPUTS_ONLY)) {
					if (outInfo.getType() == ESimulationStage.PARAMETER_PROCESSING) {
						return outInfo.isAnyIndexProbabilistic();
					}
					else {
						return shownObjects == EShownObject.INPUTS_AND_OUTPUTS;
					}
				}

				// only outputs ...
				if (shownObjects == EShownObject.OUTPUTS_ONLY) {
					// Outputs-only keeps every non-parameter-processing reference, with no check
					// on individual indices.
					return outInfo.getType() != ESimulationStage.PARAMETER_PROCESSING;
				}
			}

			return false;
		}

	}

	class ThePopupMenuFactory extends ResultViewPopupMenuFactory {
		ThePopupMenuFactory() {
			super();
		}

		@Override
		public JPopupMenu createMenuImpl(final Object o) {
			// The clicked object o is not consulted, so every node gets the same menu, with one
			// item per action in getActions order.
			final JPopupMenu menu = ComponentFactory.createPopupMenu(""); //$NON-NLS-1$

			for (Action a : getActions()) {
				menu.add(ComponentFactory.createMenuItem(a));
			}

			return menu;
		}
	}

	@Override
	protected IPopupMenuFactory createPopupMenuFactory() {
		return new ThePopupMenuFactory();
	}

	public abstract Action[] getActions();

	@Override
	public List<OutputReference> getSelectedOutputReferences() {
		return super.getSelectedOutputReferences();
	}

	/**
	 * Only stores the mode; it does not itself re-run the filter.
	 */
	public void setShownObject(EShownObject shownObjects) {
		this.shownObjects = shownObjects;
	}
}
