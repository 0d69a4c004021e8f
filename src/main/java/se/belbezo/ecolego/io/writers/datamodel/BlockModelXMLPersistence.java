/*
 * Writes a data model's block model as XML. storeBlockModel splits the blocks into components and
 * connections and writes all components before all connections. Each block element is built the
 * same way: getType picks a type name, and blocks without one are skipped. Then come attributes
 * for name, type and, for value containers, dimension and index lists, followed by the common
 * data-object content and the type-specific content. storeEntries walks the index combinations of
 * an entry container, and storeEntry writes each non-empty entry with the fields chosen by the
 * type string it is given.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.batik.ext.awt.image.DiscreteTransfer;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.DiscreteEventEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.EntryLink;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.valuecontainer.IValueContainer;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.IArgumentable;

public class BlockModelXMLPersistence extends DataObjectXMLPersistence<DataModel>{

	
	public BlockModelXMLPersistence(BasicXMLPersistence<DataModel> parent){
		super(parent);
	}

	
	public void store(DataModel m){
		storeBlockModel(m.getBlockModel());		
	}
	
	public void storeBlockModel(BlockModel m) {
		startTag("block-model");
		
		List<IBlock> components = new ArrayList<IBlock>();
		List<IBlock> connections = new ArrayList<IBlock>();
		
		// A block that is neither an IComponent nor an IConnection is dropped here. One that is
		// both goes into components only.
		for(IBlock block: m){
			if(block instanceof IComponent) components.add(block);
			else if(block instanceof IConnection) connections.add(block);
		}
		
		for(IBlock block : components) storeComponent(block);
		for(IBlock block : connections) storeConnection((IConnection) block);
		
		endTag("block-model");
	}
	
	/**
	 * When getType returns null, the method returns before any attribute or tag is written, so the
	 * block leaves no trace in the output.
	 */
	public void storeComponent(IBlock e){
		
		String type = getType(e);
		if(type==null) return;		
		
		// setAttribute opens the attribute list that the following appendAttribute calls extend.
		// startTag then writes it through the inherited attr.
		setAttribute("name",e.getName());
		appendAttribute("type", type);
		
		if(e instanceof IValueContainer){
			setValueContainerAttributes((IValueContainer) e);
		}
		
		startTag("component", attr);
		storeAbstractBlock(e);
		storeTypeSpecificData(e);
		endTag("component");
	}

	@SuppressWarnings("unchecked")
	protected void storeTypeSpecificData(IBlock e) {
		// Arguments of an IArgumentable block are written first, each through
		// PersistenceUtil.store, before any type-specific content.
		if(e instanceof IArgumentable){
			IArgumentable arg = (IArgumentable) e;
			for(int i=0; i<arg.getNumberOfArguments() ; i++) PersistenceUtil.store(this, arg.getArgument(i));
		}
		
		// Only the first matching branch runs, so a block matching several of these types gets the
		// content of the earliest one.
		if(e instanceof Transfer){
			// The type string passed to storeEntries decides which entry class storeEntry casts
			// to, so it must match the entries this block holds.
			storeEntries( (Transfer) e,"transfer");
		}else if(e instanceof Connector){
			Connector c = (Connector) e;			
			// Writes one model-connection element per pair, with source and target given as GUID
			// strings.
			for(Pair<GUID> pair: c.getModelConnections()){
				setAttribute("source", pair.getSource().toString());
				appendAttribute("target",pair.getTarget().toString());
				fullTag("model-connection", attr);
			}
		}else if(e instanceof Compartment){
			Compartment cm = (Compartment) e;			
			fullTag("handle-decay", cm.isHandleDecay());
			storeEntries(cm, "compartment");
		}else if(e instanceof MinMax){
			MinMax cm = (MinMax) e;			
			fullTag("operation", cm.getOperation().name());
			fullTag("reset-every-simulation", cm.isResetEverySimulation());
			storeEntries(cm, "min-max");
		}else if(e instanceof Snapshot){
			Snapshot cm = (Snapshot) e;		
			storeEntries(cm, "snapshot");
		}else if(e instanceof RunningMean){
			RunningMean cm = (RunningMean) e;		
			storeEntries(cm, "running-mean");
		}else if(e instanceof Delay){
			Delay de = (Delay) e;		
			storeEntries(de, "delay");
		}else if(e instanceof DiscreteEvent){
			DiscreteEvent de = (DiscreteEvent) e;		
			storeEntries(de, "discrete-event");
		}else if(e instanceof LookupTable){
			LookupTable lt = (LookupTable) e;		
			fullCDATATag("lookup-option", lt.getOption().toString());
			fullTag("lookup-cyclic", lt.isCyclic());
			storeEntries(lt, "lookup-table");
		}else if (e instanceof IndexOperation){
			IndexOperation io = (IndexOperation) e;		
			fullCDATATag("operation", io.getOperation().name());
			// IndexOperation and Aggregate entries are written under the "expression" type, so
			// storeEntry treats them as ExpressionEntry and writes their equation.
			storeEntries(io,"expression");
		}else if (e instanceof Aggregate){
			Aggregate io = (Aggregate) e;		
			fullCDATATag("operation", io.getOperation().name());
			storeEntries(io,"expression");
		}else if(e instanceof GeneralVariable) {
			GeneralVariable io = (GeneralVariable) e;
			List<EntryDataObject<?>> guids = io.getAvailableObjects();			
			// The available-objects wrapper is written only for a non-null, non-empty list. Each
			// object is recorded by its id alone.
			if(guids!=null && guids.size()>0){
				startTag("available-objects");
				for(EntryDataObject<?> g : guids){
					setAttribute("id", g.getId());
					fullTag("available-object",attr);
				}
				endTag("available-objects");
			}
			storeEntries((GeneralVariable) e, "expression");
		}else if(e instanceof TransportOperation){
			TransportOperation io = (TransportOperation) e;
			// A TransportOperation writes only its operation name and no entries.
			fullCDATATag("operation", io.getOperation().name());
		}else if(e instanceof Expression){
			Expression ex = (Expression) e;
			fullTag("evaluation-mode", ex.getEvaluationMode());
			storeEntries(ex,"expression");
		}else if(e instanceof EcolegoParameter){
			storeEntries((EcolegoParameter)e, "parameter");
		}else if(e instanceof IModelInterface){
			IModelInterface m = (IModelInterface) e;
			// Writes one interface-object element per GUID, carrying that object's auto-connection
			// and multiple-connection flags as attributes.
			for(GUID guid: m.getInterfaceObjects()){
				setAttribute("guid", guid.toString());
				appendAttribute("allow-auto-connection", m.isAllowAutoConnections(guid).toString());
				appendAttribute("allow-multiple-connections",m.isAllowMultipleConnections(guid).toString());
				fullTag("interface-object", attr);
			}
		}else if(e instanceof ExternalSubSystem){
			// nothing type-specific to store
		}else if(e instanceof ExternalModelResult){
			fullTag("time-dependence", ((ExternalModelResult)e).getTimeDependence());
		}else if(e instanceof ExternalModel){
			fullCDATATag("source-code", ((ExternalModel) e).getCode());
			TimeSeriesList timeSeriesList = ((ExternalModel) e).getTimeSeries();
			// The time series are written through PersistenceUtil under the time-series-list
			// element, ahead of the file and column settings.
			PersistenceUtil.storeTimeSeriesList(this, "time-series-list", timeSeriesList);
			
			String executableFile = ((ExternalModel) e).getExecutableFile();
			String inputFilename = ((ExternalModel) e).getInputFilename();
			String outputFilename = ((ExternalModel) e).getOutputFilename();
			Boolean materialAsParameter = ((ExternalModel) e).getMaterialAsParameter();
            String materialParametername = ((ExternalModel) e).getMaterialParametername();
            String delimiter =((ExternalModel)e).getDelimiter();
            String timecolname = ((ExternalModel)e).getTimeColumnName();

            fullTag("executable-file", executableFile);
			fullTag("external-input-file", inputFilename);
			fullTag("external-output-file", outputFilename);
			fullTag("external-material-as-parameter",materialAsParameter);
			fullTag("external-material-parametername",materialParametername);
			fullTag("external-file-delimiter", delimiter);
			fullTag("external-time-column-name",timecolname);
		}
	}
	
	/**
	 * The first matching instanceof wins. TransportSubSystem and ExternalSubSystem are tested
	 * before the general ISubSystem, so they keep their own names, and a SourceSink is written as
	 * "source". A null result makes storeComponent and storeConnection skip the block.
	 */
	protected String getType(IBlock e){	
		if(e instanceof Influence) return "influence";
		else if(e instanceof Transfer) return "transfer";
		else if(e instanceof Connector) return "connector";		
		else if (e instanceof TransportBegin) return "transport-begin";
		else if (e instanceof TransportEnd) return "transport-end";
		else if(e instanceof TransportNumber) return "transport-number";
		else if(e instanceof TransportElementCounter) return "transport-element-counter";
		else if(e instanceof ModelInput) return"model-input";
		else if(e instanceof ModelOutput) return "model-output";
		else if(e instanceof Compartment) return "compartment";
		else if(e instanceof SourceSink) return "source";
		else if(e instanceof Expression) return "expression";
		else if(e instanceof IndexOperation) return "index-operation";
		else if(e instanceof Aggregate) return "aggregate";
		else if(e instanceof GeneralVariable) return "general-variable";
		else if(e instanceof MinMax) return "min-max";
		else if(e instanceof RunningMean) return "running-mean";
		else if(e instanceof Snapshot) return "snapshot";
		else if(e instanceof TransportOperation) return "transport-operation";
		else if(e instanceof Delay) return "delay";
		else if(e instanceof DiscreteEvent) return "discrete-event";
		else if(e instanceof DiscreteTransfer) return "discrete-transfer";		
		else if(e instanceof LookupTable) return "lookup-table";
		else if(e instanceof EcolegoParameter) return "parameter";		
		else if(e instanceof ExternalModel) return "external-model";
		else if(e instanceof ExternalModelResult) return "external-model-result";
		else if(e instanceof ExternalSubSystem) return "external";
		else if(e instanceof TransportSubSystem) return "transport";		
		else if(e instanceof ISubSystem) return "sub-system";
		else return null;
	}
	
	public void storeEntries(EntryDataObject<?> c, String type){
		// Each key is an index array that is passed back to c.get. Positions with no entry return
		// null and are skipped.
		Iterator<Object[]> i = DomainUtil.iterateIndices(c, false, true, false, true);
		while(i.hasNext()){
			Object[] key = i.next();
			ValueContainerEntry v = c.get(key);
			if(v!=null) storeEntry(v,type,key);
		}
	}
	
	
	/**
	 * An empty entry writes nothing. Otherwise the type string selects the entry subclass whose
	 * fields are written; for example, storeEntries(cm, "compartment") casts each entry to
	 * CompartmentEntry. A mismatched type would make the cast throw ClassCastException.
	 */
	public void storeEntry(ValueContainerEntry entry, String type, Object... indices){
		if(!entry.isEmpty()){
			setAttribute("type", type);
			// The index attribute is added only when indices are given, as their ids joined by
			// commas.
			if(indices.length>0) appendAttribute("index",createIds(indices));
			startTag("entry",attr);
			
			// Generic property settings are written first, through the inherited storeSetting.
			for(String key : entry.getPropertyKeys()){
				storeSetting(key, entry.getProperty(key));
			}
			
			// Author, reference and comment are skipped when null or empty; the unit is skipped
			// only when null.
			if(entry.getValueAuthor()!=null && entry.getValueAuthor().length()>0){
				fullCDATATag("entry-author", entry.getValueAuthor());
			}
			if(entry.getValueUnit()!=null){
				fullCDATATag("entry-unit", entry.getValueUnit().toString());
			}
			if(entry.getReference()!=null && entry.getReference().length()>0) 
				fullCDATATag("entry-reference", entry.getReference());
				
			if(entry.getValueComment()!=null && entry.getValueComment().length()>0) 
				fullCDATATag("entry-comment", entry.getValueComment());
			
			if(entry.getGUID()!=null) fullTag("entry-guid", entry.getGUID());
			if(entry.getDBGUID()!=null) fullTag("entry-dbguid", entry.getDBGUID());
			
			
			if(type.equals("expression")){
				ExpressionEntry e = (ExpressionEntry) entry;
				storeEquation("equation", e.getEquation());
			}else if(type.equals("transfer")){
				TransferEntry e = (TransferEntry) entry;
				storeEquation("transfer-equation", e.getTransferEquation());
				storeEquation("transfer-event", e.getTransferEvent());				
				// When the flag is null, an empty CDATA element is written instead of dropping it.
				// The compartment saturation, abs-tol and non-negative fields below follow the
				// same rule.
				Boolean multiply = e.isMultiplyWithDonor();
				if(multiply!=null) fullTag("multiply-with-donor", multiply);
				else fullCDATATag("multiply-with-donor","");
			}else if(type.equals("compartment")){
				CompartmentEntry e = (CompartmentEntry) entry;
				storeEquation("initial-condition", e.getInitialCondition());
				storeEquation("differential-equation", e.getDifferentialEquation());
				Double c = e.getLowerSaturation(); 
				if(c!=null) fullCDATATag("lower-saturation", c.toString());
				else fullCDATATag("lower-saturation","");
				c = e.getUpperSaturation();
				if(c!=null) fullCDATATag("upper-saturation", c.toString());
				else fullCDATATag("upper-saturation","");				
				c = e.getAbsTol();
				if(c!=null) fullCDATATag("abs-tol", c.toString());
				else fullCDATATag("abs-tol","");
				Boolean nonNegative = e.isNonNegative();
				if(nonNegative!=null) fullTag("non-negative", nonNegative);
				else fullCDATATag("non-negative","");
			}else if(type.equals("min-max") || type.equals("running-mean")){
				RecorderEntry e = (RecorderEntry) entry;
				storeEquation("target-expression",e.getTargetExpression());
				storeEquation("reset-event",e.getResetEvent());
				storeEquation("start-recording-event",e.getStartRecordingEvent());
				storeEquation("stop-recording-event",e.getStopRecordingEvent());
			}else if(type.equals("snapshot")){
				SnapshotEntry e = (SnapshotEntry) entry;
				storeEquation("snapshot-target",e.getSnapshotTarget());
				storeEquation("snapshot-event",e.getSnapshotEvent());
				storeEquation("snapshot-initial-value",e.getSnapshotInitialValue());
			}else if(type.equals("discrete-event")){
				DiscreteEventEntry e = (DiscreteEventEntry) entry;
				storeEquation("first-expression",e.getFirstExpression());
				storeEquation("second-expression",e.getSecondExpression());
			}else if(type.equals("delay")){
				DelayEntry e = (DelayEntry) entry;
				storeEquation("delay-target",e.getTarget());
				storeEquation("delay-time",e.getDelayTime());				
			} else if(type.equals("lookup-table")) {
                LookupTableEntry e = (LookupTableEntry) entry;
                // Values are looked up per time point, so the two lists line up by position. Both
                // are written in List.toString form; for example, time points 0 and 1 with values
                // 5 and 7.5 give "[0.0, 1.0]" and "[5.0, 7.5]".
                List<Double> timePoints = new ArrayList<Double>(e.getTimePoints());
                List<Double> values = new ArrayList<Double>();
                for (Double timePoint : timePoints){
                    values.add(e.getLookupValue(timePoint));
                }
                if(values != null){
                    fullCDATATag("lookup-table-time-points", timePoints.toString());
                    fullCDATATag("lookup-table-values", values.toString());
                }
            } else if (type.equals("parameter")) {
                ParameterEntry e = (ParameterEntry) entry;
				// Value, min and max are each written only when non-null.
				Double c = e.getValue();
				if (c != null) {
					fullCDATATag("value", c.toString());
				}
				c = e.getMin();
				if (c != null) {
					fullCDATATag("min-value", c.toString());
				}
				c = e.getMax();
				if (c != null) {
					fullCDATATag("max-value", c.toString());
				}
				PDF pdf = e.getPdf();
				// A pdf is written only when its unparsed text is non-empty. The function
				// attribute is the distribution's metadata key when the pdf is valid and has a
				// distribution, otherwise an empty string. The raw text always goes into
				// pdf-value.
				if (pdf != null && !StringUtil.isEmpty(pdf.getUnparsedString())) {
					String function = "";
					if (pdf.isValid() && pdf.getDistribution() != null) {
						function = pdf.getDistribution().getMetadata().getKey();
					}
					setAttribute("function", function);
					startTag("pdf", attr);
					fullCDATATag("pdf-value", pdf.getUnparsedString());
					endTag("pdf");
				}
			}
			// The link and linked flag come last for every non-empty entry, whatever its type.
			EntryLink linkValue = entry.getLink();
			Boolean isLinked = entry.isLinked();
			storeLink((ResultLink)linkValue, isLinked);			  
			endTag("entry");
		}
	}
	
	private void setValueContainerAttributes(IValueContainer<?,EcolegoIndexList> c){
		int dim = c.getDimension();
		// The dimension attribute is always added; index-lists is added only for a dimension above
		// zero.
		appendAttribute("dimension","" + dim);
		if(dim>0){
			String ids = createIds(c.getIndexLists());
			appendAttribute("index-lists", ids);
		}
	}
	
	/**
	 * Joins the ids with commas; for example, objects with ids "a" and "b" give "a,b". The array
	 * needs at least one element, because the last one is read at objects.length-1. Non-null
	 * elements must be IDataObject.
	 */
	private String createIds(Object[] objects){
		StringBuilder ids = new StringBuilder();
		// A null index (the default position) is written as an empty id, which reads back as the default.
		for(int i=0;i<objects.length-1;i++) ids.append(objects[i] == null ? "" : ((IDataObject)objects[i]).getId()).append(",");
		ids.append(objects[objects.length-1] == null ? "" : ((IDataObject)objects[objects.length-1]).getId());
		return ids.toString();
	}
	
	
	/**
	 * Works like storeComponent, but also adds the source and target ids when the ends are set.
	 */
	public void storeConnection(IConnection e){
		
		String type = getType(e);
		if(type==null) return;	
		
		setAttribute("name", e.getName());
		appendAttribute("type", type);
		if(e.getSource()!=null) appendAttribute("source", e.getSource().getId());
		if(e.getTarget()!=null) appendAttribute("target", e.getTarget().getId());
		
		
		if(e instanceof IValueContainer){
			setValueContainerAttributes((IValueContainer) e);
		}
		
		startTag("connection", attr);
		storeAbstractBlock(e);
		storeTypeSpecificData(e);
		endTag("connection");
	}
	
	
	public void storeAbstractBlock(IBlock e){
		storeDataObject(e);
	}
	
	/**
	 * Writes the unparsed text in CDATA whenever it is non-null, so empty text still yields an
	 * empty element. A null equation or null text writes nothing.
	 */
	public void storeEquation(String element, Equation e){
        if(e != null) {
        	String equation = e.getUnparsedString();
        	if (equation != null && equation.length() != 0) {
        		fullCDATATag(element, equation);
        	} else if (e.getUnparsedString() != null) {
        		fullCDATATag(element, e.getUnparsedString());
        	}
        }
    }
	

    public void storeLink(ResultLink link, Boolean isLinked) {
        // The link element, holding its output reference, is written only for a non-null link. The
        // linked element is written only when the flag is true.
        if (link != null) {
            setAttribute("type","result");
            startTag("link",attr);
            PersistenceUtil.fullTag(this, "output-reference", link.getOutputReference());
            endTag("link");
        }
        if(isLinked){
            fullTag("linked",isLinked);
        }
    }

}
