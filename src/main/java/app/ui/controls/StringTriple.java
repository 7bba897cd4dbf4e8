/*
 * Holds a name, a value and a description as public strings, each empty by default.
 */
package app.ui.controls;

public class StringTriple {
	public String value = "";
	public String description = "";
	public String name = "";

	public StringTriple(String name, String value, String description) {
		this.value = value;
		this.description = description;
		this.name = name;
	}
}
