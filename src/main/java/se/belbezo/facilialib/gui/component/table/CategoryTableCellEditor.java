/*
 * Rebuilds the combo box list each time editing starts: a leading null entry, then the factory's
 * categories sorted case-insensitively by their text. On commit, a selected category or null
 * passes through unchanged, while typed text is trimmed and handed to the factory's getCategory.
 * The factory is optional: without one the list holds only the null entry, and any typed text
 * yields null.
 */
package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import se.belbezo.facilialib.domain.common.IAnnotationFactory;
import se.belbezo.facilialib.domain.common.ICategory;

/**
 * Editor for category cells: an editable combo box listing the factory's categories. A typed name
 * is turned into a category by the factory; an empty text clears the category.
 */
public class CategoryTableCellEditor extends DefaultCellEditor {

	private IAnnotationFactory categoryFactory;

	public CategoryTableCellEditor() {
		super(new JComboBox<Object>());
		((JComboBox<?>) getComponent()).setEditable(true);
	}

	public void setCategoryFactory(IAnnotationFactory categoryFactory) {
		this.categoryFactory = categoryFactory;
	}

	public IAnnotationFactory getCategoryFactory() {
		return categoryFactory;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		List<Object> items = new ArrayList<Object>();
		// The leading null entry lets the user pick no category.
		items.add(null);
		if (categoryFactory != null) {
			List<ICategory> categories = new ArrayList<ICategory>(categoryFactory.getAllCategories());
			Collections.sort(categories, new Comparator<ICategory>() {
				@Override
				public int compare(ICategory c1, ICategory c2) {
					// Orders by the text the combo box shows; String.valueOf keeps a null category
					// from throwing.
					return String.valueOf(c1).compareToIgnoreCase(String.valueOf(c2));
				}
			});
			items.addAll(categories);
		}
		JComboBox<Object> box = getComboBox();
		// A fresh model on each edit picks up categories the factory gained since the previous
		// edit.
		box.setModel(new DefaultComboBoxModel<Object>(items.toArray()));
		box.setSelectedItem(value);
		return box;
	}

	@SuppressWarnings("unchecked")
	private JComboBox<Object> getComboBox() {
		return (JComboBox<Object>) getComponent();
	}

	@Override
	public Object getCellEditorValue() {
		Object item = getComboBox().getSelectedItem();
		if (item instanceof ICategory || item == null) {
			return item;
		}
		// Anything else is text typed into the editable box; trimming makes a name of only spaces
		// clear the category.
		String name = item.toString().trim();
		if (name.isEmpty() || categoryFactory == null) {
			return null;
		}
		return categoryFactory.getCategory(name);
	}
}
