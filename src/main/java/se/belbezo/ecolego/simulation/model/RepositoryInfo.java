/*
 * Stores output information records keyed by id, and named output index lists keyed by name.
 * Adding a record or list under an id or name already present replaces the earlier entry.
 * getOutputIds and getOutputInformation return views backed by the map, so they reflect later
 * changes. clear empties only the output records; index lists stay.
 */
package se.belbezo.ecolego.simulation.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;

public class RepositoryInfo {
	
	Map<String, OutputIndexList> outputIndexLists ;
	Map<String, OutputInfo> outputInformation = new HashMap<String, OutputInfo>();
	
	List<OutputInfo> publishedInformation;
	
	public RepositoryInfo() {
		outputIndexLists = new HashMap<String, OutputIndexList>();
		publishedInformation = new ArrayList<OutputInfo>();
	}
	
	
	public void putInfo(OutputInfo info) {
		this.outputInformation.put(info.getId(), info);
	}

	public Set<String> getOutputIds() {
		return this.outputInformation.keySet();
	}
	
	public Collection<OutputInfo> getOutputInformation() {
		return this.outputInformation.values();
	}

	public OutputInfo getOutputInfo(String id) {
		return this.outputInformation.get(id);
	}

	/**
	 * Scans every record and keeps those of the given stage. The result order follows HashMap
	 * iteration, not insertion, and an empty list comes back when none match.
	 */
	public List<OutputInfo> getOutputInfo(ESimulationStage type) {
		List<OutputInfo> infos = new ArrayList<OutputInfo>();
		for(String id:outputInformation.keySet()) {
			OutputInfo info = this.outputInformation.get(id);
			if(info.getType()==type) {
				infos.add(info);
			}
		}
		return infos;
	}

	public boolean contains(String id) {
		return this.outputInformation.containsKey(id);
	}

	public int getNumberOfOutputs() {
		return this.outputInformation.size();
	}

	public void clear() {
		this.outputInformation.clear();
	}

	/**
	 * Removes by each record's id, so any stored record with the same id goes, even if it is a
	 * different object; unknown ids are ignored.
	 */
	public void remove(List<OutputInfo> infos) {
		for(OutputInfo info:infos) {
			this.outputInformation.remove(info.getId());
		}
	}

	public OutputIndexList getIndexList(String name) {
		return outputIndexLists.get(name);
	}
	
	/**
	 * Wraps the name and indices in a new list, which replaces any list already stored under that
	 * name.
	 */
	public OutputIndexList addIndexList(String name, List<String> indices) {
		OutputIndexList list = new OutputIndexList(name, indices);
		return addIndexList(list);
	}
	
	public OutputIndexList addIndexList(OutputIndexList list) {
		outputIndexLists.put(list.getName(), list);
		return list;
	}
	
	public Set<String> getIndexListNames() {
		return this.outputIndexLists.keySet();
	}

	
	
}
