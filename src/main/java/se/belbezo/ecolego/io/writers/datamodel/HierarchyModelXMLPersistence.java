/*
 * Writes every sub-system from the model's full hierarchy as a sub-system-block element inside
 * hierarchy-model. Non-root sub-systems get a name attribute and, for external, group or transport
 * sub-systems, a type attribute; the root is written with no attributes.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.List;

import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GroupSubSystem;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class HierarchyModelXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public HierarchyModelXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		List<ISubSystem> subSystems = model.getFinder().getFullSubSystemHierarchy();
		startTag("hierarchy-model");
		for (ISubSystem subSystem : subSystems)
		{
			// The root is found by identity with model.getRootSubSystem(). Clearing attributes for
			// it keeps the name and type built for the previous sub-system off its tag.
			if (subSystem != model.getRootSubSystem())
			{
				setAttribute("name", subSystem.getName());
				if (subSystem instanceof ExternalSubSystem)
					appendAttribute("type", "external");
				else if (subSystem instanceof GroupSubSystem)
					appendAttribute("type", "group");
				else if (subSystem instanceof TransportSubSystem) appendAttribute("type", "transport");
			}
			else clearAttributes();
			startTag("sub-system-block", attr);
			// Every entry in the hierarchy must be a SubSystemBlock, or this cast throws
			// ClassCastException.
			storeAbstractBlock((SubSystemBlock) subSystem);
			if (subSystem instanceof ExternalSubSystem)
			{
			}
			endTag("sub-system-block");
		}
		endTag("hierarchy-model");
	}

	public void storeAbstractBlock(IBlock block)
	{
		storeDataObject(block);
	}
}
