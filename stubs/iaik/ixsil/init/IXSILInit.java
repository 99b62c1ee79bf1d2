// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.init;

import java.io.PrintStream;
import java.util.Properties;

/** Keeps the library's init, algorithm and key manager properties and its debug log settings. */
public class IXSILInit {

    private static Properties initProperties = new Properties();
    private static Properties algorithmProperties = new Properties();
    private static Properties keyManagerProperties = new Properties();
    private static boolean printDebugLog;
    private static PrintStream debugLogPrintStream = System.out;

    public static synchronized void init(Properties init, Properties algorithms, Properties keyManager) {
        initProperties = (Properties) init.clone();
        algorithmProperties = (Properties) algorithms.clone();
        keyManagerProperties = (Properties) keyManager.clone();
    }

    public static String getInitProperty(String name) {
        return initProperties.getProperty(name);
    }

    public static String getAlgorithmProperty(String name) {
        return algorithmProperties.getProperty(name);
    }

    public static void setAlgorithmProperty(String name, String value) {
        algorithmProperties.setProperty(name, value);
    }

    public static boolean getPrintDebugLog() {
        return printDebugLog;
    }

    public static void setPrintDebugLog(boolean print) {
        printDebugLog = print;
    }

    public static PrintStream getDebugLogPrintStream() {
        return debugLogPrintStream;
    }

    public static void setDebugLogPrintStream(PrintStream stream) {
        debugLogPrintStream = stream;
    }
}
