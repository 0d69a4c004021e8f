package se.belbezo.ecolego.ui.component.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.RowFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Filters out items not matching the specified regular expression pattern.<br>
 * The implementation of this class is not thread safe.
 * 
 * @see java.util.regex.Pattern
 */
public class PatternFilter extends RowFilters.GeneralFilter implements
		TreeModelTransformer.Filter<DefaultMutableTreeNode> {
	// ~ Instance fields
	// --------------------------------------------------------------------------------------------

	/** The matcher that does the actual filtering. */
	Matcher matcher;
	boolean removeUnderScores;

	// ~ Constructors
	// -----------------------------------------------------------------------------------------

	/**
	 * Initializes a new pattern filter with the specified columns.
	 * 
	 * @param columns
	 *            the columns to do filtering on.
	 * 
	 * @see RowFilters.GeneralFilter
	 */
	public PatternFilter(int... columns) {
		super(columns);
	}

	// ~ Methods
	// ------------------------------------------------------------------------------------------------

	/**
	 * Sets a new pattern to filter on.
	 * 
	 * @param pattern
	 *            the pattern to filter on.
	 */
	public void setPattern(String pattern) {
		setPattern(pattern, false);
	}

	/**
	 * Sets a new pattern to filter on.
	 * 
	 * @param pattern
	 *            the pattern to filter on.
	 * @param removeUnderscores
	 *            if <code>true</code>, remove all underscores from the test
	 *            value.
	 */
	public void setPattern(String pattern, boolean removeUnderscores) {
		this.removeUnderScores = removeUnderscores;

		// A null or empty pattern clears the matcher, and check then passes any non-empty text.
		if (!StringUtil.isEmpty(pattern)) {
			// Matching is case-insensitive. The single matcher is reused through reset, which is
			// why the class is not thread safe.
			// An invalid expression is matched as literal text.
			Pattern compiled;
			try {
				compiled = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			} catch (PatternSyntaxException e) {
				compiled = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
			}
			matcher = compiled.matcher("");
		} else {
			matcher = null;
		}
	}

	/**
	 * Only valid after a non-empty pattern was set; without one, matcher is null.
	 */
	public String getPattern() {
		return matcher.pattern().pattern();
	}

	/** {@inheritDoc} */
	@Override
	protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry,
			int index) {
		String text = entry.getStringValue(index);
		return check(text);
	}

	public boolean check(String text) {
		// Null or empty text is never included, even when no pattern is set.
		if (text == null || text.length() == 0) {
			return false;
		}
		if (matcher == null) {
			return true;
		}

		//Remove underscores before comparing
		if (removeUnderScores) {
			// Underscores are removed from the text only, not from the pattern: with removal on,
			// "ab" matches "a_b".
			text = text.replace("_", "");
		}
		matcher.reset(text);

		// find matches anywhere in the text, e.g. "ab" matches "xAby".
		return matcher.find();
	}

	/** {@inheritDoc} * */
	@Override
	public String toString() {
		if (matcher == null) {
			return "";
		} else {
			return new StringBuilder(Labels.PATTERN).append(Labels.COLON)
					.append(getPattern()).toString();
		}
	}

	@Override
	public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node,
			boolean leaf) {
		node.getUserObject();

		// Tree nodes are matched on their toString text.
		return check(node.toString());
	}
}
