/*
 * Filters a JXList of entry data objects by four criteria: name pattern, category, tags and
 * subsystem. Each control has two listeners. One pushes changes into its filter, and the other
 * recomputes whether any filter is active. readValuesImpl refills the choices from the current
 * data and keeps earlier selections where it can. refreshFilters then runs two passes: it applies
 * the active filters while keeping every subsystem row, then hides subsystem rows that no
 * surviving item belongs to. getFilters, getActiveFiltersText and checkIsFilterActive share one
 * rule: a text control counts when it is non-empty, and a combo box counts when its selection is
 * past index 0, the "all" entry.
 */
package se.belbezo.player.ui.view.parameter;

import com.google.common.collect.Sets;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;

import org.jdesktop.swingx.JXList;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.ui.component.EcolegoTagPanel;
import se.belbezo.ecolego.ui.component.SubSystemComboBox;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.component.filter.AbstractRowFilterPanel;
import se.belbezo.ecolego.ui.component.filter.CategoryFilter;
import se.belbezo.ecolego.ui.component.filter.CategoryFilterListener;
import se.belbezo.ecolego.ui.component.filter.ItemFilterListener;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilterListener;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilter;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilterListener;
import se.belbezo.ecolego.ui.component.filter.TagFilter;
import se.belbezo.ecolego.ui.component.filter.TagFilterListener;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.gui.component.CategoryComboBox;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class PlayerDataFilterPanel extends AbstractRowFilterPanel<List<EntryDataObject<?>>, JXList>
{
   protected JTextField nameTF;
   protected SubSystemComboBox subSystemCB;
   protected CategoryComboBox categoryCB;
   protected EcolegoTagPanel tagP;
   
   private SubSystemFilter subSystemFilter;
   private PatternFilter nameFilter;
   private CategoryFilter categoryFilter;
   private TagFilter tagFilter;
   /**
    * Reused by getFilters, which clears and refills it on every call, so a returned list changes
    * with the next call.
    */
   private List<RowFilter> filters;

   @Override
   protected void createComponents()
   {
      subSystemFilter = createSubSystemFilter();
      nameFilter = createNameFilter();
      
      nameTF = ComponentFactory.createSearchTextField();
      nameTF.getDocument().addDocumentListener(new PatternFilterListener(nameTF, this, nameFilter));
      nameTF.getDocument().addDocumentListener(new AbstractFilterPanel.FilterActiveTextComponentHandler());
      
      categoryFilter = createCategoryFilter();
      categoryCB = new CategoryComboBox();
      categoryCB.addItemListener(new CategoryFilterListener(categoryCB, this, categoryFilter));
      categoryCB.addItemListener(new AbstractFilterPanel.FilterActiveComboBoxHandler());
      categoryCB.setEditable(false);
      
      tagP = new EcolegoTagPanel();
      tagFilter = createTagFilter();
      tagP.addListSelectionListener(new TagFilterListener(tagP, this, tagFilter));
      tagP.addListSelectionListener(e -> checkIsFilterActive());

      // The subsystem combo gets its filter listener inside createSubSystemComboBox, so only the
      // active-state handler is added here.
      subSystemCB = createSubSystemComboBox(subSystemFilter);
      subSystemCB.addItemListener(new AbstractFilterPanel.FilterActiveComboBoxHandler());
      
      filters = new ArrayList<RowFilter>();
   }
   
   public SubSystemComboBox createSubSystemComboBox(SubSystemFilter subSystemFilter)
   {
      SubSystemComboBox subSystemCB = new SubSystemComboBox();
      subSystemCB.addItemListener(new SubSystemFilterListener(subSystemCB, subSystemFilter, this));
      return subSystemCB;
   }

   @Override
   public void readValuesImpl(List<EntryDataObject<?>> edos)
   {
	  
      // Refills the choices in a fixed order: subsystems, categories, then tags. A null list
      // clears each control.
      readSubSystemComboBoxValues(edos, subSystemCB, subSystemFilter);
      readCategoryComboBoxValues(edos);
      readTagPanelValues(edos);
   }
   
   /**
    * Lists each distinct subsystem of the data once, sorted by depth then text, with
    * SubSystemFilter.ALL_SUB_SYSTEMS inserted at index 0. The previous selection is kept if it is
    * still in the model; otherwise selection falls back to index 0, which leaves the subsystem
    * filter inactive. A null list releases the filter and empties the combo.
    */
   public void readSubSystemComboBoxValues(List<EntryDataObject<?>> edos, SubSystemComboBox subSystemCB, SubSystemFilter subSystemFilter)
   {
      if (edos == null)
      {
         subSystemFilter.release();
         subSystemCB.readValues(Collections.emptyList());
      }
      else
      {
         // Read before readValues replaces the model contents, which would lose the selection.
         ISubSystem oldSubSystemSelection = (ISubSystem) subSystemCB.getSelectedItem();
         List<ISubSystem> subSystemList = edos.stream()
            .map( edo -> edo.getSubSystem() )
            .distinct()
            .sorted(RendererUtil.BY_DEPTH_THEN_TEXT)
            .collect(Collectors.toList());
         subSystemCB.readValues(subSystemList);
         subSystemCB.getModel().insertElementAt(SubSystemFilter.ALL_SUB_SYSTEMS, 0);
         if (oldSubSystemSelection != null && subSystemCB.getModel().getIndexOf(oldSubSystemSelection) != -1)
         {
            subSystemCB.setSelectedItem(oldSubSystemSelection);
         }
         else
         {
            subSystemCB.setSelectedIndex(0);
         }
      }
   }
   
   private void  readCategoryComboBoxValues(List<EntryDataObject<?>> edos)
   {
      if (edos != null)
      {
         ICategory currentCategory = categoryCB.getCategory();
         List<ICategory> categories = edos.stream()
            .map( edo -> edo.getCategory() )
            .filter( category -> category != null )
            .distinct()
            .sorted()
            .collect(Collectors.toList());
         categoryCB.setCategories(categories);
         categoryCB.getModel().insertElementAt(CategoryFilter.ALL_CATEGORIES, 0);
         
         // If the old category no longer occurs in the data, selection falls back to
         // CategoryFilter.ALL_CATEGORIES at index 0.
         if (currentCategory != null && categories.contains(currentCategory))
         {
            categoryCB.setSelectedItem(currentCategory);
         }
         else
         {
            categoryCB.setSelectedIndex(0);
         }
      }
      else
      {
         categoryCB.setCategories(new ICategory[] {CategoryFilter.ALL_CATEGORIES});
      }
   }
   
   private void readTagPanelValues(List<EntryDataObject<?>> edos)
   {
      if (edos != null)
      {
         // Collects the union of all objects' tags, with each tag once, in natural order.
         List<ITag> tags = edos.stream()
            .map( edo -> edo.getTags() )
            .flatMap( t -> t.stream() )
            .distinct()
            .sorted()
            .collect(Collectors.toList());
         tagP.readValues(tags);
      }
      else
      {
         tagP.readValues(Collections.emptyList());
      }
   }

   @Override
   protected void checkIsFilterActive()
   {
      // Index 0 in both combo boxes is the "all" entry, so only a later index counts as an active
      // filter.
      boolean active = nameTF.getDocument().getLength() > 0 ||
         subSystemCB.getSelectedIndex() > 0 ||
         categoryCB.getSelectedIndex() > 0 ||
         tagP.hasSelectedTags();
      setFilterActive(active);
   }
   
   @Override
   public List<String> getActiveFiltersText()
   {
      // Same order and conditions as getFilters, so each text lines up with the filter it
      // describes.
      List<String> filterText = new ArrayList<String>();
      
      if (nameTF.getDocument().getLength() > 0)
      {
         filterText.add(nameFilter.toString());
      }
      
      if (subSystemCB.getSelectedIndex() > 0)
      {
         filterText.add(subSystemFilter.toString());
      }    
      
      if (categoryCB.getSelectedIndex() > 0)
      {
         filterText.add(categoryFilter.toString());
      }
      
      if (tagP.hasSelectedTags())
      {
         filterText.add(tagFilter.toString());
      }
      
      return filterText;
   }
   
   /**
    * Protected factories that a subclass can override to supply its own filter instances.
    */
   protected SubSystemFilter  createSubSystemFilter()
   {
      return new SubSystemFilter(0);
   }
   
   protected CategoryFilter createCategoryFilter()
   {
      return new CategoryFilter(0);
   }
   
   protected TagFilter createTagFilter()
   {
      return new TagFilter(0);
   }
   
   protected PatternFilter createNameFilter()
   {
      return new PatternFilter(0);
   }
   
   @Override
   public void setFilteredComponent(JXList comp)
   {
      this.filteredComponent = comp;
      findScrollPane();
      JXList list = filteredComponent;
      // Applies the current filters right away to the newly attached list.
      refreshFilters();
   }

   @Override
   public List getFilters()
   {
      filters.clear();
      
      if (nameTF.getDocument().getLength() > 0)
      {
         filters.add(nameFilter);
      }
      
      if (subSystemCB.getSelectedIndex() > 0)
      {
         filters.add(subSystemFilter);
      }    
      
      if (categoryCB.getSelectedIndex() > 0)
      {
         filters.add(categoryFilter);
      }
      
      if (tagP.hasSelectedTags())
      {
         filters.add(tagFilter);
      }
      return filters;
   }
   
   /**
    * Single instances reused on every refresh. containsFilter gets a new set each time.
    */
   private final RowFilter allSubSystemsFilter = new AllSubSystemsFilter();
   private final ContainsFilter containsFilter = new ContainsFilter();
   @Override
   public void refreshFilters()
   {
      // While silent, the row filter is left exactly as it is.
      if (!silent)
      {
         if (enabled && filteredComponent != null )
         {
            // An item row shows when it passes every active filter, and every subsystem row passes
            // this first pass. With no active filters, RowFilter.andFilter of an empty list
            // accepts every row, so all rows pass.
            List orFilters = Arrays.asList(allSubSystemsFilter,RowFilter.andFilter(getFilters()));
            RowFilter filters = RowFilter.orFilter(orFilters);
            setRowFilter(filters);
            // Identity sets compare objects by reference, not by equals.
            Set<IDataObject> objectsAfterFiltering = Sets.newIdentityHashSet();
            Set<IDataObject> subSystemsNeeded = Sets.newIdentityHashSet();
            Set<ISubSystem> subSystemsUsed = Sets.newIdentityHashSet();
            {
               // Walk backwards so sub systems are kept only when an item below them passed the filter
               int n = filteredComponent.getElementCount();
               for( int i = n-1; i >= 0; --i ) 
               {
                  IDataObject d = (IDataObject)filteredComponent.getElementAt(i);
                  // Suppose the visible rows read S1, a, S2, where item a belongs to S1. Walking
                  // back, S2 is dropped because nothing after it used it. Then a is kept and
                  // records S1, so S1 is kept. A subsystem survives only when a non-subsystem item
                  // after it names it as its own subsystem.
                  if( d instanceof ISubSystem )
                  {
                     if( subSystemsUsed.contains(d) )
                     {
                        objectsAfterFiltering.add(d);
                     }
                  }
                  else
                  {
                     subSystemsUsed.add(d.getSubSystem());
                     objectsAfterFiltering.add(d);
                  }
               }
            }
            // The second filter shows exactly the objects collected above and replaces the
            // first-pass filter.
            setRowFilter(containsFilter.set(objectsAfterFiltering));
         }
         else
         {
            // Without a target list, or when disabled, all row filtering is removed.
            setRowFilter(null);
         }
      }
   }
   
   /**
    * Accepts a row whose element, value 0, is in the set by reference. set must be called before
    * the filter is used.
    */
   private class ContainsFilter extends RowFilter
   {
      private Set<IDataObject> set;
      public ContainsFilter set(Set<IDataObject> set)
      {
         this.set = set;
         return this;
      }
      @Override
      public boolean include(Entry entry)
      {
         return set.contains(entry.getValue(0));
      }
   }
   
   /**
    * Passes every subsystem row, so the walk in refreshFilters can still see the subsystem
    * headers.
    */
   private class AllSubSystemsFilter extends RowFilter
   {
      AllSubSystemsFilter()
      {
      }
      @Override
      public boolean include(Entry entry)
      {
         return entry.getValue(0) instanceof ISubSystem;
      }
   }
   @Override
   protected JPanel createView()
   {
      // Each criterion uses a label row and a field row, with 3dlu gaps between groups. Tags use
      // two field rows, one for the combo box and one for the button panel.
      FormLayout layout = new FormLayout("0dlu:grow","pref,pref,3dlu,pref,pref,3dlu,pref,pref,pref,3dlu,pref,pref");
      PanelBuilder builder = new BelbezoPanelBuilder(layout);
      CellConstraints cc = new CellConstraints();

      builder.addLabel(Labels.NAME, cc.xy(1, 1));
      builder.add(nameTF, cc.xy(1, 2, "f,f"));

      builder.addLabel(Labels.CATEGORY, cc.xy(1, 4));
      builder.add(categoryCB, cc.xy(1, 5, "f,f"));

      builder.addLabel(Labels.TAGS, cc.xy(1, 7));
      builder.add(tagP.getComboBox(), cc.xy(1, 8, "f,f"));
      builder.add(tagP.getButtonPanel(), cc.xy(1, 9, "f,f"));

      builder.addLabel(Labels.SUB_SYSTEM, cc.xy(1, 11));
      builder.add(subSystemCB, cc.xy(1, 12, "f,f"));
      
      return builder.getPanel();
   }
}
