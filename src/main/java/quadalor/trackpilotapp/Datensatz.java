/*
 * Pairs a name string with a datum string as public fields.
 */
package quadalor.trackpilotapp;

public class Datensatz {
	public String name;
	public String datum;

	public Datensatz(String name, String datum) {
		super();
		this.name = name;
		this.datum = datum;
	}
}
