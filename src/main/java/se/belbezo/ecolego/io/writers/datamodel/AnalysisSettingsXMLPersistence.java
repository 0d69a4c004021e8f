/*
 * Writes a data model's sensitivity-analysis settings as XML through the inherited tag writer,
 * built on the parent persistence given to the constructor. store wraps the output in an
 * analysis-settings element and hands the settings to storeAnalysisSettings. That method writes
 * the method key if one is set, then the selected parameter references if there are any, then one
 * element per known analysis-method parameter, and finally the group mapping. writeSetting picks
 * the element form from each parameter's declared type.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.Collection;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.GroupModel;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.ESamplingType;

public class AnalysisSettingsXMLPersistence extends BasicXMLPersistence<DataModel> {

	public AnalysisSettingsXMLPersistence(BasicXMLPersistence<DataModel> parent) {
		super(parent);
	}


	public void store(DataModel analysisModel){
		startTag("analysis-settings");
		storeAnalysisSettings(analysisModel.getSensitivityAnalysisSettings());
		endTag("analysis-settings");	
	}


	/**
	 * The element order is fixed: method, selected parameters, per-parameter settings, groups. A
	 * null method or an empty selection writes nothing for that part, but the settings loop and
	 * the groups element are always written.
	 */
	public void storeAnalysisSettings(SensitivityAnalysisSettings settings){
		
		AnalysisMethodInfo method = settings.getMethod();
		if(method!=null){
			fullTag("analysis-method", method.getKey());
		}
		
		Collection<InventoryReference> refs = settings.getSelectedParameters();
		if(!CollectionUtil.isEmpty(refs)) {
			startTag("analysis-parameters");
			for(InventoryReference ref: refs){
				fullTag("selected-parameter", ref.toString());
			}
			endTag("analysis-parameters");
		}
		
		// Writes one element for every entry returned by getAll, in that order, whatever method is
		// chosen.
		for(AnalysisMethodParameterInfo<?> info : AnalysisMethodParameterInfo.getAll()){
			writeSetting(info,settings.getSetting(info));
		}
		
		writeGroupMapping(settings.getGroupModel());
	}

	/**
	 * Double, Integer and Boolean values become plain element text, a String goes into CDATA, and
	 * an ESamplingType writes its enum constant name. A parameter of any other type writes
	 * nothing.
	 */
	private void writeSetting(AnalysisMethodParameterInfo<?> info, Object setting) {
		if(info.getParameterType() == Double.class){
			fullTag(info.getKey(),setting);
		}else if(info.getParameterType() == Integer.class){
			fullTag(info.getKey(),setting);
		}else if(info.getParameterType() == String.class){
			fullCDATATag(info.getKey(),(String)setting);
		}else if(info.getParameterType() == Boolean.class){
			fullTag(info.getKey(),setting);
		}else if(info.getParameterType() == ESamplingType.class){
			fullTag(info.getKey(),((Enum<?>)setting).name());
		}
	}

	private void writeGroupMapping(GroupModel<InventoryReference> groupModel) {
		startTag("groups");
		for(String gName : groupModel.getGroups()){
			setAttribute("id", gName);
			startTag("group",attr);
			for(InventoryReference mem : groupModel.getMembers(gName)){
				// The member id is the inventory id with the text of its indices appended, as
				// formatted by InventoryReference.toString.
				setAttribute("id", mem.getInventory().getId()+InventoryReference.toString(mem.getIndices()));
				fullTag("member",attr);
			}
			endTag("group");
		}
		endTag("groups");
	}

}
