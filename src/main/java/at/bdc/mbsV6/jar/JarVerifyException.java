package at.bdc.mbsV6.jar;

/**Exception wird geworfen wenn ein Fehler bei der Signaturpruefung von einem Jar-File auftritt,
 *z.B. wenn Signaturalgorithmen unbekannt sind.
 *
 */

@SuppressWarnings("serial")
public class JarVerifyException extends Exception {

  /** Constructs an <code>JarVerifyException</code> with the specified detail message
   *  @param s detail message
   */
    public JarVerifyException(String s) {
    super(s);
  }

}
