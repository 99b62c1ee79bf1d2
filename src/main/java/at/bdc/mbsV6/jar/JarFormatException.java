/*
 * Checked exception that carries only the message given to its constructor.
 */
package at.bdc.mbsV6.jar;

public class JarFormatException extends Exception {

	public JarFormatException(String message) {
		super(message);
	}
}
