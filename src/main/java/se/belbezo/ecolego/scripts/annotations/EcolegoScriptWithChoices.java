/*
 * A runtime-retained annotation whose one element, coices, holds an array of strings.
 */
package se.belbezo.ecolego.scripts.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EcolegoScriptWithChoices {
	String[] coices();
}
