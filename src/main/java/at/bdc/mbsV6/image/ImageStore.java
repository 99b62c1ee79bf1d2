package at.bdc.mbsV6.image;

import java.util.Hashtable;

/**
 * Holds the images of the module as Base64 text, as ImageFileConverter writes it into its
 * "&lt;name&gt;s" file.
 */
public class ImageStore {

    private static final Hashtable<String, String> images = new Hashtable<String, String>();

    static {
        // blank placeholder of the cancel button
        images.put("cancel", "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAEklEQVR4XmNgGAWjYBSMAggAAAQQAAFmwWQLAAAAAElFTkSuQmCC");
    }

    /**
     * Liefert das Bild mit dem übergebenen Namen Base64-kodiert
     * @param imageName Bildname
     * @return Base64-Text des Bildes, oder null wenn es nicht vorhanden ist
     */
    public String getLocalizedImage(String imageName) {
        return images.get(imageName);
    }
}
