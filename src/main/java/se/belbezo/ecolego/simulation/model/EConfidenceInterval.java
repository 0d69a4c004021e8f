/*
 * Confidence-interval choices, each with a display label and a probability level: 0.05 for lower,
 * 0.95 for upper, none for NONE.
 */
package se.belbezo.ecolego.simulation.model;

public enum EConfidenceInterval {
	NONE("None",null),
	PERC5("Lower",0.05),
	PERC95("Upper",0.95);
	
	private String name;
	
	private Double p;
	
	private EConfidenceInterval(String name,Double p) {
		this.name = name;
		this.p = p;
	}

	public static EConfidenceInterval[] getTypes() {
		return new EConfidenceInterval[]{NONE, PERC5, PERC95};
	}
	
	@Override
	public String toString() {
		return this.name;
	}

    public double getP() {
        return p;
    }
}
