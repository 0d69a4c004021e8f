/*
 * Builds the filter bar for a comments table and turns its control state into one combined row
 * filter. A text field, type and priority combo boxes, and "Hide resolved" and "Hide reviews"
 * check boxes each own a matching filter. Each control gets two listeners: one built with the
 * control, this panel and its own filter, and one of the base class's FilterActive handlers.
 * getFilters and mergeFilters then pick only the filters whose controls are set and AND them
 * together. The layout in FilterPanel reads the control fields, so createComponents must have run
 * before createView.
 */
package se.belbezo.ecolego.ui.workbench.views.comments;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.component.filter.AbstractRowFilterPanel;
import se.belbezo.ecolego.ui.component.filter.BooleanPropertyFilter;
import se.belbezo.ecolego.ui.component.filter.CommentPriorityFilter;
import se.belbezo.ecolego.ui.component.filter.CommentPriorityFilterListener;
import se.belbezo.ecolego.ui.component.filter.CommentTypeFilter;
import se.belbezo.ecolego.ui.component.filter.CommentTypeFilterListener;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilterListener;
import se.belbezo.ecolego.ui.component.filter.PinnedFilterListener;
import se.belbezo.ecolego.ui.component.filter.ReviewedFilter;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.MoreOptionPanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.ArrayUtil;

public class CommentViewFilterPanel extends AbstractRowFilterPanel<DataModel, JXTable> {
	protected JTextField textTF;
	protected JComboBox typeCB;
	protected JComboBox priorityCB;
	protected JCheckBox resolvedCB;
	protected JCheckBox reviewedCB;

	private PatternFilter textFilter;
	private CommentTypeFilter typeFilter;
	private CommentPriorityFilter priorityFilter;
	private BooleanPropertyFilter resolvedFilter;
	private BooleanPropertyFilter reviewedFilter;

	private List<RowFilter> filters;

	@Override
	protected void checkIsFilterActive() {
		// Index 0 of each combo box is the "all" entry added first in its create method, so an
		// index above 0 means a concrete type or priority is chosen.
		boolean active = textTF.getDocument().getLength() > 0 || typeCB.getSelectedIndex() > 0 || priorityCB.getSelectedIndex() > 0
				|| reviewedCB.isSelected() || resolvedCB.isSelected();

		setFilterActive(active);
	}

	@Override
	public List<String> getActiveFiltersText() {
		// Texts are added in a fixed order (text, type, priority, resolved, reviewed) that differs
		// from getFilters; only the texts of controls that are currently set are included.
		List<String> filterText = new ArrayList<String>();
		if (textTF.getDocument().getLength() > 0) {
			filterText.add(textFilter.toString());
		}
		if (typeCB.getSelectedIndex() > 0) {
			filterText.add(typeFilter.toString());
		}
		if (priorityCB.getSelectedIndex() > 0) {
			filterText.add(priorityFilter.toString());
		}
		if (resolvedCB.isSelected()) {
			filterText.add(resolvedFilter.toString());
		}
		if (reviewedCB.isSelected()) {
			filterText.add(reviewedFilter.toString());
		}
		return filterText;
	}

	@Override
	protected void createComponents() {
		textTF = ComponentFactory.createSearchTextField();
		textFilter = createTextFilter();
		// The text filter is created before its listener so the listener can be handed the
		// instance that getFilters later returns.
		textTF.getDocument().addDocumentListener(new PatternFilterListener(textTF, this, textFilter));
		textTF.getDocument().addDocumentListener(new AbstractFilterPanel.FilterActiveTextComponentHandler());

		priorityFilter = createPriorityFilter();
		priorityCB = createPriorityComboBox();
		priorityCB.addItemListener(new CommentPriorityFilterListener(priorityCB, this, priorityFilter));
		priorityCB.addItemListener(new AbstractFilterPanel.FilterActiveComboBoxHandler());
		priorityCB.setEditable(false);

		typeFilter = createTypeFilter();
		typeCB = createTypeComboBox();
		typeCB.addItemListener(new CommentTypeFilterListener(typeCB, this, typeFilter));
		typeCB.addItemListener(new AbstractFilterPanel.FilterActiveComboBoxHandler());
		typeCB.setEditable(false);

		resolvedCB = createResolvedCheckBox();
		// The check box and its filter both start switched on, so resolved comments are filtered
		// out from the start until the user unticks the box.
		resolvedCB.setSelected(true);
		resolvedFilter = createResolvedFilter();
		resolvedFilter.setActive(true);
		resolvedCB.addItemListener(new PinnedFilterListener(resolvedCB, this, resolvedFilter));
		resolvedCB.addItemListener(new AbstractFilterPanel.FilterActiveCheckBoxHandler());

		reviewedCB = createReviewedCheckBox();
		// Same starting state as the resolved pair: the reviewed filter is in getFilters from the
		// start.
		reviewedCB.setSelected(true);
		reviewedFilter = createReviewedFilter();
		reviewedFilter.setActive(true);
		reviewedCB.addItemListener(new PinnedFilterListener(reviewedCB, this, reviewedFilter));
		reviewedCB.addItemListener(new AbstractFilterPanel.FilterActiveCheckBoxHandler());

		// One list is reused for every getFilters call rather than built fresh each time.
		filters = new ArrayList<RowFilter>();
	}

	protected JCheckBox createResolvedCheckBox() {
		return ComponentFactory.createCheckBox("Hide resolved");
	}

	protected JCheckBox createReviewedCheckBox() {
		return ComponentFactory.createCheckBox("Hide reviews");
	}

	/**
	 * The model holds CommentTypeFilter.ALL_TYPES, then one string per EType in declaration order,
	 * so index i above 0 stands for EType.values()[i - 1]; with three types the box would hold
	 * four entries.
	 */
	protected JComboBox<String> createTypeComboBox() {
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();

		model.addElement(CommentTypeFilter.ALL_TYPES);

		for (IComment.EType type : IComment.EType.values()) {
			model.addElement(type.toString());
		}

		return ComponentFactory.createComboBox(model);
	}

	protected JComboBox<String> createPriorityComboBox() {
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();

		// Same layout as the type box, but the "all" entry is a literal here, so index 0 is the
		// only unfiltered choice.
		model.addElement("- All priorities -");

		for (IComment.EPriority priority : IComment.EPriority.values()) {
			model.addElement(priority.toString());
		}

		return ComponentFactory.createComboBox(model);
	}

	protected PatternFilter createTextFilter() {
		// The column index is found by locating IComment.TEXT in CommentBeanModel.PROPERTIES, so
		// the filter follows that property if the column order changes.
		return new PatternFilter(ArrayUtil.find(CommentBeanModel.PROPERTIES, IComment.TEXT));
	}

	protected CommentTypeFilter createTypeFilter() {
		return new CommentTypeFilter(ArrayUtil.find(CommentBeanModel.PROPERTIES, IComment.TYPE));
	}

	protected CommentPriorityFilter createPriorityFilter() {
		return new CommentPriorityFilter(ArrayUtil.find(CommentBeanModel.PROPERTIES, IComment.PRIORITY));
	}

	protected BooleanPropertyFilter createResolvedFilter() {
		return new BooleanPropertyFilter(CommentBeanModel.RESOLVED, ArrayUtil.find(CommentBeanModel.PROPERTIES, CommentBeanModel.RESOLVED),
				true);
	}

	protected BooleanPropertyFilter createReviewedFilter() {
		// The reviewed filter is bound to the TYPE column, not to a separate reviewed property.
		return new ReviewedFilter(ArrayUtil.find(CommentBeanModel.PROPERTIES, IComment.TYPE));
	}

	@Override
	protected JPanel createView() {
		// The cast relies on the view being the panel that JGoodies PanelBuilder.getPanel returns,
		// which is a JPanel.
		return (JPanel) new FilterPanel().getView();
	}

	/**
	 * Nothing is read from the data model; the filters depend only on the state of the controls.
	 */
	@Override
	public void readValuesImpl(DataModel dataModel) {

	}

	@Override
	public List getFilters() {
		// Clearing first stops filters from earlier calls from piling up; any list a caller kept
		// from an earlier call is the same object and changes too.
		filters.clear();
		if (textTF.getDocument().getLength() > 0) {
			filters.add(textFilter);
		}
		if (priorityCB.getSelectedIndex() > 0) {
			filters.add(priorityFilter);
		}
		if (typeCB.getSelectedIndex() > 0) {
			filters.add(typeFilter);
		}
		if (resolvedCB.isSelected()) {
			filters.add(resolvedFilter);
		}
		if (reviewedCB.isSelected()) {
			filters.add(reviewedFilter);
		}
		return filters;
	}

	@Override
	public RowFilter mergeFilters() {
		// With no control set the list is empty, and Swing's andFilter then lets every row
		// through.
		return RowFilter.andFilter(getFilters());
	}

	/**
	 * Returns the filter behind the free-text field, bound to the TEXT column.
	 */
	public PatternFilter getNameFilter() {
		return textFilter;
	}

	public CommentTypeFilter getTypeFilter() {
		return typeFilter;
	}

	public CommentPriorityFilter getPriorityFilter() {
		return priorityFilter;
	}

	public BooleanPropertyFilter getResolvedFilter() {
		return resolvedFilter;
	}

	/**
	 * Installs application defaults and shows the panel alone, outside the workbench.
	 */
	public static void main(String[] args) throws Exception {
		EcolegoDefaults.install();

		CommentViewFilterPanel panel = new CommentViewFilterPanel();
		GUIUtil.showPanel(panel.getView());
	}

	/**
	 * The "less" part holds the text field and the resolved box; the "more" part holds type,
	 * priority and the reviewed box.
	 */
	private class FilterPanel extends MoreOptionPanel {
		public JPanel createLessPanel() {
			// The text field column starts at 20dlu and takes all spare width; a 1px gap separates
			// it from the check box at its preferred width.
			FormLayout layout = new FormLayout("20dlu:grow,1px,pref", "pref");

			PanelBuilder builder = new BelbezoPanelBuilder(layout);
			builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			CellConstraints cc = new CellConstraints();
			builder.add(textTF, cc.xy(1, 1));
			builder.add(resolvedCB, cc.xy(3, 1));
			return builder.getPanel();
		}

		public JPanel createMorePanel() {
			JPanel moreP = new JPanel(new GridLayout(0, 1));

			// Both combo columns grow equally and share spare width; the reviewed box keeps its
			// preferred width.
			FormLayout layout = new FormLayout("20dlu:grow,1px,20dlu:grow,1px,pref", "pref");

			PanelBuilder builder = new BelbezoPanelBuilder(layout);
			builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			CellConstraints cc = new CellConstraints();
			builder.add(typeCB, cc.xy(1, 1, "f,f"));
			builder.add(priorityCB, cc.xy(3, 1, "f,f"));
			builder.add(reviewedCB, cc.xy(5, 1, "f,f"));
			moreP.add(builder.getPanel());
			return moreP;
		}

		protected JComponent createView() {
			CellConstraints cc = new CellConstraints();
			// Row 1 holds the less panel and the toggle button to its right; row 2 holds the more
			// panel spanning all three columns.
			PanelBuilder builder = new PanelBuilder(new FormLayout("pref:grow,3dlu,pref", "pref:grow,pref:grow"));

			builder.add(lessP, cc.xy(1, 1, "f,f"));
			builder.add(toggleB, cc.xy(3, 1, "r,c"));
			builder.add(moreP, cc.xyw(1, 2, 3, "f,f"));

			return builder.getPanel();
		}
	}
}
