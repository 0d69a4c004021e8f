/*
 * Maps each domain element class to the writer class that generates code for it, and hands out
 * newly built writers. getWriter looks up the element's exact runtime class in the table the
 * constructor fills, creates the writer through its no-argument constructor and binds the element
 * to it. The other getters build their writers directly, without the table. installWriter can add
 * or replace an entry before later getWriter calls.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.HashMap;
import java.util.Map;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.simulation.model.Batch;

public class ClassWriterFactory
{
    /**
     * Created on the first getInstance call and reused after that; the constructor is public, so
     * other instances with their own tables can still exist.
     */
    private static ClassWriterFactory instance;
    
    /**
     * Keys match by exact class, so a subclass of a listed domain type finds no writer unless it
     * is installed itself. Each value needs an accessible no-argument constructor; otherwise
     * getWriter returns null.
     */
    private final Map<Class<?>,Class<?>> writers = new HashMap<Class<?>,Class<?>>();
    
    public static ClassWriterFactory getInstance()
    {
        if (instance == null)
            instance = new ClassWriterFactory();
        return instance;
    }
    
    public ClassWriterFactory()
    {
        writers.put(EcolegoParameter.class, ParameterClassWriter.class);
        writers.put(Compartment.class, CompartmentClassWriter.class);
        writers.put(MinMax.class, MinMaxClassWriter.class);
        writers.put(RunningMean.class, RunningMeanClassWriter.class);
        writers.put(Snapshot.class, SnapshotClassWriter.class);
        writers.put(DiscreteEvent.class, DiscreteEventClassWriter.class);
        writers.put(Delay.class, DelayClassWriter.class);
        writers.put(Expression.class, ExpressionClassWriter.class);
        writers.put(Aggregate.class, AggregateClassWriter.class);
        writers.put(Transfer.class, TransferClassWriter.class);
        // GeneralVariable shares the expression writer, so both types are written the same way.
        writers.put(GeneralVariable.class, ExpressionClassWriter.class);
        writers.put(IndexOperation.class, IndexOperationClassWriter.class);
        writers.put(LookupTable.class, LookupTableClassWriter.class);
        writers.put(TransportBegin.class, TransportBeginClassWriter.class);
        writers.put(TransportEnd.class, TransportEndClassWriter.class);
        writers.put(TransportNumber.class, TransportNumberClassWriter.class);
        writers.put(TransportElementCounter.class, TransportElementCounterClassWriter.class);
        writers.put(TransportOperation.class, TransportOperationClassWriter.class);
        writers.put(ExternalModel.class, ExternalModelClassWriter.class);
        writers.put(ExternalModelResult.class, ExternalModelResultClassWriter.class );
        writers.put(Batch.class, BatchClassWriter.class );
    }
    
    public void installWriter(Class<?> clazz, Class<?> writerClass)
    {
        // Put replaces any earlier writer for the same class, including the built-in ones.
        writers.put(clazz, writerClass);
    }
    
    public ModelClassWriter getModelWriter()
    {
        return new ModelClassWriter();
    }
    
    public ModelInputClassWriter getInputClassWriter(EntryDataObject<?> edo)
    {
        ModelInputClassWriter writer = new ModelInputClassWriter();
        writer.setObject(edo);
        return writer;
    }
    
    public ClassWriter getWriter(EntryDataObject<?> object)
    {
       Class<?> clazz;
    try
    {
        // An unmapped class gives null instead of an error, so callers must check the result.
        clazz = this.writers.get(object.getClass());
        if (clazz == null)
            return null;
        
        // Each call builds a new writer, so no writer state is shared between elements. A mapped
        // class that is not an EntryDataObjectClassWriter makes this cast throw
        // ClassCastException, which the catch blocks below do not handle.
        EntryDataObjectClassWriter writer = (EntryDataObjectClassWriter)clazz.newInstance();
        writer.setObject(object);
        return writer;
    } catch (InstantiationException e)
    {
        // Reflection failures are only printed, and the method falls through to return null.
        e.printStackTrace();
    } catch (IllegalAccessException e)
    {
        e.printStackTrace();
    }
        return null;
    }
    public ParameterInputClassWriter getParameterInputWriter()
    {
        return new ParameterInputClassWriter();
    }
    public ExternalModelClassWriter getExternalModelClassWriter( ExternalModel model )
    {
    	return new ExternalModelClassWriter(model);
    }
    public BatchClassWriter getBatchClassWriter( Batch batch, int i )
    {
        BatchClassWriter writer = new BatchClassWriter();
        writer.setBatch(i,batch);
        return writer;
    }
}
