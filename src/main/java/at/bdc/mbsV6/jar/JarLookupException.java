/*
 * Checked exception that carries only the message given to its constructor.
 */
package at.bdc.mbsV6.jar;

public class JarLookupException extends Exception {

	public JarLookupException(String message) {
		super(message);
	}
}
