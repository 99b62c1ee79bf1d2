/*
 * Holds two strings fixed at construction; secondLength throws NullPointerException when the
 * second string is null.
 */
package at.bdc.mbsV6.css;

public class StringPair {

	private String first = null;
	private String second = null;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}

	public int secondLength() {
		return second.length();
	}
}
