/*
 * Shows a database model's index lists in a scrolling list, filtered by a set of visible lists
 * that callers can grow, shrink or replace. Every change to the filter or the model calls update,
 * which rebuilds the list model from scratch in the model's own order. Display order therefore
 * never depends on the order in which lists were shown. Selection is read from the list component,
 * which exists only once the view has been created.
 */
package se.belbezo.newdb.gui.view.indexlists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXList;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * The index lists of a database model, of which some may be hidden (e.g. once moved elsewhere).
 */
public class DatabaseIndexListPanel extends AbstractPanel {

	private IDatabaseModel databaseModel;

	/**
	 * Lists allowed to show; it may hold lists the current model lacks, and those are never
	 * displayed.
	 */
	private final List<DatabaseIndexList> visible = new ArrayList<DatabaseIndexList>();

	/** Made in createParts, which the super constructor runs before the field initializers. */
	private DefaultListModel<DatabaseIndexList> listModel;

	private JXList list;

	public DatabaseIndexListPanel(IDatabaseModel databaseModel) {
		setDatabaseModel(databaseModel);
	}

	/**
	 * Shows all index lists of the model (none for null).
	 */
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		// A new model resets the filter so that every one of its index lists is shown.
		visible.clear();
		if (databaseModel != null)
			visible.addAll(databaseModel.getIndexLists());
		update();
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	private void update() {
		// Clearing and refilling makes hidden or removed lists drop out; each contains check is a
		// linear scan of visible using equals.
		listModel.removeAllElements();
		List<DatabaseIndexList> all = databaseModel != null ? databaseModel.getIndexLists() : Collections.<DatabaseIndexList> emptyList();
		for (DatabaseIndexList indexList : all) {
			if (visible.contains(indexList))
				listModel.addElement(indexList);
		}
	}

	public void showObjects(DatabaseIndexList[] objects) {
		for (DatabaseIndexList o : objects) {
			// Skips duplicates so a list shown twice is held once in visible.
			if (!visible.contains(o))
				visible.add(o);
		}
		update();
	}

	public void hideObjects(DatabaseIndexList[] objects) {
		// Removes every occurrence; lists not in visible are ignored.
		visible.removeAll(Arrays.asList(objects));
		update();
	}

	public void setVisibleObjects(DatabaseIndexList[] objects) {
		visible.clear();
		visible.addAll(Arrays.asList(objects));
		update();
	}

	public DatabaseIndexList[] getIndexLists() {
		// Returns what is displayed, the model's lists filtered by visible, not the visible list
		// itself.
		DatabaseIndexList[] lists = new DatabaseIndexList[listModel.getSize()];
		listModel.copyInto(lists);
		return lists;
	}

	public boolean hasObjects() {
		return listModel.getSize() > 0;
	}

	public DatabaseIndexList[] getSelectedObjects() {
		// Before createView runs there is no list component, hence no selection.
		if (list == null)
			return new DatabaseIndexList[0];
		List<DatabaseIndexList> selected = new ArrayList<DatabaseIndexList>();
		for (Object o : list.getSelectedValues())
			selected.add((DatabaseIndexList) o);
		return selected.toArray(new DatabaseIndexList[selected.size()]);
	}

	public boolean hasSelectedObjects() {
		return list != null && !list.isSelectionEmpty();
	}

	/**
	 * Creates the components; called first by createView.
	 */
	private void createParts() {
		listModel = new DefaultListModel<DatabaseIndexList>();
		list = new JXList(listModel);
	}

	@Override
	protected JComponent createView() {
		createParts();
		return ComponentFactory.createScrollPane(list);
	}
}
