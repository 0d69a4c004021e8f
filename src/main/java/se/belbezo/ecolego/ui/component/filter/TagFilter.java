package se.belbezo.ecolego.ui.component.filter;

import java.util.Set;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

/**
 * All rows are filtered based on whether the value in table column contains all
 * tags that has been selected.
 * 
 * A special value of <code>null</code> or empty {@link Set} accepts all entries.
 * 
 * Tags are obtained from a set of {@link ITag}s.
 * 
 */
public class TagFilter extends RowFilters.GeneralFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {


	/**
	 * Null or empty means no tag restriction.
	 */
	Set<ITag> tags;

	public TagFilter(int col) {
		super(new int[] { col });
	}

	public void setTags(Set<ITag> set) {
		tags = set;
	}

	public Set<ITag> getTags() {
		return tags;
	}

	public void release() {
		tags = null;

	}

	@Override
	protected boolean include(RowFilter.Entry<? extends Object,? extends Object> entry, int index) {
		Object object = entry.getValue(index);
		return TagFilter.this.test(object);
	}

	/**
	 * With tags selected, an entry passes only if it holds every selected tag; extra tags do not
	 * matter. Example: selected {a, b} accepts {a, b, c} and rejects {a}.
	 */
	@SuppressWarnings("unchecked")
	private boolean test(Object object) {
		if (tags == null || tags.size() == 0) {
			return true;
		} else if (object != null) {
			Set<ITag> t;
			if (object instanceof IDataObject) {
				t = ((IDataObject) object).getTags();
			} else {
				// Values that are not IDataObjects are assumed to be tag sets; any other type
				// fails this cast.
				t = (Set<ITag>) object;
			}
			if (t != null) {
				return t.containsAll(tags);
			}
		}
		return false;
	}

	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean showHidden) {
		return TagFilter.this.test(node.getUserObject());
	}

	@Override
	public String toString() {
		// No label when there are no tags, matching the accept-all case.
		if (!CollectionUtil.isEmpty(tags)) {
			return new StringBuilder(Labels.TAGS).append(Labels.COLON).append(StringUtil.toString(tags)).toString();
		}
		return "";
	}
}
