package se.belbezo.facilialib.gui.component;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.facilialib.domain.common.AnnotationFactory;
import se.belbezo.facilialib.domain.common.IAnnotationFactory;
import se.belbezo.facilialib.domain.common.ICategory;

/**
 * A combo box of categories. When editable, a typed name is turned into a category by the
 * category factory (the model's annotations).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CategoryComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	private IAnnotationFactory categoryFactory;

	public CategoryComboBox() {
		super(new DefaultComboBoxModel());
		setEditable(true);
	}

	@Override
	public DefaultComboBoxModel getModel() {
		return (DefaultComboBoxModel) super.getModel();
	}

	public void setCategoryFactory(IAnnotationFactory factory) {
		this.categoryFactory = factory;
	}

	public void setCategories(Collection<? extends ICategory> categories) {
		DefaultComboBoxModel model = getModel();
		model.removeAllElements();
		if (categories != null) {
			for (ICategory category : categories) {
				model.addElement(category);
			}
		}
	}

	public void setCategories(ICategory[] categories) {
		setCategories(categories != null ? Arrays.asList(categories) : null);
	}

	/**
	 * The selected category; a typed name gets the factory's category of that name (without a
	 * factory, the open projects' category of that name). An empty text is no category.
	 */
	public ICategory getCategory() {
		Object item = getSelectedItem();
		if (item instanceof ICategory) {
			return (ICategory) item;
		}
		if (item == null || item.toString().trim().length() == 0) {
			return null;
		}
		return categoryFactory != null ? categoryFactory.getCategory(item.toString().trim())
				: AnnotationFactory.getCategory(item.toString().trim());
	}

	/** Selects the category, adding it when it is not offered. */
	public void setCategory(ICategory category) {
		if (category != null && getModel().getIndexOf(category) < 0) {
			getModel().addElement(category);
		}
		setSelectedItem(category);
	}
}
