/*
 * Names the coefficients and indices that a sensitivity or correlation analysis can report, each
 * constant carrying the label shown to users. Because toString returns that label and not the
 * constant name, valueOf can parse name() back into a constant but not toString().
 */
package se.belbezo.math.common;

/**
 * Sensitivity and correlation measures that an analysis can produce.
 */
public enum ECorrelationCoefficientType {
	NONE("None"),
	PEARSON("Pearson"),
	SPEARMAN("Spearman"),
	PCC("PCC"),
	PRCC("PRCC"),
	SRC("SRC"),
	SRRC("SRRC"),
	RC("RC"),
	FAST_S1("FAST S1"),
	EFAST_S1("eFAST S1"),
	EFAST_ST("eFAST ST"),
	RBD_S1("RBD S1"),
	EASI_S1("EASI S1"),
	XEASI("xEASI"),
	JANSEN_S1("Jansen S1"),
	JANSEN_ST("Jansen ST"),
	SOBOLSAL02_S1("Sobol (Saltelli 2002) S1"),
	SOBOLSAL02_ST("Sobol (Saltelli 2002) ST"),
	SOBOLCUSTOM_S1("Sobol S1"),
	SOBOLCUSTOM_ST("Sobol ST"),
	SOBOLCUSTOM_SI("Sobol Si"),
	MORRIS_MU("Morris mu"),
	MORRIS_MUSTAR("Morris mu*"),
	MORRIS_SIGMA("Morris sigma"),
	LOCAL_SI("Local Si"),
	GARTEN_SI("Garten Si");

	private final String label;

	private ECorrelationCoefficientType(final String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
