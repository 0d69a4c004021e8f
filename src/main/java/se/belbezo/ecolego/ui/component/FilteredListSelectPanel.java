/*
 * Splits the items of one list model between two filtered lists: the left list shows items not in
 * the selected set and the right list shows those in it. Both lists share the model, and
 * refreshFilters installs row filters that test membership in that set, combined with any filters
 * added through addFilter and with the search text. Moving items through the SelectPanel controls
 * reaches OutputSelectionController, which calls addSelectedObjects or removeSelectedObjects;
 * every change to the set reinstalls the filters and fires PROPERTY_SELECTED_RESULTS with the old
 * and new contents.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

/**
 * This Component enables selection/deselection of objects using a set of filters
 * that can be applied to the output or input view.
 */
public class FilteredListSelectPanel<T>
    extends SelectPanel
    {
    /**
     * Fired after each change of the selected set; the old value is a copy and the new value is
     * the live set itself. No event is delivered when the two sets are equal.
     */
    public static final String PROPERTY_SELECTED_RESULTS = "selected-results";

    public enum EMode
        {
            SINGLE_RESULT,
            MULTIPLE_RESULTS
        }

    /**
     * The mode to be used
     */
    EMode                      mode     = EMode.MULTIPLE_RESULTS;
    /**
     * Extra row filters from addFilter, applied by refreshFilters on top of each list's own
     * filters.
     */
    private final List<RowFilter<?, ?>> filters;
    // the left side shows the unselected values, the right side the selected ones
    private final SelectedFilter        leftSelectedFilter;
    private final SelectedFilter        rightSelectedFilter;

    private JXList                      leftList;

    private JXList                      rightList;

    /**
     * Replaced with a new instance whenever the search text changes, so refreshFilters must run
     * afterwards to install it.
     */
    private PatternFilter               searchFilter;

    /**
     * All the selected results
     */
    private Set<T>                      selected = new HashSet<T>();

    protected SearchTextField           searchTF;

    /**
     * Set by createFilterPanel and rebuilt by addFilterComponent.
     */
    private JPanel                      filterP;

    public FilteredListSelectPanel( ListModel listModel )
        {
        // The filters are built before refreshFilters runs below, since it puts them into both
        // lists' row filters.
        searchFilter = new PatternFilter( 0 );
        leftSelectedFilter = new SelectedFilter( false );
        rightSelectedFilter = new SelectedFilter( true );

        filters = new ArrayList<RowFilter<?, ?>>();

        // make sure no action validators are added twice
        removeActionValidatorHandler( leftList );
        removeActionValidatorHandler( rightList );
        // Both lists show the same model; only their row filters differ.
        leftList.setModel( listModel );
        rightList.setModel( listModel );
        addActionValidatorHandler( leftList );
        addActionValidatorHandler( rightList );

        refreshFilters();
        }

    public void setMode( EMode mode )
        {
        this.mode = mode;
        }

    public EMode getMode()
        {
        return this.mode;
        }

    /**
     * Select these objects to be shown in the right output list
     * 
     * @param refs list of refs
     */
    public void setSelectedObjects( List<T> refs )
        {
        // The copy is taken before clearing so listeners get the previous contents. Example: in
        // SINGLE_RESULT mode, refs [a, b] leave the set as {a}; a null or empty list empties it.
        Set<T> old = new HashSet<T>( selected );
        selected.clear();
        if ( refs != null && refs.size() > 0 )
            {
            if ( mode == EMode.SINGLE_RESULT )
                {
                selected.add( refs.get( 0 ) );
                }
            else
                {
                selected.addAll( refs );
                }
            }
        refreshFilters();
        firePropertyChange( PROPERTY_SELECTED_RESULTS, old, selected );
        }

    public void addSelectedObjects( List<T> refs )
        {
        // Unlike setSelectedObjects, a null or empty list leaves the set unchanged, and the
        // property event is then suppressed since old and new are equal.
        Set<T> old = new HashSet<T>( selected );
        if ( refs != null && refs.size() > 0 )
            {
            if ( mode == EMode.SINGLE_RESULT )
                {
                selected.clear();
                selected.add( refs.get( 0 ) );
                }
            else
                {
                selected.addAll( refs );
                }
            }
        refreshFilters();
        firePropertyChange( PROPERTY_SELECTED_RESULTS, old, selected );
        }

    public void removeSelectedObjects( List<T> refs )
        {
        Set<T> old = new HashSet<T>( selected );
        if ( refs != null && refs.size() > 0 )
            {
            // Objects not in the set are ignored.
            selected.removeAll( refs );
            }
        refreshFilters();
        firePropertyChange( PROPERTY_SELECTED_RESULTS, old, selected );
        }

    @Override
    protected void createComponents()
        {
        super.createComponents();
        leftList = ComponentFactory.createList();
        // Both lists ask for eight visible rows.
        leftList.setVisibleRowCount( 8 );
        // The left controller gets flag false and the right true, which flips how its add and
        // remove calls change the set.
        final ISelectionController leftController = new OutputSelectionController( leftList, false );
        rightList = ComponentFactory.createList();
        rightList.setVisibleRowCount( 8 );
        final ISelectionController rightController = new OutputSelectionController( rightList, true );
        setLeftComponent( ComponentFactory.createScrollPane( leftList ), leftController );
        setRightComponent( ComponentFactory.createScrollPane( rightList ), rightController );

        searchTF = new SearchTextField( 20 );

        searchTF.getDocument().addDocumentListener( new DocumentAdapter()
            {
                public void handleChange( DocumentEvent e )
                    {
                    // A new filter is built on each edit, a pattern is set on it only when the
                    // text is not empty, and refreshFilters installs it.
                    searchFilter = new PatternFilter( 0 );
                    if ( !StringUtil.isEmpty( getSearchText() ) )
                        {
                        searchFilter.setPattern( searchTF.getText() );
                        }
                    refreshFilters();
                    }
            } );
        }

    protected JPanel createFilterPanel()
        {
        // One growing column holds the separator on top, a 3dlu gap and the search field below.
        final PanelBuilder builder = new BelbezoPanelBuilder( new FormLayout( "10dlu:grow", "pref,3dlu,pref" ) );
        CellConstraints cc = new CellConstraints();
        builder.addSeparator( EcolegoLabels.FILTERS, cc.xy( 1, 1, "f,c" ) );
        builder.add( searchTF, cc.xy( 1, 3, "f,c" ) );
        // Kept so addFilterComponent can rebuild this panel; that method needs this one to have
        // run first.
        filterP = builder.getPanel();
        return filterP;
        }

    /**
     * Add a filter component at the end of the filter panel
     * 
     * @param c the component to add
     */
    public void addFilterComponent( JComponent c )
        {
        // The components already on the panel come first, so the new one ends up rightmost.
        List<Component> components = new ArrayList<Component>();
        components.addAll( Arrays.asList( filterP.getComponents() ) );
        components.add( c );

        // The panel gets a fresh single-row layout, so the stacked separator and search field end
        // up side by side with the new component.
        final DefaultFormBuilder builder = new DefaultFormBuilder( new FormLayout( "", "pref" ), filterP );
        Iterator<Component> i = components.iterator();
        CellConstraints cc = new CellConstraints();
        int col = 0;
        while ( i.hasNext() )
            {
            Component comp = i.next();

            // Text fields take a growing column and everything else its preferred width. Example:
            // three components with a text field in the middle give columns pref, 3dlu,
            // 10dlu:grow, 3dlu, pref, with the components at columns 1, 3 and 5.
            final String cons = comp instanceof JTextField ? "10dlu:grow" : "pref";
            builder.appendColumn( cons );
            col++;
            builder.add( comp, cc.xy( col, 1, "f,c" ) );
            // A 3dlu gap goes only between components, not after the last one.
            if ( i.hasNext() )
                {
                builder.appendColumn( "3dlu" );
                col++;
                }
            }
        // Marks the panel for layout again after its layout and columns changed.
        filterP.invalidate();
        }

    public void readValue( T selected )
        {
        if ( selected == null )
            {
            // The cast picks the List overload; null then clears the selection through
            // setSelectedObjects.
            readValues( (List<T>) null );
            }
        else
            {
            readValues( Arrays.asList( selected ) );
            }
        }

    public void readValues( List<T> selected )
        {
        setSelectedObjects( selected );
        }

    public void disconnect()
        {
        this.selected = null;
        }

    public List<T> storeValues()
        {
        // A copy, so changes to the returned list do not reach the selection.
        return new ArrayList<T>( selected );
        }

    public T storeValue()
        {
        // The set is a HashSet, so with several objects selected the one returned follows its
        // iteration order, not the order they were added.
        if ( selected.size() == 0 )
            {
            return null;
            }
        else
            {
            return new ArrayList<T>( selected ).get( 0 );
            }
        }

    protected List<RowFilter<?, ?>> getFilters()
        {
        return filters;
        }

    /**
     * Add an additional filter to the filter. It will be applied in combination with all the others
     * 
     * @param filter the filter to add
     */
    public void addFilter( RowFilter<?, ?> filter )
        {
        // Every added filter must include a row for it to show in either list.
        filters.add( filter );
        refreshFilters();
        }

    public void removeFilter( RowFilter<?, ?> filter )
        {
        // Removes the first equal filter, if any.
        filters.remove( filter );
        refreshFilters();
        }

    protected void refreshFilters()
        {
        // andFilter includes a row only when every filter in its list includes it.
        if ( !CollectionUtil.isEmpty( filters ) )
            {
            // The left list combines the extra filters with leftSelectedFilter and the search
            // filter, the right one with rightSelectedFilter.
            List left = new ArrayList<RowFilter<?, ?>>( filters );
            left.add( leftSelectedFilter );
            left.add( searchFilter );
            List right = new ArrayList<RowFilter<?, ?>>( filters );
            right.add( rightSelectedFilter );

            leftList.setRowFilter( RowFilter.andFilter( left ) );
            rightList.setRowFilter( RowFilter.andFilter( right ) );
            }
        else
            {
            leftList.setRowFilter( RowFilter.andFilter( Arrays.asList( leftSelectedFilter, searchFilter ) ) );
            rightList.setRowFilter( RowFilter.andFilter( Arrays.asList( rightSelectedFilter, searchFilter ) ) );
            }
        // the rows shown have changed, and the lists' models tell nothing of it
        validateModelDataActions();
        }

    /**
     * The text is compiled as a regular expression, and null means there is no search text. Text
     * that is not a valid pattern, such as "(", is quoted, so the search filter matches it as literal
     * text.
     */
    private Pattern getSearchText()
        {
        String text = searchTF.getText();
        if ( StringUtil.isEmpty( text ) )
            {
            return null;
            }
        try
            {
            return Pattern.compile( text );
            }
        catch ( PatternSyntaxException e )
            {
            return Pattern.compile( Pattern.quote( text ) );
            }
        }

    /**
     * Adapts one list to the SelectPanel controls; selectedFlag tells whether the list is the
     * right one, holding the selected items.
     */
    private class OutputSelectionController
        implements ISelectionController<T>
        {
        private final JXList list;

        private final boolean selectedFlag;

        public OutputSelectionController( JXList list, boolean selected )
            {
            this.list = list;
            this.selectedFlag = selected;
            }

        /**
         * Objects added to the right list join the selection; objects added to the left list leave
         * it, since the left list shows only unselected items.
         */
        public void addObjects( T ... objects )
            {
            if ( selectedFlag )
                {
                addSelectedObjects( Arrays.asList( objects ) );
                }
            else
                {
                removeSelectedObjects( Arrays.asList( objects ) );
                }
            }

        public T[] getSelectedObjects()
            {
            // Returns the items highlighted in this list, not the selected set.
            return (T[]) list.getSelectedValues();
            }

        public boolean hasObjects()
            {
            // JXList counts the rows left after filtering, so this tells whether the list shows
            // anything.
            return list.getElementCount() > 0;
            }

        /**
         * The reverse of addObjects: removing from the left list selects the objects, removing
         * from the right list deselects them.
         */
        public void removeObjects( T ... objects )
            {
            if ( !selectedFlag )
                {
                addSelectedObjects( Arrays.asList( objects ) );
                }
            else
                {
                removeSelectedObjects( Arrays.asList( objects ) );
                }
            }

        public void setObjects( T ... objects )
            {
            // Only the right list replaces the selection; on the left list this does nothing.
            if ( selectedFlag )
                {
                setSelectedObjects( Arrays.asList( objects ) );
                }
            }

        public T[] getObjects()
            {
            List<T> o = new ArrayList<T>();
            // Reads rows in view order, so only items that pass this list's filters are returned.
            for ( int i = 0; i < list.getElementCount(); i++ )
                {
                o.add( (T) list.getElementAt( i ) );
                }
            return (T[]) o.toArray();
            }

        public boolean hasSelectedObjects()
            {
            return !list.isSelectionEmpty();
            }
        }

    /**
     * Shows rows whose value is in the selected set when selectedFlag is true, and rows not in it
     * when false.
     */
    public class SelectedFilter
        extends RowFilters.GeneralFilter
        {
        boolean selectedFlag;

        public SelectedFilter( boolean selectedFlag )
            {
            // An empty column array makes GeneralFilter test every value of the entry; a list
            // entry has one value, at index 0.
            super( new int[]{} );
            this.selectedFlag = selectedFlag;
            }

        protected boolean include( Entry<? extends Object, ? extends Object> entry, int index )
            {
            T value = (T) entry.getValue( index );
            // Example: with selected = {x}, a row holding x gives true, which equals the flag of
            // the right filter, so the right list shows it and the left one hides it.
            return selected.contains( value ) == selectedFlag;
            }
        }
    }
