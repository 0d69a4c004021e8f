/*
 * A row descriptor for statistics tables that adds only a default row name, read from
 * EcolegoMessages under a fixed key.
 */
package se.belbezo.ecolego.presentation;

import se.belbezo.ecolego.resources.EcolegoMessages;

public class StatisticsRowInfo extends AbstractRowInfo {
	
	public StatisticsRowInfo() {
		this((String)null);
	}
	
	public StatisticsRowInfo(IRowInfo rowInfo) {
		super(rowInfo);
	}
	
	public StatisticsRowInfo(String name) {
		super(name);
	}
	
	public String getDefaultName() {
		return EcolegoMessages.getString("StatisticsRowInfo.DefaultRowName");
	}

}
