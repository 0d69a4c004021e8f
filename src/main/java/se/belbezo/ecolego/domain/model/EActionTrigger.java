/*
 * Defines eight action trigger points, each labelled with readable text that toString returns in
 * place of the constant's own name.
 */
package se.belbezo.ecolego.domain.model;

public enum EActionTrigger {
    BEFORE_SIMULATION("Before simulation"),
    BEFORE_SCENARIO("Before scenario"),
    BEFORE_PARAMETERS("Before parameters are inserted"),
    BEFORE_PRE_PROCESSING("Before pre-processing"),
    BEFORE_ODE_SOLVING("Before ODE solving"),
    BEFORE_POST_PROCESSING("Before post-processing"),
    AFTER_SCENARIO("After scenario"),
    AFTER_SIMULATION("After simulation");

    /**
     * Label returned by toString; it is package-private, so code in the same package can read it
     * directly.
     */
    String name;

    EActionTrigger(String name) {
	this.name = name;
    }

    @Override
    public String toString() {
	return name;
    }
}
