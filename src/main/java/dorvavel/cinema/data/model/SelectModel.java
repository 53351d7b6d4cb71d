/*
 * Holds one pick-list choice: the text shown and up to two values it stands for.
 */
package dorvavel.cinema.data.model;

/**
 * One choice of a pick list: the text shown and the value(s) it stands for.
 */
public class SelectModel {

	private String name, value, value2;

	public SelectModel(String name, String value) {
		// With two arguments, value2 is the empty string rather than null, so getValue2 returns a
		// String for such choices.
		this(name, value, "");
	}

	public SelectModel(String name, String value, String value2) {
		this.name = name;
		this.value = value;
		this.value2 = value2;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getValue2() {
		return value2;
	}
}
