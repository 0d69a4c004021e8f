/*
 * Data processing choices (none, rank, natural logarithm); toString gives each one's display
 * label.
 */
package se.belbezo.ecolego.simulation.model;

public enum ECorrelationDataProcess {
	NONE("None"),
	RANK("Rank"),
	LOG("Natural logarithm")
	;
	
	private String name;
	
	private ECorrelationDataProcess(String name) {
		this.name = name; 
	}
	
	public String toString() {
		return this.name;
	}
	
	public static ECorrelationDataProcess[] getTypes() {
		return new ECorrelationDataProcess[]{NONE,RANK,LOG};
	}
}
