/*
 * Writes timestamped log lines to a text file in the user's home directory through one lazily
 * created shared instance. log filters entries by the MBSModule.DisableLogging system property and
 * by the configured level, while logException always writes. Both go through writeEntry, which
 * opens, writes and closes the file on each call.
 */
package at.bdc.mbsV6.helper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

    public static final int OFF = -1;
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int INFO = 2;
    /**
     * Levels compare numerically: an entry is written when the configured level is at least its
     * level, so DEBUG entries need the level set to DEBUG.
     */
    public static final int DEBUG = 0x80;
    private int level = INFO;
    private static FileLogger instance;
    private DateFormat timestampFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
    private DateFormat dayFormat;
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private String logDirectory;

    private FileLogger() {
        dayFormat = new SimpleDateFormat("dd");
        logDirectory = System.getProperty("user.home") + File.separator;
    }

    public static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void log(String entry, int entryLevel) {
        boolean disableLogging = false;

        String systemSetting = System.getProperty("MBSModule.DisableLogging");

        if (systemSetting != null) {
            // ggf. hier auch noch ein parsen auf boolean-werte präsentieren, derzeit muss true exakt gesetzt werden 
            if (systemSetting.toString().equals("true")) {
                disableLogging = true;
            }
        }

        if (disableLogging == false) {
            // Example: at level INFO (2), ERROR, WARNING and INFO entries pass but DEBUG (128)
            // does not; at OFF (-1) none of these pass.
            if (level >= entryLevel) {
                writeEntry(entry);
            }
        }

    }

    public void logException(Throwable e) {
        writeEntry("Exception:");
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        writeEntry(sw.toString());
    }

    private void writeEntry(String entry) {
        // Dropping the first digit of the two-digit day sends days 7, 17 and 27 to the same file
        // "7.mbs.txt".
        String day = dayFormat.format(new Date()).substring(1);
        String filename = logDirectory + day + ".mbs.txt";
        File logFile = new File(filename);
        String currentDay = dateFormat.format(new Date());
        String logFileDay = dateFormat.format(new Date(logFile.lastModified()));
        PrintWriter out = null;
        try {
            // Appends only if the file was last changed today; otherwise the old content is
            // overwritten, and a missing file (lastModified 0) starts fresh.
            out = new PrintWriter(new FileWriter(logFile, currentDay.equals(logFileDay)));
            out.println(timestampFormat.format(new Date()) + "--" + entry);
            out.flush();
        } catch (IOException e) {
            System.out.println("Error writing Logfile!");
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
