/*
 * Fills a SensitivityAnalysisSettings object from the analysis-settings section. Start tags build
 * the grouping: groups installs a new group model, group records the current group id, and member
 * adds a parameter reference under that id. End tags read element text: the method name, each
 * known method parameter converted to its declared type, and selected parameters. References are
 * resolved through the data model's finder.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import org.xml.sax.Attributes;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.GroupModel;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class AnalysisSettingsXMLHandler extends BasicXMLHandler<DataModel>
{
	/**
	 * Becomes null when analysis-settings closes, after which end tags in this handler change
	 * nothing.
	 */
	private SensitivityAnalysisSettings settings;
	/**
	 * Id from the most recent group start tag; each member is filed under it.
	 */
	private String currentGroup;
	private DataObjectFinder finder;
	
	@Override
	public void init(DataModel dataModel)
	{
		// By default the target is the settings object already held by the data model.
		init(dataModel, dataModel.getSensitivityAnalysisSettings());
	}

	/**
	 * Lets a caller fill a separate settings object while still resolving parameter ids through
	 * dataModel's finder.
	 */
	public void init(DataModel dataModel, SensitivityAnalysisSettings settings)
	{
		this.settings = settings;
		finder = dataModel.getFinder();
		super.init(dataModel);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
	{
		if(qName.equals("analysis-settings"))
		{
			// Root element: nothing to read at start
		}
		else
		if(qName.equals("groups") && settings != null)
		{
			// A new group model replaces any existing one, so groups from earlier data are not
			// merged in.
			settings.setGroupModel(new GroupModel<InventoryReference>());
		}
		else
		if(qName.equals("group"))
		{
			currentGroup = attrs.getValue("id");
		}
		else
		if(qName.equals("member") && settings != null)
		{
			String parId = attrs.getValue("id");
			settings.getGroupModel().addElement(currentGroup, finder.getInventoryReference(parId));
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName)
	{
		try
		{
			if(settings != null)
			{
				if(qName.equals("analysis-method"))
				{
					String methodName = getLastChars();
					settings.putSetting("method", AnalysisMethodInfo.getAnalysisMethodInfo(methodName));
				}
				else
				if(AnalysisMethodParameterInfo.getByKey(qName) != null)
				{
					// The element name is the parameter key. The text is converted to that
					// parameter's declared type before it is stored under the key.
					AnalysisMethodParameterInfo<?> info = AnalysisMethodParameterInfo.getByKey(qName);
					settings.putSetting(info.getKey(), valueOf(info.getParameterType(), getLastChars()));
				}
				else
				if(qName.equals("analysis-settings"))
				{
					settings = null;
				}
				else
				if(qName.equals("selected-parameter"))
				{
					String id = getLastChars();
					InventoryReference ref = finder.getInventoryReference(id);
					settings.setSelectedParameter(true, ref);
				}
			}
		}
		catch(Exception sme)
		{
			// A failure is logged and parsing continues, so one bad value loses only that setting.
			Resources.log("Failed to read", sme);
			sme.printStackTrace();
		}
		// Cleared after every end tag so one element's text does not run into the next.
		clearLastChars();
	}
}
