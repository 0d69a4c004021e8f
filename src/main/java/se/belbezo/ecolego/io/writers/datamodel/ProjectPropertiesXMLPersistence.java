/*
 * Writes the project properties as a single project-properties element holding their data-object
 * content.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class ProjectPropertiesXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public ProjectPropertiesXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		storeProjectProperties(model.getProjectProperties());
	}

	public void storeProjectProperties(ProjectProperties model)
	{
		// The name attribute is always the literal "model", not a value taken from the properties
		// object.
		setAttribute("name", "model");
		startTag("project-properties", attr);
		storeDataObject(model);
		endTag("project-properties");
	}
}
