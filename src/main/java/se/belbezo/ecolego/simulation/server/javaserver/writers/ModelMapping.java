/*
 * Holds an int mapping from one index list to another, with a name for use in generated code. With
 * friendly names on, the name is built from the lists' positions in the parent model. Otherwise it
 * is a sequential "_mapping_" number.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.IntersectionIndexList;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;

public class ModelMapping {
	int[] indices;
	EcolegoIndexList to, from;
	private final String name;

	/**
	 * Shared by every instance and only ever incremented, so the numbering keeps counting across
	 * all mappings.
	 */
	private static int counter = 0;
	
	public ModelMapping(EcolegoIndexList indexList, EcolegoIndexList refIndexList, int[] mapping) {
		from = indexList;
		to = refIndexList;
		indices = mapping;
		if (SimulationUtil.isFriendlyNames()) {
			// For an intersection, the parent model is taken from its source list; the same model
			// is then used to find the positions of the target list too.
			EcolegoIndexListModel iModel = null;
			if( from instanceof IntersectionIndexList )
			{
				iModel = ((IntersectionIndexList)from).getSourceIndexList().getParent();
			}	else {
				iModel=from.getParent();
			}
			StringBuffer buffer = new StringBuffer();
			if( from instanceof IntersectionIndexList )
			{
				IntersectionIndexList inter = (IntersectionIndexList)from;
				// Each list is named by its position in the parent model, an intersection by two
				// positions. For example, an intersection of lists 2 and 0 mapped to list 3 is
				// named "2x0_3".
				buffer.append(iModel.indexOf(inter.getSourceIndexList()))
					.append("x")
					.append(iModel.indexOf(inter.getTargetIndexList()));
			} else {
				buffer.append(iModel.indexOf(from));
			}
			buffer.append("_");
			if( to instanceof IntersectionIndexList )
			{
				IntersectionIndexList inter = (IntersectionIndexList)to;
				buffer.append(iModel.indexOf(inter.getSourceIndexList()))
					.append("x")
					.append(iModel.indexOf(inter.getTargetIndexList()));
			} else {
				buffer.append(iModel.indexOf(to));
			}
			name = buffer.toString();
		} else {
			// For example, the third mapping created without friendly names is named "_mapping_2".
			name = "_mapping_"+counter;
			counter++;
		}
	}


	public int[] getIndices() {
		return indices;
	}

	public EcolegoIndexList getTo() {
		return to;
	}

	public EcolegoIndexList getFrom() {
		return from;
	}

	public String getName() {
		return name;
	}
}
