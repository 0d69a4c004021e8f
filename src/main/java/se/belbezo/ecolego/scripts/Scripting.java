/*
 * Declares an empty public class with no fields or methods.
 */
package se.belbezo.ecolego.scripts;

public class Scripting {
}
