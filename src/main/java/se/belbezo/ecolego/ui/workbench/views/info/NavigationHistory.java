/*
 * Keeps a back/forward history of the workbench's data-object selections and drives two registered
 * actions that step through it. Each non-empty selection event is stored as a list of weak
 * references, so the history does not keep those objects alive. When an entry is restored, objects
 * that have since been collected are skipped. currentNavigationEntry marks the entry being shown,
 * and each navigation or save ends in validateActions so the actions' enabled state matches that
 * index.
 */
package se.belbezo.ecolego.ui.workbench.views.info;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CollectionUtil;

public class NavigationHistory implements PropertyChangeListener {

	public static final String ACTION_NAVIGATE_FORWARD = "navigate-forward";
	public static final String ACTION_NAVIGATE_BACK = "navigate-back";

	/**
	 * Created lazily by the first getInstance call.
	 */
	private static NavigationHistory instance;

	public static NavigationHistory getInstance() {
		if (instance == null)
			instance = new NavigationHistory();
		return instance;
	}

	/**
	 * Entries in time order, one per selection; a save leaves at most six entries (see
	 * saveNavigationHistory).
	 */
	private final List<List<WeakReference<IDataObject>>> history;
	private boolean navigating = false;
	/**
	 * -1 until the first selection is saved; after that, the index in history of the entry
	 * currently shown.
	 */
	private int currentNavigationEntry = -1;

	/**
	 * Registers both actions before it starts listening, so validateActions can find them through
	 * ActionRepository when the first selection arrives.
	 */
	public NavigationHistory() {
		history = new ArrayList<List<WeakReference<IDataObject>>>();
		ActionRepository.registerAction(ACTION_NAVIGATE_BACK,
				new BackAction());
		ActionRepository.registerAction(ACTION_NAVIGATE_FORWARD,
				new ForwardAction());

		Workbench.getSelectionManager().addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Ignores events raised while this class restores a stored selection, so going back or
		// forward does not record a new entry.
		if (!navigating) {
			if (evt.getPropertyName().equals(
					"selected-data-objects")) {
				List<IDataObject> selected = (List) Workbench
						.getSelectionManager().getSelection(
								"selected-data-objects");
				if (!CollectionUtil.isEmpty(selected)) {
					saveNavigationHistory(selected);
				}

			}
		}
	}

	/**
	 * Steps back to the nearest earlier entry that still has a live object. Entries whose objects
	 * were all collected are removed along the way. It then selects that entry's objects.
	 */
	private void navigateBack() {
		if (history.size() > 1) {
			List<IDataObject> nonCollected = null;
			do {
				currentNavigationEntry--;
				List<WeakReference<IDataObject>> last = history
						.get(currentNavigationEntry);

				nonCollected = new ArrayList<IDataObject>();
				for (WeakReference<IDataObject> w : last) {
					if (w != null && w.get() != null) {
						nonCollected.add(w.get());
					}
				}

				// note that nonCollected is a new list created here

				if (CollectionUtil.isEmpty(nonCollected)) {
					// All removed by GC => remove also this entry
					history.remove(currentNavigationEntry);
				}

			} while (CollectionUtil.isEmpty(nonCollected)
					&& currentNavigationEntry > 0);

			// The flag is set around setSelectedDataObjects so that propertyChange skips the
			// selection event this restore causes.
			navigating = true;
			((EcolegoSelectionManager) Workbench.getSelectionManager())
					.setSelectedDataObjects(nonCollected);
			navigating = false;
		}
		validateActions();
	}

	private void navigateForward() {
		if (currentNavigationEntry < history.size() + 1) {
			currentNavigationEntry++;
			List<WeakReference<IDataObject>> last = history
					.get(currentNavigationEntry);
			List<IDataObject> nonCollected = new ArrayList<IDataObject>();
			for (WeakReference<IDataObject> w : last) {
				if (w != null && w.get() != null) {
					nonCollected.add(w.get());
				}
			}

			navigating = true;
			((EcolegoSelectionManager) Workbench.getSelectionManager())
					.setSelectedDataObjects(nonCollected);
			navigating = false;
		}

		validateActions();
	}

	/**
	 * Drops forward entries past the current one, trims to the newest five, appends the new
	 * selection and makes it current. Example: with eight entries and current at 7, indices 2, 1
	 * and 0 are removed, leaving five, and the new entry becomes index 5.
	 */
	private void saveNavigationHistory(List<? extends IDataObject> selected) {
		if (!navigating) {
			if (currentNavigationEntry < history.size()) {
				// Removing from the end keeps the lower indices stable while the loop runs.
				for (int i = history.size() - 1; i > currentNavigationEntry; i--) {
					history.remove(i);
				}
			}
			if (history.size() > 5) {
				for (int i = history.size() - 6; i >= 0; i--) {
					history.remove(i);
				}
			}
			List<WeakReference<IDataObject>> last = new ArrayList<WeakReference<IDataObject>>();
			for (IDataObject d : selected) {
				last.add(new WeakReference<IDataObject>(d));
			}
			history.add(last);

			currentNavigationEntry = history.size() - 1;
		}
		validateActions();
	}

	public Action getNavigateBackAction() {
		return ActionRepository.get(ACTION_NAVIGATE_BACK);
	}

	public Action getNavigateForwardAction() {
		return ActionRepository.get(ACTION_NAVIGATE_FORWARD);
	}

	/**
	 * Back needs an entry before the current one; forward needs one after it.
	 */
	private void validateActions() {
		boolean canNavigateBack = currentNavigationEntry > 0;
		boolean canNavigateForward = currentNavigationEntry < history.size() - 1;
		getNavigateBackAction().setEnabled(canNavigateBack);
		getNavigateForwardAction().setEnabled(canNavigateForward);

	}

	private class BackAction extends AbstractAction {
		public BackAction() {
			ActionRepository.decorate(this, "NavigateBackAction");
			// Starts disabled because the history is empty until the first selection is saved.
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			navigateBack();
		}
	}

	private class ForwardAction extends AbstractAction {
		public ForwardAction() {
			ActionRepository.decorate(this, "NavigateForwardAction");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			navigateForward();
		}
	}
}
