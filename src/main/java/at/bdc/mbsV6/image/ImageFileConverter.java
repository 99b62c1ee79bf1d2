package at.bdc.mbsV6.image;

import at.bdc.mbsV6.helper.Base64;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

public class ImageFileConverter {
    
    /** Creates a new instance of ImageFileConverter */
    public ImageFileConverter() {
    }
    
    public static void main(String[] args) {
        if (args.length == 2) {
            exportBytes(args[0], args[1]);
            if (convertImage(args[0], args[1]))
                System.out.println("Done.");
        } else {
            System.out.println("Bitte alle 2 Parameter angeben: \n1. image-file name \n2. new image file name");
        }
    }
  
    
    /**
     * Kovertiert eine byte Array in ein Bild
     * @param imageData byte Array
     * @return Image-Objekt
     */
    public static Image toImage(byte[] imageData) {
        return Toolkit.getDefaultToolkit().createImage(imageData);
    }
    
    
    /**
     * Läd das Bild mit dem übergebenen Namen aus dem ImageStore
     * @param imageName Bildname
     * @return Liefert das Bild im Erfolgsfall, sonst null
     */
    public static Image loadImage(String imageName) {
        Image image = null;
        try {
            ImageStore store = new ImageStore();
            String localizedImage = store.getLocalizedImage(imageName);            
            if (localizedImage == null) {
                System.out.println("Bild ist nicht vorhanden!");
                System.out.println(imageName);
                return null;
            }
            byte[] imgData = Base64.decode(localizedImage);
            image = toImage(imgData);
        } catch (Exception e) {
            //error-handling
            System.out.println("Fehler: " + e.getMessage());
        }
        return image;
    }
    
    
    /**
     * Läd das übergebene Bild und exportiert es Base64-kodiert. Es werden 2 Files erzeugt:
     * newImageName64 -> Base64-Text des Bildes als Byte-Liste
     * newImageNames -> Base64-Text des Bildes zum Einfügen in den ImageStore
     * @param imageName Name der Bilddatei
     * @param newImageName Basisname der erzeugten Files
     * @return TRUE im Erfolgsfall, sonst FALSE
     */
    public static boolean convertImage(String imageName, String newImageName) {        
        boolean blnResult = true;
        byte[] imgData = null;
        FileInputStream fileInStream = null;
        File readFile = null;
        
        try {
            readFile = new File(imageName);
            imgData = new byte[(int) readFile.length()];                
            fileInStream = new FileInputStream(imageName);
            fileInStream.read(imgData);
            fileInStream.close();                        
            
            
            String stImage = new String(Base64.encode(imgData));
            
            writeBytes(newImageName + "64", stImage.getBytes());
            writeText(newImageName + "s", stImage);
        } catch (Exception e) {
            blnResult = false;
            System.out.println("Fehler: " + e.getMessage());
        }
        
        return blnResult;
    }
    
    
    /**
     * Läd das übergebene Bild und exportiert das Bild im Byte-Format in ein
     * File mit der Endung "b".
     * @param imageName Name der Bilddatei
     * @param newImageName Basisname des erzeugten Files
     */
    public static void exportBytes(String imageName, String newImageName) {
        byte[] imgData = null;
        FileInputStream fileInStream = null;
        File readFile = null;
        
        try {
            readFile = new File(imageName);
            imgData = new byte[(int) readFile.length()];                
            fileInStream = new FileInputStream(imageName);
            fileInStream.read(imgData);
            fileInStream.close();                        
            writeBytes(newImageName + "b", imgData);
        } catch (Exception e) {
            System.out.println("Fehler: " + e.getMessage());
        }
        
    }
    
    
    /**
     * Bytes ins File schreiben Beispiel: 1, 0, 1...
     * @param fileName Zieldatei
     * @param bytebuffer zu schreibende Bytes
     * @throws java.lang.Exception
     */
    public static void writeBytes(String fileName, byte[] bytebuffer) throws Exception {
        FileWriter writer = new FileWriter(fileName, false);
        int index;
        
        for (index=0; index < bytebuffer.length; index++) {
            writer.write(Byte.toString(bytebuffer[index]));
            writer.write(", ");
        }        
        
        //close FileWriter
        writer.close();        
    }

    
    /**
     * Schreibt einen Text in das File
     * @param fileName Zieldatei
     * @param text zu schreibender Text
     * @throws java.lang.Exception
     */    
    public static void writeText(String fileName, String text) throws Exception {
        FileWriter writer = new FileWriter(fileName, false);
        writer.write(text);
        //close FileWriter
        writer.close();        
    }

}
