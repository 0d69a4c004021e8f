/*
 * Writes the model's decay pairs inside nuclide-decay-model as decay-pair elements that name the
 * parent and daughter and give the ratio as a rate attribute. The shorter overloads use the model
 * itself as the pair list, and the one-argument form keeps pairs with disabled nuclides.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.List;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class NuclideDecayModelXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public NuclideDecayModelXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		storeNuclideDecayModel(model.getNuclideDecayModel());
	}

	public void storeNuclideDecayModel(NuclideDecayModel model)
	{
		storeNuclideDecayModel(model, model, true);
	}

	public void storeNuclideDecayModel(NuclideDecayModel model, boolean includeDisabledNuclides)
	{
		storeNuclideDecayModel(model, model, includeDisabledNuclides);
	}

	public void storeNuclideDecayModel(NuclideDecayModel model, List<NuclideDecayPair> pairs, boolean includeDisabledNuclides)
	{
		startTag("nuclide-decay-model");
		for (NuclideDecayPair pair : pairs)
			storeDecayPair(pair, includeDisabledNuclides);
		endTag("nuclide-decay-model");
	}

	public void storeDecayPair(NuclideDecayPair pair, boolean includeDisabledNuclides)
	{
		INuclide parent = pair.getParentNuclide();
		INuclide daughter = pair.getDaughterNuclide();
		// With includeDisabledNuclides false, a pair is kept only if both nuclides are implicitly
		// enabled, so an enabled parent with a disabled daughter is dropped.
		if ((includeDisabledNuclides) || (parent.isImplicitlyEnabled() && daughter.isImplicitlyEnabled()))
		{
			setAttribute("parent", pair.getParentNuclide().getName());
			appendAttribute("daughter", pair.getDaughterNuclide().getName());
			// Double.toString gives Java's standard form: 0.5 becomes "0.5", and 1.0E-4 stays in
			// exponent notation.
			appendAttribute("rate", Double.toString(pair.getRatio()));
			startTag("decay-pair", attr);
			storeDataObject(pair);
			endTag("decay-pair");
		}
	}
}
