import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.exceptions.MBSException;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What a caller of the signing module writes:
 *   version                          prints the module version
 *   mac <method> <xml-file> <key>    prints the MAC-signed document
 *   qual <method> <xml-file>         prints the document signed with the signature card
 *   changepin                        changes the PIN of the signature card
 */
public class SignExample {

    public static void main(String[] args) throws Exception {
        try {
            if (args.length == 1 && args[0].equals("version")) {
                System.out.println(MBSEngine.getModuleVersion());
            } else if (args.length == 4 && args[0].equals("mac")) {
                String xml = Files.readString(Path.of(args[2]));
                System.out.println(MBSEngine.generateSignatureMAC(args[1], xml, args[3]));
            } else if (args.length == 3 && args[0].equals("qual")) {
                String xml = Files.readString(Path.of(args[2]));
                System.out.println(MBSEngine.generateSignatureQual(args[1], xml));
            } else if (args.length == 1 && args[0].equals("changepin")) {
                MBSEngine.changePIN();
            } else {
                System.out.println("usage: version | mac <method> <xml-file> <key> | qual <method> <xml-file> | changepin");
            }
            // the dialogs leave AWT running
            System.exit(0);
        } catch (MBSException e) {
            System.out.println("MBSException " + e.getErrorCode() + ": " + e.getMessage());
            System.exit(1);
        }
    }
}
