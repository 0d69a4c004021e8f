/*
 * Builds the filter bar for a block table from a search field, type, subsystem and category combo
 * boxes, a tag panel and five check boxes, and pairs each widget with a RowFilter that a listener
 * keeps in step with it. checkIsFilterActive, getActiveFiltersText and getFilters apply the same
 * widget tests to decide which filters count, so a change to one test must be made in all three.
 * mergeFilters lets a row through when the pinned filter accepts it, or when it passes the
 * root-subsystem filter and every active filter. readValuesImpl refills the subsystem, category
 * and tag choices from a DataModel and keeps an earlier selection if it is still listed. The
 * layout has an always-visible row and a row of extra options that can be shown or hidden.
 */
package se.belbezo.ecolego.ui.workbench.views.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.EcolegoTagPanel;
import se.belbezo.ecolego.ui.component.SubSystemComboBox;
import se.belbezo.ecolego.ui.component.filter.AbstractRowFilterPanel;
import se.belbezo.ecolego.ui.component.filter.BooleanPropertyFilter;
import se.belbezo.ecolego.ui.component.filter.CategoryFilter;
import se.belbezo.ecolego.ui.component.filter.CategoryFilterListener;
import se.belbezo.ecolego.ui.component.filter.ConnectedFilter;
import se.belbezo.ecolego.ui.component.filter.EnabledPropertyFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilterListener;
import se.belbezo.ecolego.ui.component.filter.PinnedFilterListener;
import se.belbezo.ecolego.ui.component.filter.ReviewedFilter;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilter;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilterListener;
import se.belbezo.ecolego.ui.component.filter.TagFilter;
import se.belbezo.ecolego.ui.component.filter.TagFilterListener;
import se.belbezo.ecolego.ui.component.filter.TypeFilter;
import se.belbezo.ecolego.ui.component.filter.TypeFilterListener;
import se.belbezo.ecolego.ui.component.filter.VisiblePropertyFilter;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.CategoryComboBox;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.MoreOptionPanel;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * The widget fields are protected and each is built by an overridable create method. The filter
 * fields are private and are reached through getters or through getFilters and mergeFilters.
 */
public class BlockViewFilterPanel extends AbstractRowFilterPanel<DataModel, JXTable> {
   protected JTextField nameTF;
   protected SubSystemComboBox subSystemCB;
   protected JComboBox typeCB;
   protected CategoryComboBox categoryCB;
   protected EcolegoTagPanel tagP;
   protected JCheckBox pinnedCB;
   protected JCheckBox enabledCB;
   protected JCheckBox visibleCB;
   protected JCheckBox connectedCB;
   protected JCheckBox reviewedCB;

   private RowFilters.GeneralFilter rootSubSystemFilter;
   private SubSystemFilter subSystemFilter;
   private PatternFilter nameFilter;
   private TypeFilter typeFilter;
   private CategoryFilter categoryFilter;
   private TagFilter tagFilter;
   private BooleanPropertyFilter pinnedFilter;
   private BooleanPropertyFilter enabledFilter;
   private BooleanPropertyFilter visibleFilter;
   private ConnectedFilter connectedFilter;
   private ReviewedFilter reviewedFilter;

   private List<RowFilter> filters;

   @Override
   protected void checkIsFilterActive() {
      // Index 0 of each combo box holds its "all" entry, so only a later index counts as a filter.
      // The visible box is checked by default, so unchecking it turns its filter on. The pinned
      // box is not tested here because mergeFilters handles it on its own.
      final boolean active = nameTF.getDocument().getLength() > 0
            || subSystemCB.getSelectedIndex() > 0
            || typeCB.getSelectedIndex() > 0
            || categoryCB.getSelectedIndex() > 0
            || tagP.hasSelectedTags()
            || enabledCB.isSelected()
            || !visibleCB.isSelected()
            || connectedCB.isSelected()
            || reviewedCB.isSelected();
      setFilterActive(active);
   }

   @Override
   public List<String> getActiveFiltersText() {
      // The conditions match checkIsFilterActive, with one text per active filter in this order:
      // name, subsystem, type, category, tags, then the check boxes.
      final List<String> filterText = new ArrayList<String>();
      if (nameTF.getDocument().getLength() > 0)
         filterText.add(nameFilter.toString());
      if (subSystemCB.getSelectedIndex() > 0)
         filterText.add(subSystemFilter.toString());
      if (typeCB.getSelectedIndex() > 0)
         filterText.add(typeFilter.toString());
      if (categoryCB.getSelectedIndex() > 0)
         filterText.add(categoryFilter.toString());
      if (tagP.hasSelectedTags())
         filterText.add(tagFilter.toString());
      if (enabledCB.isSelected())
         filterText.add(enabledFilter.toString());
      if (!visibleCB.isSelected())
         filterText.add(visibleFilter.toString());
      if (connectedCB.isSelected())
         filterText.add(connectedFilter.toString());
      if (reviewedCB.isSelected())
         filterText.add(reviewedFilter.toString());

      return filterText;
   }

   @Override
   protected void createComponents() {
      // Each filter must exist before the listener that receives it is attached. For example,
      // nameFilter is created here and only then handed to the PatternFilterListener on the search
      // field.
      rootSubSystemFilter = createRootSubSystemFilter();

      subSystemFilter = createSubSystemFilter();
      nameFilter = createNameFilter();
      typeFilter = createTypeFilter();

      nameTF = ComponentFactory.createSearchTextField();
      nameTF.getDocument().addDocumentListener(new PatternFilterListener(nameTF, this, nameFilter));
      nameTF.getDocument().addDocumentListener(new FilterActiveTextComponentHandler());

      categoryFilter = createCategoryFilter();
      categoryCB = new CategoryComboBox();
      categoryCB.addItemListener(new CategoryFilterListener(categoryCB, this, categoryFilter));
      categoryCB.addItemListener(new FilterActiveComboBoxHandler());
      // Not editable, so the user can only pick a listed category and cannot type a new one.
      categoryCB.setEditable(false);

      tagP = new EcolegoTagPanel();
      tagFilter = createTagFilter();
      // The tag panel rechecks the active-filter state after each selection change.
      tagP.addListSelectionListener(new TagFilterListener(tagP, this, tagFilter));
      tagP.addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            checkIsFilterActive();
         }
      });

      // createSubSystemComboBox already attaches the SubSystemFilterListener, so this code adds
      // only the active-state handler.
      subSystemCB = createSubSystemComboBox(subSystemFilter);
      subSystemCB.addItemListener(new FilterActiveComboBoxHandler());
      typeCB = createTypeComboBox();
      // Setting the row count to the item count lets the drop-down show every block type, plus the
      // "all" entry, without a scroll bar.
      typeCB.setMaximumRowCount(typeCB.getModel().getSize());
      typeCB.addItemListener(new TypeFilterListener(typeCB, this, typeFilter));
      typeCB.addItemListener(new FilterActiveComboBoxHandler());

      pinnedCB = createPinnedCheckBox();
      // The pinned box starts checked and its filter starts active. In mergeFilters the pinned
      // filter is the first branch of the OR, outside the AND of the other filters.
      pinnedCB.setSelected(true);
      pinnedFilter = createPinnedFilter();
      pinnedFilter.setActive(true);
      pinnedCB.addItemListener(new PinnedFilterListener(pinnedCB, this, pinnedFilter));
      pinnedCB.addItemListener(new FilterActiveCheckBoxHandler());

      enabledCB = createEnabledCheckBox();
      enabledFilter = createEnabledFilter();
      enabledCB.addItemListener(new PinnedFilterListener(enabledCB, this, enabledFilter));
      enabledCB.addItemListener(new FilterActiveCheckBoxHandler());

      visibleCB = createVisibleCheckBox();
      // Checked is the idle state for this box. getFilters and checkIsFilterActive add the visible
      // filter only when the box is unchecked.
      visibleCB.setSelected(true);
      visibleFilter = createVisibleFilter();
      visibleFilter.setActive(true);
      visibleCB.addItemListener(new PinnedFilterListener(visibleCB, this, visibleFilter, true));
      visibleCB.addItemListener(new FilterActiveCheckBoxHandler());

      connectedCB = createConnectedCheckBox();
      connectedFilter = createConnectedFilter();
      connectedCB.addItemListener(new PinnedFilterListener(connectedCB, this, connectedFilter));
      connectedCB.addItemListener(new FilterActiveCheckBoxHandler());

      reviewedCB = createReviewedCheckBox();
      reviewedFilter = createReviewedFilter();
      reviewedCB.addItemListener(new PinnedFilterListener(reviewedCB, this, reviewedFilter));
      reviewedCB.addItemListener(new FilterActiveCheckBoxHandler());

      // This one list is reused by every getFilters call, which clears it before refilling it.
      filters = new ArrayList<RowFilter>();
   }

   /**
    * Rejects only rows whose bean is an ISubSystem with isRoot() true, and lets every other bean
    * through. The column index is ignored, so the answer is the same for any column the filter
    * checks.
    */
   private RowFilters.GeneralFilter createRootSubSystemFilter() {
      return new RowFilters.GeneralFilter(new int[0]) {
         @SuppressWarnings("unchecked")
         @Override
         protected boolean include(Entry<? extends Object, ? extends Object> entry, int index) {
            // The table model is cast to BeanTableModelAdapter, and the entry identifier is read
            // as the model row index to fetch the bean.
            final BeanTableModelAdapter<?> model = (BeanTableModelAdapter<?>) entry.getModel();
            final int row = (Integer) entry.getIdentifier();
            final Object bean = model.getBeanAt(row);
            if (bean instanceof ISubSystem) {
               final ISubSystem subSystem = (ISubSystem) bean;
               return !subSystem.isRoot();
            }

            return true;
         }
      };
   }

   protected JCheckBox createPinnedCheckBox() {
      return ComponentFactory.createCheckBox(EcolegoLabels.PINNED);
   }

   protected JCheckBox createEnabledCheckBox() {
      return ComponentFactory.createCheckBox(EcolegoLabels.ENABLED);
   }

   /**
    * Checking "Show hidden" means hidden blocks appear, so the visible filter is applied only when
    * this box is unchecked.
    */
   protected JCheckBox createVisibleCheckBox() {
      return ComponentFactory.createCheckBox("Show hidden");
   }

   protected JCheckBox createConnectedCheckBox() {
      return ComponentFactory.createCheckBox(EcolegoLabels.CONNECTED_INPUT);
   }

   /**
    * Checking "Hide reviewed" adds the reviewed filter in getFilters.
    */
   protected JCheckBox createReviewedCheckBox() {
      return ComponentFactory.createCheckBox("Hide reviewed");
   }

   /**
    * ALL_TYPES goes first so that index 0 means "no type filter", which the index > 0 tests rely
    * on. The block type names follow in the order getBlockTypeNames returns them.
    */
   protected JComboBox createTypeComboBox() {
      final List<String> names = DataObjectFactory.getBlockTypeNames();
      final DefaultComboBoxModel model = new DefaultComboBoxModel();
      model.addElement(TypeFilter.ALL_TYPES);
      GUIUtil.copyInto(model, names);

      return ComponentFactory.createComboBox(model);
   }

   /**
    * Each filter factory binds its filter to the ordinal of a BlockBeanModel column, so reordering
    * EColumns changes which column the filter reads.
    */
   protected PatternFilter createNameFilter() {
      return new PatternFilter(BlockBeanModel.EColumns.NAME.ordinal());
   }

   protected SubSystemFilter createSubSystemFilter() {
      return new SubSystemFilter(BlockBeanModel.EColumns.SUBSYSTEM.ordinal());
   }

   protected TypeFilter createTypeFilter() {
      return new TypeFilter(BlockBeanModel.EColumns.TYPE.ordinal());
   }

   protected BooleanPropertyFilter createPinnedFilter() {
      return new BooleanPropertyFilter(IDataObject.PINNED, BlockBeanModel.EColumns.PINNED.ordinal());
   }

   protected BooleanPropertyFilter createEnabledFilter() {
      return new EnabledPropertyFilter(BlockBeanModel.EColumns.ENABLED.ordinal());
   }

   protected BooleanPropertyFilter createVisibleFilter() {
      return new VisiblePropertyFilter(BlockBeanModel.EColumns.VISIBLE.ordinal());
   }

   protected ConnectedFilter createConnectedFilter() {
      return new ConnectedFilter(BlockBeanModel.EColumns.INPUT_FROM.ordinal());
   }

   protected ReviewedFilter createReviewedFilter() {
      return new ReviewedFilter(BlockBeanModel.EColumns.REVIEWED.ordinal());
   }

   protected TagFilter createTagFilter() {
      return new TagFilter(BlockBeanModel.EColumns.TAGS.ordinal());
   }

   protected CategoryFilter createCategoryFilter() {
      return new CategoryFilter(BlockBeanModel.EColumns.CATEGORY.ordinal());
   }

   @Override
   protected JPanel createView() {
      // FilterPanel.createView returns a PanelBuilder panel, which is why this cast to JPanel
      // holds.
      return (JPanel) new FilterPanel().getView();
   }

   @Override
   public void readValuesImpl(DataModel dataModel) {
      // true adds the selected-subsystem option at index 1, right after the "all" entry.
      readSubSystemComboBoxValues(dataModel, subSystemCB, subSystemFilter, true);
      readCategoryComboBoxValues(dataModel);
      tagP.setDataModel(dataModel);
   }

   /**
    * Rebuilds the category list from the model's annotation categories. If the previous category
    * is still present, it stays selected. Otherwise the "all" entry at index 0 is chosen. A null
    * model leaves only the "all" entry.
    */
   private void readCategoryComboBoxValues(DataModel dataModel) {
      if (dataModel != null) {
         final ICategory currentCategory = categoryCB.getCategory();
         // Copying into a HashSet merges duplicate categories and gives the contains check below.
         final Set<ICategory> categories = new HashSet<ICategory>(dataModel.getAnnotationModel().getAllCategories());
         categoryCB.setCategoryFactory(dataModel.getAnnotationModel());
         categoryCB.setCategories(categories);
         // The "all" entry is inserted after setCategories so that it sits at index 0 whatever
         // setCategories put in the model.
         categoryCB.getModel().insertElementAt(CategoryFilter.ALL_CATEGORIES, 0);
         if (currentCategory != null && categories.contains(currentCategory)) {
            categoryCB.setSelectedItem(currentCategory);
         }
         else {
            categoryCB.setSelectedIndex(0);
         }
      }
      else {
         categoryCB.setCategories(new ICategory[] { CategoryFilter.ALL_CATEGORIES });
      }
   }

   /**
    * Returns the shared list, so a list returned earlier is overwritten by the next call.
    * rootSubSystemFilter is always first, so with no other widget set the list holds exactly that
    * one filter.
    */
   public List getFilters() {
      filters.clear();
      filters.add(rootSubSystemFilter);

      if (nameTF.getDocument().getLength() > 0)
         filters.add(nameFilter);
      if (subSystemCB.getSelectedIndex() > 0)
         filters.add(subSystemFilter);
      if (categoryCB.getSelectedIndex() > 0)
         filters.add(categoryFilter);
      if (typeCB.getSelectedIndex() > 0)
         filters.add(typeFilter);
      if (tagP.hasSelectedTags())
         filters.add(tagFilter);
      if (enabledCB.isSelected())
         filters.add(enabledFilter);
      if (!visibleCB.isSelected())
         filters.add(visibleFilter);
      if (connectedCB.isSelected())
         filters.add(connectedFilter);
      if (reviewedCB.isSelected())
         filters.add(reviewedFilter);

      return filters;
   }

   /**
    * Builds OR(pinnedFilter, AND(getFilters())). For example, with the name field set to "abc", a
    * row named "xyz" fails the AND branch and is kept only if pinnedFilter accepts it.
    */
   public RowFilter mergeFilters() {
      final List orFilters = Arrays.asList(new RowFilter[] {
            pinnedFilter,
            RowFilter.andFilter(getFilters())
      });
      return RowFilter.orFilter(orFilters);
   }

   /**
    * The parameter shadows the field of the same name. The combo box gets its
    * SubSystemFilterListener here, before createComponents adds the active-state handler.
    */
   public SubSystemComboBox createSubSystemComboBox(SubSystemFilter subSystemFilter) {
      final SubSystemComboBox subSystemCB = new SubSystemComboBox();
      subSystemCB.addItemListener(new SubSystemFilterListener(subSystemCB, subSystemFilter, this));
      return subSystemCB;
   }

   /**
    * Rebuilds the subsystem choices while keeping the current selection when possible. The "all"
    * entry goes at index 0 and, if requested, the selected-subsystem option at index 1, so any
    * index above 0 activates the filter.
    */
   public void readSubSystemComboBoxValues(DataModel dataModel, SubSystemComboBox subSystemCB,
         SubSystemFilter subSystemFilter, boolean addSelectedSubSystemOption) {
      // The selection is read before readValues replaces the items, since the old items are gone
      // afterwards.
      final ISubSystem oldSubSystemSelection = (ISubSystem) subSystemCB.getSelectedItem();
      subSystemCB.readValues(dataModel);
      subSystemCB.getModel().insertElementAt(SubSystemFilter.ALL_SUB_SYSTEMS, 0);
      if (addSelectedSubSystemOption)
         subSystemCB.getModel().insertElementAt(SubSystemFilter.SELECTED_SUB_SYSTEM, 1);
      // getIndexOf returns -1 when the old subsystem is no longer listed. In that case, and also
      // when nothing was selected, index 0 ("all") is chosen.
      if (oldSubSystemSelection != null &&
            subSystemCB.getModel().getIndexOf(oldSubSystemSelection) != -1) {
         subSystemCB.setSelectedItem(oldSubSystemSelection);
      }
      else {
         subSystemCB.setSelectedIndex(0);
      }
      // With no model there is nothing left to filter against, so the subsystem filter is
      // released.
      if (dataModel == null) {
         subSystemFilter.release();
      }
   }

   public SubSystemFilter getSubSystemFilter() {
      return subSystemFilter;
   }

   public PatternFilter getNameFilter() {
      return nameFilter;
   }

   public TypeFilter getTypeFilter() {
      return typeFilter;
   }

   public CategoryFilter getCategoryFilter() {
      return categoryFilter;
   }

   public TagFilter getTagFilter() {
      return tagFilter;
   }

   public BooleanPropertyFilter getPinnedFilter() {
      return pinnedFilter;
   }

   /**
    * The short panel holds the search field and the three combo boxes in one row. The extra panel
    * stacks a tag row over a check-box row in a one-column GridLayout, so both rows get equal
    * height.
    */
   private class FilterPanel extends MoreOptionPanel {
      @Override
      public JPanel createLessPanel() {
         // Components go in columns 1, 3, 5 and 7. Columns 2, 4 and 6 are 1px spacers, and the
         // four component columns grow equally from 20dlu.
         FormLayout layout = new FormLayout(
               "20dlu:grow,1px,20dlu:grow,1px,20dlu:grow,1px,20dlu:grow",
               "pref");
         PanelBuilder builder = new BelbezoPanelBuilder(layout);

         builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         CellConstraints cc = new CellConstraints();

         builder.add(nameTF, cc.xy(1, 1));
         builder.add(typeCB, cc.xy(3, 1));
         builder.add(subSystemCB, cc.xy(5, 1));
         builder.add(categoryCB, cc.xy(7, 1));

         return builder.getPanel();
      }

      @Override
      public JPanel createMorePanel() {
         final JPanel moreP = new JPanel(new GridLayout(0, 1));

         FormLayout layout = new FormLayout(
               "60dlu, 1px, 0dlu:grow",
               "pref");
         PanelBuilder builder = new BelbezoPanelBuilder(layout);

         builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         CellConstraints cc = new CellConstraints();

         // The tag combo box is fixed at 60dlu, and the tag button panel fills the growing third
         // column.
         builder.add(tagP.getComboBox(), cc.xy(1, 1));
         builder.add(tagP.getButtonPanel(), cc.xy(3, 1, CellConstraints.FILL, CellConstraints.FILL));
         moreP.add(builder.getPanel());

         // Nine columns give five check-box slots at the odd positions, with 1px spacers between
         // them. The CellConstraints object from the first row is reused.
         layout = new FormLayout(
               "20dlu:grow,1px,20dlu:grow,1px,20dlu:grow,1px,20dlu:grow,1px,20dlu:grow",
               "pref");
         builder = new BelbezoPanelBuilder(layout);
         builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

         builder.add(enabledCB, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
         builder.add(visibleCB, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.FILL));
         builder.add(connectedCB, cc.xy(5, 1, CellConstraints.FILL, CellConstraints.FILL));
         builder.add(reviewedCB, cc.xy(7, 1, CellConstraints.FILL, CellConstraints.FILL));
         builder.add(pinnedCB, cc.xy(9, 1, CellConstraints.FILL, CellConstraints.FILL));
         moreP.add(builder.getPanel());

         return moreP;
      }

      @Override
      protected JComponent createView() {
         CellConstraints cc = new CellConstraints();
         // lessP, toggleB and moreP are fields inherited from MoreOptionPanel. Row 1 holds lessP
         // with the toggle button at its right, and row 2 lets moreP span all three columns.
         PanelBuilder builder = new PanelBuilder(new FormLayout(
               "pref:grow,3dlu,pref",
               "pref:grow,pref:grow"));
         builder.add(lessP, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
         builder.add(toggleB, cc.xy(3, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
         builder.add(moreP, cc.xyw(1, 2, 3, CellConstraints.FILL, CellConstraints.FILL));
         return builder.getPanel();
      }
   }

   /**
    * Installs the application defaults and then shows the panel on its own, outside the workbench.
    */
   public static void main(String[] args) throws Exception {
      EcolegoDefaults.install();
      final BlockViewFilterPanel panel = new BlockViewFilterPanel();
      GUIUtil.showPanel(panel.getView());
   }
}
