package se.belbezo.ecolego.simulation;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.facilialib.util.ArrayUtil;

/**
 * Describes one output: its id, index lists per dimension, units and per-value probabilistic
 * flags. Equality, hash code and ordering use only the id.
 */
public class OutputInfo implements Comparable<OutputInfo>, Iterable<String[]>{

	/**
	 * Yields every combination of index names, with the first list varying fastest.
	 */
	public static class IndexIterator implements Iterator<String[]>{
		String[] currentIndex;
		int index, indexMax;
		List<String>[] indexLists;
		public IndexIterator(List<String>...indexLists){
			super();
			this.indexLists = indexLists;
			this.currentIndex = new String[indexLists.length];
			this.indexMax = getSize();
		}

		/**
		 * Product of all list sizes, e.g. lists of 2 and 3 names give 6. A null or empty array, or
		 * any null or empty list, gives 1, so a scalar yields one combination.
		 */
		public int getSize() {
			boolean notEmpty = indexLists != null && indexLists.length > 0;
			for (int i = 0; notEmpty && i < indexLists.length; i++) {
				notEmpty &= indexLists[i] != null && indexLists[i].size() > 0;
			}
			int size;
			if (notEmpty) {
				size = 1;
				for (int j = 0; j < indexLists.length; j++) {
					if (indexLists[j].size() > 0) {
						size *= indexLists[j].size();
					}
				}
			} else {
				size = 1;
			}
			return size;
		}

		public static String[] getIndices(int index, OutputIndexList... indexLists) {
			return getIndices(index,new String[indexLists.length],indexLists);
		}

		/**
		 * Decodes a flat offset, first dimension fastest. Example: sizes 2 and 3, offset 4 gives
		 * positions 4%2=0 and (4/2)%3=2. Stops at the first empty list, leaving later entries as
		 * they were.
		 */
		private static String[] getIndices(int index,String[] currentIndex, List<String>[] indexLists) {
			int s;
			int divider = 1;
			for (int i = 0; i < indexLists.length; i++) {
				int modulator = indexLists[i].size();
				if (modulator == 0) {
					break;
				}
				s = (index / divider) % modulator;
				divider *= modulator;
				currentIndex[i] = indexLists[i].get(s);
			}
			return currentIndex;
		}

		/**
		 * Inverse of getIndices: lists [a,b] and [x,y,z] with names {b,z} give 1 + 2*2 = 5.
		 * Returns -1 if any name is not in its list.
		 */
		public static int getPosition(String [] indices, List<String> [] indexLists){
			int index = 0;
			int position = 0;
			int multiplier = 1;
			for(int i=0;i<indices.length;i++){
				index = indexLists[i].indexOf(indices[i]);
				if(index==-1){
					return -1;
				}
				position += (multiplier*index);
				multiplier *= indexLists[i].size();
			}
			return position;
		}
		@Override
		public String[] next() {
			// Decodes into a clone so arrays already handed out are not overwritten.
			currentIndex = getIndices(index++,currentIndex.clone(),indexLists);
			return currentIndex;
		}

		@Override
		public boolean hasNext() {
			return index < indexMax;
		}


		@Override
		public void remove() {
			throw new IllegalArgumentException("Cannot remove an index");

		}

	}

	private final static int[] SCALAR = new int[] {};

	private ESimulationStage type;

	private String blockType;
	private String fullName;
	private final String id;
	private OutputIndexList[] indexLists;

	private boolean published;
	private IUnit defaultUnit;
	private Map<Integer, IUnit> units;
	private BitSet probabilistic;
	private boolean timeDependent;
	private final GUID guid;
	private int[] sizes;
	private int totalSize;
	private boolean subSystem;

	/**
	 * A scalar output with no index lists, no type and no time dimension.
	 */
	public OutputInfo(GUID guid, String id) {
		this(guid, id, null, false, new OutputIndexList[0]);
	}


	public OutputInfo(GUID guid, String id, ESimulationStage type, boolean timeDependent, OutputIndexList... indexNames) {
		this(guid, id, type, null, timeDependent, indexNames);
	}


	public OutputInfo(GUID guid, String id, ESimulationStage type, String blockType, boolean timeDependent, OutputIndexList... indexNames) {
		this(guid, id, timeDependent, type);
		this.blockType = blockType;
		setIndexNames(indexNames);
	}


	private OutputInfo(GUID guid, String id, boolean timeDependent, ESimulationStage type) {
		super();
		// A null guid is replaced by a new one, so guid is never null.
		if (guid == null) {
			guid = GUID.create();
		}
		this.guid = guid;
		this.id = id;
		this.type = type;

		this.timeDependent = timeDependent;
	}


	public String getBlockType() {
		return blockType;
	}


	public void setBlockType(String blockType) {
		this.blockType = blockType;
	}






	/**
	 * @return true if this output has been published
	 */
	public boolean isPublished() {
		return published;
	}

	/**
	 * @param published true if this output has been published
	 */
	public void setPublished(boolean published) {
		this.published = published;
	}

	/**
	 * @return the fullname of this output
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName the fullname of this output
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getId() {
		return id;
	}


	/**
	 * Return the unit of the specified indexes in this output info, null if no
	 * unit has been defined
	 *
	 * @param indices
	 * @return the unit connected to the indices
	 */
	public IUnit getUnit(int... indices) {
		IUnit unit = null;
		if (units != null) {
			// Only units that differ from the default are stored; an absent entry falls back to
			// defaultUnit.
			final int pos = getOffset(indices);
			unit = units.get(pos);
		}
		if (unit == null) {
			return defaultUnit;
		}
		return unit;
	}

	public int getOffset(int... indices) {
		return MultiDimUtil.getOffset(indices, sizes);
	}

	/**
	 * Set the unit at position pos. If no default unit has been defined the
	 * unit becomes the default unit.
	 *
	 * @param pos - the offset position in the unit array
	 * @param unit
	 */
	public void setUnitAt(int pos, IUnit unit) {
		// The first unit set becomes the default whatever pos is; later units equal to the default
		// are not stored.
		if (defaultUnit == null) {
			defaultUnit = unit;
		} else if (!defaultUnit.equals(unit)) {
			if (units == null) {
				units = new HashMap<Integer, IUnit>();
			}
			units.put(pos, unit);
		}
	}

	/**
	 * If the indices parameter is empty the defaultUnit is changed, otherwise
	 * unit is added to the units that can have different unit depending on
	 * index.
	 *
	 * @param unit
	 * @param indices
	 */
	public void setUnit(IUnit unit, String[] indices) {

		if (ArrayUtil.isEmpty(indices)) {
			defaultUnit = unit;
		} else {
			// An indexed unit is dropped when there is no default yet or when it equals the
			// default.
			if(defaultUnit == null||defaultUnit.equals(unit)){
				return;
			}
			int pos = getOffset(getIndices(indices));
			setUnitAt(pos, unit);
		}
	}

	/**
	 * Returns a map with units for all indices within this output info. If no
	 * unit has been defined There is no entry in the map
	 *
	 * @return
	 */
	public Map<String[], IUnit> getUnits() {
		final Map<String[], IUnit> allUnits = new HashMap<String[], IUnit>();
		if (defaultUnit != null) {
			// Keys are arrays, which hash by identity, so entries are reached by iterating rather
			// than by get with a new array. The default unit sits under an empty array.
			allUnits.put(new String[] {}, defaultUnit);
		}
		if (units != null) {
			for (Integer i : units.keySet()) {
				// Turns each stored offset back into index names.
				final String[] names = IndexIterator.getIndices(i, indexLists);
				allUnits.put(names, units.get(i));
			}
		}
		return allUnits;
	}

	/**
	 * Sets the unit at the given indices in this output info.
	 *
	 * @param unit the unit
	 * @param indices
	 */
	public void setUnit(IUnit unit, int... indices) {
		setUnitAt(getOffset(indices), unit);
	}

	/**
	 * @return the type of this simulation stage, may be null none has been exlicitly defined
	 * using {@link #setType(ESimulationStage)}
	 */
	public ESimulationStage getType() {
		return type;
	}

	/**
	 * Get the size of the index at dimension, dimension counting from 0
	 * 
	 * @param dimension
	 * @return size of the index at dimension
	 */
	public int getSize(int dimension) {
		return indexLists[dimension].size();

	}

	/**
	 * @return the indexnames belonging to dimension
	 */
	public OutputIndexList getIndexNames(int dimension) {
		return indexLists[dimension];
	}

	/**
	 * @return an array of all known IndexNames
	 */
	public OutputIndexList[] getAllIndexNames() {
		// Copies the array only; the index lists themselves are shared.
		return indexLists.clone();
	}

	/**
	 * Sets the index names this output has.
	 */
	public void setIndexNames(OutputIndexList... indexNames) {
		this.indexLists = indexNames;
		// sizes and totalSize must be computed first because the bit set is sized from totalSize.
		// Setting index names also clears all probabilistic flags.
		checkSize();
		createProbabilisticBitSet();
	}

	/**
	 * Checks sizes and calculates the total size of the output
	 */
	private void checkSize() {

		// No index lists means a scalar: total size 1 and empty sizes. An empty list among others
		// makes totalSize 0.
		if(indexLists.length==0){
			totalSize = 1;
			sizes = SCALAR;
		}else{
			totalSize = 1;
			sizes = new int[indexLists.length];
			for (int i = 0; i < indexLists.length; i++) {
				sizes[i] = indexLists[i].size();
				totalSize *= sizes[i];
			}
		}
	}

	private void createProbabilisticBitSet() {
		probabilistic = new BitSet(getTotalSize());
	}

	/**
	 * The dimension is the number of columns in an output
	 *
	 * @return the dimension of this output info
	 */
	public int getDimension() {
		return indexLists != null ? indexLists.length : 0;
	}


	/**
	 * Answers true if any of the indices for this output are probabilistic.
	 *
	 * @return true if any values are probabilistic
	 */
	public boolean isAnyIndexProbabilistic() {
		return probabilistic != null && probabilistic.cardinality() > 0;
	}

	/**
	 * Answers true if this output is probabilistic
	 *
	 * @param indices the specified index.
	 * @return true if all the values this output has are probabilistic
	 */
	public boolean isProbabilistic(int... indices) {
		// Without flags nothing is probabilistic; with no indices, bit 0, the scalar position, is
		// read.
		if (probabilistic == null || probabilistic.size() == 0) {
			return false;
		} else if (indices == null || indices.length == 0 || probabilistic.size() == 1) {
			return probabilistic.get(0);
		} else {
			final int pos = getOffset(indices);
			return probabilistic.get(pos);
		}

	}

	/**
	 * Answers true if this output at given indexNames are probabilistic.
	 *
	 * @param names the specified index.
	 * @return true if all the values this output has are probabilistic
	 */
	public boolean isProbabilistic(String... names) {
		final int[] indices = getIndices(names);
		return indices != null && isProbabilistic(indices);
	}

	/**
	 * Returns an offset array for the output
	 * @param names
	 * @return array specifying the offset array of the names in this output.
	 * If the name does not exists it returns null
	 */
	public int[] getIndices(String... names){
		// Returns null if any name is not in its list; null names give an empty offset array. Only
		// the first names.length dimensions are looked up.
		if(names != null){
			int indices[] = new int[names.length];
			int index;
			for (int i = 0; i < indices.length; i++) {
				index = indexLists[i].indexOf(names[i]);
				if (index == -1) {
					return null;
				}
				indices[i] = index;
			}
			return indices;
		}
		return new int[]{};
	}

	/**
	 * Sets the probability of the value at index(es)
	 *
	 * @param bit set true if probabilistic else set to deterministic
	 * @param indices the index
	 */
	public void setProbabilistic(boolean bit, int... indices) {
		final int pos;
		// No indices address position 0, the single value of a scalar.
		if (indices.length == 0) {
			pos = 0;
		} else {
			pos = getOffset(indices);
		}
		setProbabilistic(pos,bit);

	}

	/**
	 * Sets the probability of a value at pos
	 *
	 * @param pos - the offset in the index array of the output
	 * @param bit
	 */
	public void setProbabilistic(int pos, boolean bit){
		probabilistic.set(pos, bit);
	}

	/**
	 * Return the array of probabilistic flags for this output.
	 *
	 * @return The array of probabilistic flags.
	 */
	public BitSet getProbabilisticFlags() {
		return probabilistic;
	}

	/**
	 * Set the array of probabilistic flags for this output.
	 *
	 * @param probabilistic The array of probabilistic flags.
	 */
	public void setProbabilisticFlags(BitSet probabilistic) {
		this.probabilistic = probabilistic;
	}


	/**
	 * Sets all the probabilistic flags for this output to the same value.
	 *
	 * @param simulationDependent the new value of all probabilistic flags
	 */
	public void setAllProbabilistic(boolean simulationDependent) {
		// Replaces the bit set and sets bits 0 to totalSize-1 to the same value.
		probabilistic = new BitSet(getTotalSize());
		probabilistic.set(0, getTotalSize(), simulationDependent);
	}

	/**
	 * The total number of values this output has.
	 * For example if this output has 3 rows and 4 columns the total number
	 * of values is 12.
	 * @return the total number of values this output has
	 */
	public int getTotalSize() {
		return totalSize;
	}

	/**
	 * @param timeDependent this output has a time dimension
	 */
	public void setTimeDependent(boolean timeDependent) {
		this.timeDependent = timeDependent;

	}

	/**
	 * @param type the type of this output determines how and when it is used in the simulation
	 */
	public void setType(ESimulationStage type) {
		this.type = type;
	}

	/**
	 * @return the guid of this output
	 */

	public GUID getGUID() {
		return guid;
	}

	@Override
	public String toString() {
		return id;
	}

	/**
	 * @return true if this output is time dependent, i.e, it has a time dimension
	 */

	public boolean isTimeDependent() {
		return timeDependent;
	}

	@Override
	public int compareTo(OutputInfo o) {
		// Orders by id alone, consistent with equals.
		return id.compareTo(o.id);
	}

	/**
	 * Gets an iterator over all the values in this output. The iterator returns arrays of Strings
	 * where each entry represents one index.
	 */
	@Override
	public Iterator<String[]> iterator() {
		// For a scalar output this yields a single empty array.
		return new IndexIterator(indexLists);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final OutputInfo other = (OutputInfo) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the size of each dimension of this output
	 */
	public int[] getSizes() {
		return sizes;
	}


	/**
	 * @return the names of the index lists of this output
	 */
	public String[] getIndexListNames(){
		String [] indexListNames = new String[getDimension()];
		for(int i=0; i<indexLists.length; i++){
			indexListNames[i] = indexLists[i].getName();
		}
		return indexListNames;
	}

	public void setSubSystem(boolean b) {
		subSystem = b;

	}

	public boolean isSubSystem() {
		return subSystem;
	}

}
