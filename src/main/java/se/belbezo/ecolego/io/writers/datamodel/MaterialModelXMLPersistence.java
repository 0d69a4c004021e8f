/*
 * Writes the model's materials inside material-model, optionally leaving out those not implicitly
 * enabled. DefaultNuclide instances become nuclide elements with half-life, atomic number, mass
 * number and IZA, and every other material gets a plain material element. The one- and
 * two-argument overloads pass the model itself as the material list, and the one-argument form
 * includes disabled materials.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.List;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class MaterialModelXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public MaterialModelXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		storeMaterialModel(model.getMaterialModel());
	}

	public void storeMaterialModel(MaterialModel model)
	{
		storeMaterialModel(model, model, true);
	}

	public void storeMaterialModel(MaterialModel model, boolean includeDisabled)
	{
		storeMaterialModel(model, model, includeDisabled);
	}

	public void storeMaterialModel(MaterialModel model, List<IMaterial> material, boolean includeDisabled)
	{
		startTag("material-model");
		for (IMaterial m : material)
		{
			// With includeDisabled false, a material whose isImplicitlyEnabled() is false is
			// skipped entirely.
			if (m.isImplicitlyEnabled() || includeDisabled)
			{
				// The test is on DefaultNuclide, not INuclide, so any other INuclide
				// implementation is written as a plain material without nuclide data.
				if (m instanceof DefaultNuclide) storeNuclide((DefaultNuclide) m);
				else storeMaterial(m);
			}
		}
		endTag("material-model");
	}

	public void storeNuclide(INuclide nuclide)
	{
		setAttribute("name", nuclide.getName());
		startTag("nuclide", attr);
		storeDataObject(nuclide);
		fullTag("half-life", nuclide.getHalfLife());
		fullTag("z", nuclide.getAtomicNumber());
		fullTag("a", nuclide.getMassNumber());
		fullTag("iza", nuclide.getIZA());
		endTag("nuclide");
	}

	public void storeMaterial(IMaterial material)
	{
		setAttribute("name", material.getName());
		startTag("material", attr);
		storeDataObject(material);
		endTag("material");
	}
}
