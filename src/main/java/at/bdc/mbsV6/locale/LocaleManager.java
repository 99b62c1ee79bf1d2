package at.bdc.mbsV6.locale;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>Title:L10N-Package.</p>
 */

public class LocaleManager  {

    // current locale of the language
    private Locale locale;

    // current ResourceBundle of the configured language
    private ResourceBundle bundle;

    // the Singleton instance
    private static LocaleManager instance = null;

    /**
     * The constructor for the LocaleManager class.
     */
     private LocaleManager( ) {

         // The locale is fixed to German (Austria is not used, de_DE is), so getBundle resolves
         // the Messages_de_DE class below.
         locale = new Locale("de","DE");
         // getBundle throws MissingResourceException if no bundle for this base name can be found.
         bundle = ResourceBundle.getBundle("at.bdc.mbsV6.locale.Messages", locale);
    }

    /**
     * This method returns the instance of this class
     *
     * @return LocaleManager
     */
    public static LocaleManager getInstance( ) {

      // Created lazily on the first call; every later call returns the same instance and locale.
      if (instance == null) {
        instance = new LocaleManager();
      }
      return(instance);
    }
    /**
     * This method returns the actual ResourceBundle of the configured Language
     *
     * @return ResourceBundle
     */
   public ResourceBundle getResourceBundle() {
        return bundle;
    }

    /**
     * This method returns the actual Language of the application
     *
     * @return language
     */
   public String getLanguage() {
        return locale.getLanguage();
    }

    /**
     * This method Tests if the actual Language of the application is German
     *
     * @return German
     */
    public boolean isGerman() {
        boolean german = false;
        // Only the language is compared, so any "de" locale counts as German regardless of
        // country.
        if (locale.getLanguage().equals("de")) {
            german = true;
        }
        return german;
    }

}
