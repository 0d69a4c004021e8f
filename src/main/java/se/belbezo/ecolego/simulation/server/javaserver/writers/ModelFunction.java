/*
 * Holds a function's name, its argument count and its text.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

class ModelFunction {
	int noArguments;
	String text;
	String name;
	public ModelFunction( String name, int noArguments, String text ) {
		this.name=name;
		this.noArguments=noArguments;
		this.text=text;
	}
	public int getNoArguments() {
		return noArguments;
	}
	public String getText() {
		return text;
	}
	public String getName() {
		return name;
	}
}
