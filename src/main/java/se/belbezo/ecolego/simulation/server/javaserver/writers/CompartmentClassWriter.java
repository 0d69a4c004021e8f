/*
 * Generates the Java source methods for a compartment: an initial-condition method, a
 * differential-equation method, a calculate method that reads the compartment's value from the
 * model's state vector, and the result method. init must run before any writing, because it finds
 * the scenario index list rooted at the all-materials list and that list's position. The decay
 * terms and position strings depend on those two fields. For each index combination, the
 * differential equation combines the transfer balance with a decay term. Transfers marked as
 * replaced are swapped for their replacements. The decay term is either one generated call into
 * the model or a token list built per nuclide, with ingrowth from parent nuclides.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.parser.IgnoreableContent;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;

public class CompartmentClassWriter< T extends Compartment > extends EntryDataObjectClassWriter< T > {

    /**
     * The compartment's scenario index list whose root is the all-materials list, or null when
     * there is none; set by init.
     */
    protected EcolegoIndexList nuclideList;
    /**
     * Position of nuclideList among the compartment's scenario index lists, or -1 when there is
     * none. It names the generated loop variable "i" + position, and
     * getPositionStringExcludingNuclide leaves that dimension out.
     */
    protected int materialListPosition;

    @Override
    public void init() {
        nuclideList = findNuclideList();
    }

    @Override
    public void writeMethods() {
        // The initial condition and differential equation are parsed with this compartment as the
        // current owner. The owner is reset to null before the calculate and result methods are
        // written.
        ParserUtil.setCurrentOwner( getObject() );
        writeGetInitialConditionMethod();
        writeGetDifferentialEquationMethod();
        ParserUtil.setCurrentOwner( null );
        writeCalculateMethod();
        writeGetResultMethod();
    }

    private EcolegoIndexList findNuclideList() {
        Compartment o = ( Compartment ) getObject();

        // Both fields are reset first, so a compartment without a material list ends with
        // nuclideList null and position -1 instead of keeping earlier values.
        nuclideList = null;
        materialListPosition = -1;
        final EcolegoIndexList[] lists = DomainUtil.getIndexListsForScenario( o );
        EcolegoIndexList allMaterial = getProject().getDataModel().getIndexListModel().getAllMaterialIndexList();
        for( int i = 0; i < lists.length; i++ ) {
            final EcolegoIndexList list = lists[ i ];
            // Roots are compared by identity, and the first match wins. For example, lists
            // [region, nuclide subset, time] give position 1 when the subset's root is the
            // all-materials list.
            if( allMaterial == list.getRootIndexList() ) {
                nuclideList = list;
                materialListPosition = i;
                return nuclideList;
            }
        }
        return null;
    }

    private void writeGetInitialConditionMethod() {
        // Caching is off only while the initial condition method is written and is switched back
        // on afterwards, so the differential equation method is written with caching allowed.
        setCacheAllowed( false );
        writeMethodStartForCachedObject( "_ic" );
        writeSwitchStatement( CompartmentEntry.INITIAL_CONDITION );
        writeMethodEndForCachedObject();
        setCacheAllowed( true );
    }

    private void writeGetDifferentialEquationMethod() {
        writeMethodStartForCachedObject( "_Diff" );
        writeSwitchStatement( new DifferentialEquationFetcher() );
        writeMethodEndForCachedObject();
    }

    /**
     * Simplified path: returns an Equation holding one raw token that calls the generated model's
     * lambdaFor method for the material list. The call passes the state offset, the material loop
     * variable and the stride of the material dimension. It returns an empty equation when the
     * indices hold no material index or the material is not a DefaultNuclide; otherwise the
     * classic token form is used.
     */
    public Equation getLambdaEquation( Compartment compartment, Object[] indices ) {
        if (canAddSimplifiedLambda()) {
            Equation e = new Equation( "" );

            IIndex ind = getMaterialIndex( indices );
            if( ind == null ) {
                return e;
            }
            DataModel dataModel = getProject().getDataModel();
            IMaterial material = dataModel.getMaterialModel().getById( ind.getId() );
            if( !( material instanceof DefaultNuclide ) ) {
                return e;
            } else {
                int multiplier = getLambdaMultiplier();
                final int pos = getHelper().getFixedStatePosition( compartment );
                String positionString = pos + "";
                // For multidimensional compartments the other loop variables are added to the
                // offset. For example, fixed position 40 and sizes [3,4] with the material at
                // position 1 give "40+i0".
                if( compartment.getDimensionForScenario() > 1 ) {
                    positionString = positionString + "+" + getPositionStringExcludingNuclide( getEnabledSize() );
                }
                final String materialIndex = "i" + materialListPosition;
                String lambda = "_Model.lambdaFor" + getNameSpace().getVariableName( nuclideList.getId() );
                String function = lambda + "(" + positionString + "," + materialIndex + "," + multiplier + ")";
                List tokens = new ArrayList( 1 );
                tokens.add( new IgnoreableContent( function ) );
                e.setTokens( tokens );
            }
            return e;
        } else {
            return getLambdaEquationClassic( compartment, indices );
        }
    }

    /**
     * Builds an offset expression from the generated loop variables i0, i1, and so on, each
     * multiplied by the product of the sizes before it. The material dimension's term is dropped.
     * For example, sizes [2,5,3] with materialListPosition 1 give "i0+i2*10". An empty size array
     * gives "0", and a single dimension that is the material one gives an empty string.
     */
    public String getPositionStringExcludingNuclide( int[] size ) {
        if( size.length == 0 ) {
            return "0";
        }
        StringBuffer buffer = new StringBuffer();
        int multiplier = 1;
        int count = 0;
        for( int i = 0; i < size.length; i++ ) {
            if( i == materialListPosition ) {
                //skip it..
            } else {
                //standard positioning
                if( count > 0 ) {
                    buffer.append( "+" );
                }
                buffer.append( "i" );
                buffer.append( i );
                if( multiplier > 1 ) {
                    buffer.append( "*" ).append( multiplier );
                }
                count++;
            }
            // The stride grows for every dimension, skipped or not, so later variables keep their
            // true offsets in the flat state array.
            multiplier = multiplier * size[ i ];
        }
        return buffer.toString();
    }

    /**
     * Stride of the material dimension: the product of the enabled sizes before it, or 1 when it
     * comes first. For example, sizes [2,5,3] with the material at position 2 give 2*5 = 10. It
     * relies on the position found by init.
     */
    public int getLambdaMultiplier() {
        int multiplier;
        if( materialListPosition == 0 ) {
            multiplier = 1;
        } else {
            multiplier = MultiDimUtil.getTotalSize( Arrays.copyOf( getEnabledSize(), materialListPosition ) );
        }
        return multiplier;
    }

    protected boolean canAddSimplifiedLambda() {
        // The simplified form needs all of the following: an indexed compartment that handles
        // decay, the global simplify setting, and a material list.
        if (getDimension() > 0 && ((Compartment)getObject()).isHandleDecay() && SimulationUtil.isSimplifyLambda() ) {
            if( materialListPosition != -1 ) {
                //it has a material list for decay. Check if there is some filtering going on there.
                final EcolegoIndexList list = ( ( Compartment ) getObject() ).getIndexList( materialListPosition );
                // The material list must be unfiltered, meaning it is either the root list itself
                // or holds as many entries as its root; a filtered list falls back to the classic
                // form.
                return list.isRootIndexList() || list.size() == list.getRootIndexList().size();
            } else {
                return false; //no material list, so no simplified lambda
            }
        }
        return false;
    }

    /**
     * Token form of the decay term: minus lambda times this inventory. Then, for each enabled
     * decay pair whose daughter is this material and whose parent is enabled, it adds the ingrowth
     * lambda times the parent's inventory times the pair's ratio. It returns an empty equation
     * when there is no material index, or when the compartment does not handle decay or the
     * material is no DefaultNuclide.
     */
    public Equation getLambdaEquationClassic( Compartment compartment, Object[] indices ) {
        Equation e = new Equation( "" );

        IIndex ind = getMaterialIndex( indices );
        if( ind == null ) {
            return e;
        }
        List< Object > tokens = new ArrayList<>();
        DataModel dataModel = getProject().getDataModel();
        IMaterial material = dataModel.getMaterialModel().getById( ind.getId() );
        boolean isNuclide = compartment.isHandleDecay() && ( material instanceof DefaultNuclide );
        if( isNuclide ) {
            Double lambda = DomainUtil.getLambda( dataModel, ( INuclide ) material );

            IUnit decayUnit = dataModel.getMaterialModel().getDecayUnit();
            IUnit unit = getSimulationSettings().getTimeUnit();
            // An infinite decay constant is written as raw Double.POSITIVE_INFINITY text instead
            // of a numeric token.
            if( lambda.isInfinite() ) {
                tokens.add( OperatorSource.MINUS );
                tokens.add( new IgnoreableContent( "Double.POSITIVE_INFINITY" ) );
                tokens.add( OperatorSource.MULT );
            } else {
                tokens.add( OperatorSource.MINUS );
                tokens.add( lambda );
                tokens.add( OperatorSource.MULT );
            }
            tokens.add( new InventoryReference( compartment ) );

            for( NuclideDecayPair ndp : dataModel.getNuclideDecayModel() ) {
                if( ndp.isImplicitlyEnabled() ) {
                    INuclide parentNuclide = ndp.getParentNuclide();

                    if( material.equals( ndp.getDaughterNuclide() ) && parentNuclide.isImplicitlyEnabled() ) {
                        // In decay units other than mole, the ingrowth coefficient stays at this
                        // material's own lambda.
                        double ingrowthLambda = lambda;
                        if( decayUnit == UnitFactory.MOLE() ) {
                            //in mole units the ingrowth uses the parent's decay constant
                            ingrowthLambda = Math.log( 2.0d ) / UnitFactory.convertFromStandard( parentNuclide.getHalfLife(), unit );
                        }
                        // The parent is looked up by name in nuclideList; a parent that is not in
                        // that list has no inventory here and adds no ingrowth term.
                        IIndex parentIndex = nuclideList == null ? null : nuclideList.getByName( parentNuclide.getName() );
                        if( parentIndex == null ) {
                            continue;
                        }
                        tokens.add( OperatorSource.PLUS );
                        tokens.add( Double.isInfinite( ingrowthLambda ) ? new IgnoreableContent( "Double.POSITIVE_INFINITY" ) : ingrowthLambda );
                        tokens.add( OperatorSource.MULT );
                        tokens.add( new InventoryReference( compartment, new Object[]{ parentIndex } ) );
                        tokens.add( OperatorSource.MULT );
                        tokens.add( ndp.getRatio() );
                    }

                }
            }
        }
        e.setTokens( tokens );
        return e;
    }

    /**
     * Returns the first index whose parent list is a material list, or null. Each element must be
     * an IIndex whose parent is an EcolegoIndexList, or the casts fail.
     */
    protected IIndex getMaterialIndex( Object[] indices ) {
        for( Object i : indices ) {
            IIndex index = ( IIndex ) i;
            //TODO right now we assume that only the indices matters. we check if it is a material list if this is the case then it is easy...
            final EcolegoIndexList parent = ( EcolegoIndexList ) index.getParent();
            if( DomainUtil.isForMaterials( parent ) ) {
                return index;
            }
        }
        return null;
    }

    /**
     * Writes the calculate method for compartments
     */
    public void writeCalculateMethod() {
        Compartment exp = ( Compartment ) getObject();
        writeMethodOpen( getName(), getDimension() );

        // The generated method returns the state-vector entry at the compartment's fixed position.
        // For indexed compartments, the position string of its loop variables is added to that
        // position.
        final int statePosition = getHelper().getFixedStatePosition( exp );
        print( "return _Model.getStateAt(" );
        print( statePosition );
        if( getDimension() > 0 ) {
            print( "+" );
            print( getPositionString() );
        }
        println( ");" );

        writeMethodClose();
    }

    /**
     * Writes the calculate method for compartments
     */
    public void writeCalculateMethodOld() {
        Compartment exp = ( Compartment ) getObject();
        writeMethodOpen( getName(), getDimension() );

        final int statePosition = getHelper().getFixedStatePosition( exp );
        print( "int pos=" + statePosition );
        if( getDimension() > 0 ) {
            print( "+" );
            print( getPositionString() );
        }
        println( ";" );
        // With a batch set, the generated code checks the model's batch mode. While the position's
        // batch is not completed, it reads the mapped state; otherwise it reads the recorded batch
        // state.
        if( getBatchSet() != null ) {
            println( "if( _Model._batchMode ) {" );
            println( "if( !_Model._batchCompleted[pos] ) {" );
            println( "pos=_Model._batchStateMapping[pos];" );
            println( "return _Model._states[pos];" );
            println( "} else {" );
            println( "return _Model.getRecordedBatchState( pos );" );
            println( "}" );
            println( "} else {" );
            print( "return _Model._states[pos];" );
            println( "}" );
        } else {
            print( "return _Model._states[pos];" );
        }

        writeMethodClose();
    }

    /**
     * Maps each compartment index combination to its full derivative: the transfer balance
     * combined with the decay equation through ClassWriterUtil.combineEquations.
     */
    public class DifferentialEquationFetcher implements IValueMapper< Compartment > {

        @Override
        public Equation getValue( Compartment c, Object... indices ) {
            Equation dyDt = generateDifferentialEquation( c, indices );
            Equation lambda = getLambdaEquation( c, indices );
            return ClassWriterUtil.combineEquations( dyDt, lambda );
        }
    }

    public Equation generateDifferentialEquation( Compartment c, Object[] indices ) {
        // Collects the transfers on the compartment's input and output connections and delegates
        // with reversed set to false.
        DataObjectFinder finder = getProject().getDataModel().getFinder();
        List< Transfer > tin = DataObjectFinder.getTransfers( finder.getInputConnections( c ) );
        List< Transfer > tout = DataObjectFinder.getTransfers( finder.getOutputConnections( c ) );
        return generateDifferentialEquation( c, indices, tin, tout );

    }

    public Equation generateDifferentialEquation( Compartment c, Object[] indices, List< Transfer > tin, List< Transfer > tout ) {
        return generateDifferentialEquation( c, indices, tin, tout, false );
    }

    /**
     * Replaced transfers are removed from both lists, which are changed in place. Their
     * replacements go into a TreeSet, so a replacement shared by several removed transfers is
     * added only once. A TreeSet without a comparator requires the transfers to be Comparable.
     */
    public Equation generateDifferentialEquation( Compartment c, Object[] indices, List< Transfer > tin, List< Transfer > tout, boolean reversed ) {
        //check if any of the transfers are nuclide stepping stones. If they are replace with the final destination.
        Set< Transfer > artificialTransfers = new TreeSet<>();
        Iterator< Transfer > i = tin.iterator();
        while( i.hasNext() ) {
            Transfer t = i.next();
            if( getHelper().isReplaced( t ) ) {
                i.remove();
                artificialTransfers.add( ( Transfer ) getHelper().getReplacement( t ) );
            }
        }

        i = tout.iterator();
        while( i.hasNext() ) {
            Transfer t = i.next();
            if( getHelper().isReplaced( t ) ) {
                i.remove();
                artificialTransfers.add( ( Transfer ) getHelper().getReplacement( t ) );
            }
        }
        for( Transfer artificial : artificialTransfers ) {
            // A replacement whose source is c counts as an outflow, except when reversed. All
            // other replacements, and every replacement when reversed, count as inflows.
            if( artificial.getSource() == c && !reversed ) {
                tout.add( artificial );
            } else {
                tin.add( artificial );
            }
        }
        return DomainUtil.generateFullDifferentialEquation( c, indices, false, true, tin, tout );
    }
}
