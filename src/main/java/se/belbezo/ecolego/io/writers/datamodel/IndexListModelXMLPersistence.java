/*
 * Writes the model's index lists inside index-list-model. Each list becomes an index-list element
 * holding its indexes and, for a mapped or sub-set list, its link to another list by id. Two
 * passes write the plain lists before the mapped and sub-set ones.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.List;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class IndexListModelXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public IndexListModelXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		storeIndexListModel(model.getIndexListModel());
	}

	public void storeIndexListModel(EcolegoIndexListModel model)
	{
		storeIndexListModel(model, model);
	}

	public void storeIndexListModel(EcolegoIndexListModel model, List<EcolegoIndexList> lists)
	{
		startTag("index-list-model");
		// Each pass keeps the lists' relative order, so lists [A mapped, B plain, C sub-set] are
		// written as B, A, C.
		for (EcolegoIndexList list : lists)
			if (!(list.isMapped() || list.isSubSet())) storeIndexList(list);
		for (EcolegoIndexList list : lists)
			if (list.isMapped() || list.isSubSet()) storeIndexList(list);
		endTag("index-list-model");
	}

	public void storeIndexList(EcolegoIndexList list)
	{
		setAttribute("name", list.getName());
		startTag("index-list", attr);
		storeDataObject(list);
		for (IIndex index : list)
		{
			setAttribute("name", index.getName());
			appendAttribute("enabled", Boolean.toString(index.isEnabled()));
			startTag("index", attr);
			storeDataObject(index);
			endTag("index");
		}
		// A list that is both mapped and a sub-set gets only the mapping, because the sub-set
		// branch is an else.
		if (list.isMapped())
		{
			setAttribute("to", list.getMapping().getNuclideIndexList().getId());
			startTag("mapping", attr);
			for (IIndex tmpIndex : list.getMapping().getNuclideIndexList())
			{
				// Walks the nuclide index list and asks the mapping for this list's matching
				// index; a nuclide index with no match (null) gets no map element.
				IIndex myIndex = list.getMapping().getElement(tmpIndex);
				if (myIndex != null)
				{
					setAttribute("from", myIndex.getId());
					appendAttribute("to", tmpIndex.getId());
					fullTag("map", attr);
				}
			}
			endTag("mapping");
		}
		else if (list.isSubSet())
		{
			setAttribute("of", list.getRootIndexList().getId());
			fullTag("sub-set", attr);
		}
		endTag("index-list");
	}
}
