/*
 * Holds the German (de_DE) texts of the application as key/value pairs; the getBundle lookup in
 * LocaleManager for at.bdc.mbsV6.locale.Messages with locale de_DE finds this class by its name.
 * ListResourceBundle calls getContents to fill its lookup table, and callers then read a text with
 * getString(key), which throws MissingResourceException for an unknown key. Keys are grouped by a
 * prefix naming a dialog or area, followed by a step number. Several values are sentence fragments
 * with leading or trailing spaces, written to be joined around a number.
 */
package at.bdc.mbsV6.locale;

import java.util.ListResourceBundle;

/**
 * The class name must stay the base name plus _de_DE, because getBundle builds the class name by
 * appending the locale suffix to at.bdc.mbsV6.locale.Messages; renamed or moved, this class would
 * no longer be found for de_DE. getBundle also creates the class reflectively, so it needs to stay
 * public with its implicit public no-argument constructor.
 */
public class Messages_de_DE extends ListResourceBundle {

    /**
     * ListResourceBundle calls this to build its key table, so each entry must be a two-element
     * array holding a String key and its value.
     */
    public Object[][] getContents() {
        // Returns the field itself, which is already filled: instance field initialisers run
        // during construction, before any method can be called, so declaring contents below this
        // method is fine.
        return contents;
    }
    /**
     * Umlauts are written as Unicode escapes, so the texts come out right whatever encoding the
     * source is compiled with. Card_10 starts with <html> and breaks lines with <BR>, so it only
     * looks as intended in a component that renders HTML, while ChangePIN_50 uses a plain newline
     * character. A worked join: ChangePIN_60 + 2 + ChangePIN_70 gives "Die alte PIN ist nicht
     * korrekt. Sie haben noch 2 Versuche.", and JDlgNewPin_90 + 4 + JDlgNewPin_100 + 8 +
     * JDlgNewPin_110 gives "Das Passwort muss zwischen 4 und 8 Stellen haben."
     */
    private Object[][] contents =
        { {"JDlgNewPin_10", new String("Passwort setzen")},
        {"JDlgNewPin_20", new String("Passwort:")},
        {"JDlgNewPin_30", new String("Wiederholen:")},
        {"JDlgNewPin_40", new String("OK")},
        {"JDlgNewPin_50", new String("Abbrechen")},
        {"JDlgNewPin_60",
         new String("Die Eingaben sind nicht identisch. Bitte wiederholen Sie " +
                    "die Eingabe.")},
        {"JDlgNewPin_70", new String("Das Passwort muss ")},
        {"JDlgNewPin_80", new String("-stellig sein.")},
        {"JDlgNewPin_90", new String("Das Passwort muss zwischen ")}, 
        {"JDlgNewPin_100", new String(" und ")},        
        {"JDlgNewPin_110", new String(" Stellen haben.")},
         
        {"JDlgNewPin_120",
         new String(" Bitte wiederholen Sie die Eingabe.")},
        
        // MsgBox ------------------------------------------------------------------    
        {"MsgBox_10", new String("Information")},
        {"MsgBox_20", new String("Fehler")},
        
        // Viewer ------------------------------------------------------------------    
        {"Viewer_10", new String("S")},
        {"Viewer_20", new String("Schliessen")},
        {"Viewer_60", new String("i")},
        {"Viewer_70", new String("Signieren")},
        {"Viewer_190", new String(" (Hinweis: Es wird eine qualifizierte Signatur erstellt. 6-stellige Signatur-PIN erforderlich)")},
        
        // Card ------------------------------------------------------------------    
        {"Card_10",
         new String("<html>" +
                    "Bitte stecken Sie Ihre Signatur-Karte in den " +
                    "Kartenleser und <BR>klicken Sie danach auf OK.<BR><BR>" +
                    "Wenn Sie pr\u00fcfen m\u00f6chen welcher Kartenleser aktuell " +
                    "eingestellt ist, <BR>klicken Sie bitte auf den Button " +
                    "'Kartenleser einstellen'.</html>")},
        {"Card_20", new String("Karten - Status")},
        {"Card_50", new String("   Bitte Signatur-PIN am Pinpad des Kartenlesers eingeben.   ")},
        {"Card_55", new String("Signatur-PIN")},
        
        // JDialogCardEntry  ------------------------------------------------------------------               
        {"JDlgCardEntry_10", new String("Karten - Status")},
        {"JDlgCardEntry_20", new String("Abbrechen")},
        {"JDlgCardEntry_30", new String("Kartenleser einstellen")},
        
        // JDialogPinEntry  ------------------------------------------------------------------               
        {"JDlgPinEntry_10", new String("PIN Eingabe")},
        {"JDlgPinEntry_20", new String("OK")},
        {"JDlgPinEntry_30", new String("Abbrechen")},
        
        // Signature  ------------------------------------------------------------------               
        {"Signature_10",
         new String("Es konnte kein geeignetes Terminal gefunden werden.")},
        {"Signature_20",
         new String("Es wurde keine geeignete Signaturkarte gefunden.")},
        {"Signature_30",
         new String("Der Vorgang wurde durch den Benutzer abgebrochen.")},
        {"Signature_40",
         new String("Die Operation wird von der eingesteckten Karte nicht " +
                    "unterst\u00fctzt.")},
        {"Signature_50",
         new String("Die Karte enth\u00e4lt kein Signaturzertifikat. M\u00f6glicherweise wurde " +
                    "die Signaturfunktion noch nicht aktiviert.")},
        {"Signature_60",
         new String("Beim Zugriff auf die Karte ist ein unerwarteter Fehler " +
                    "aufgetreten. Das Kartenzertifikat konnte nicht geladen " +
                    "werden. Die Verarbeitung wurde abgebrochen.")},
        {"Signature_70",
         new String("Die PIN muss innerhalb einer gewissen Zeitspanne " +
                    "eingegeben werden.")},
        {"Signature_80", new String("Die PIN ist gesperrt.")},
        {"Signature_90",
         new String("Die PIN wurde gesperrt, da sie erneut falsch " +
                    "eingegeben wurde.")},
        {"Signature_100", new String("Die PIN ist ung\u00fcltig. Sie haben noch ")},
        {"Signature_110", new String(" Versuche.")},
        {"Signature_120", new String("Die eingegebene PIN ist ung\u00fcltig.")},
        {"Signature_130", new String("Der Vorgang wurde abgebrochen.")},
        {"Signature_140", new String("Sie m\u00fcssen die Signatur-PIN eingeben, um den Signaturvorgang zu starten.")},
        {"Signature_150", new String("Die Signatur-PIN ist noch nicht aktiviert. " +
                                     "Bitte aktivieren Sie diese mithilfe der " +
                                     "Karten-Tools.")},
        {"Signature_160", new String("Bitte geben Sie die 6-stellige Signatur-PIN "+
                                     "ein. Die Verarbeitung wurde abgebrochen.")},
        
        // MBS  ------------------------------------------------------------------               
        {"MBS_10",
         new String("Bei der Signatur-Erstellung ist ein Fehler aufgetreten. " +
                    "Die Verarbeitung wurde abgebrochen.")},
         
        // SplashScreen         
        {"SplashScreen_10", new String("Bereit zum Signieren")},
        {"SplashScreen_20", new String("Bitte warten...")},                
        {"SplashScreen_30", new String("signieren")},
        {"SplashScreen_40", new String("anzeigen ")},                
        {"SplashScreen_50", new String("beenden ")},        
        {"SplashScreen_60", new String("Bitte Signatur-PIN eingeben")},      
        
        // Allgemein------------------------------------------------------              
        {"ChangePIN_10", new String("Die PIN wurde erfolgreich ge\u00e4ndert.")},        
        {"ChangePIN_20", new String("Die eingegebenen PINs sind nicht identisch. " +
                                    "Die PIN kann nicht ge\u00e4ndert werden.")},     
        {"ChangePIN_30", new String("Die PIN ist gesperrt und kann nicht " +
                                    "ge\u00e4ndert werden.")},     
        {"ChangePIN_40", new String("Die PINs m\u00fcssen innerhalb einer gewissen Zeitspanne " +
                                    "eingegeben werden.")},     
        {"ChangePIN_50", new String("Die alte PIN ist nicht korrekt. Die PIN wurde gesperrt " +
                                    "und kann nur \u00fcber \n" +
                                    "die entsprechende PUK entsperrt werden.")},
        {"ChangePIN_60", new String("Die alte PIN ist nicht korrekt. Sie haben noch ")},          
        {"ChangePIN_70", new String(" Versuche.")},         
        {"ChangePIN_80", new String("Die eingegebene PIN ist ung\u00fcltig.")},                
        {"ChangePIN_90", new String("Der Vorgang wurde durch den Benutzer abgebrochen.")},                         
        {"ChangePIN_100", new String("Es ist ein nicht erwarteter Fehler aufgetreten.")},      
        
    };
}
