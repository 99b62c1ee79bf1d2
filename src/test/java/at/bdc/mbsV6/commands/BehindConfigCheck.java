package at.bdc.mbsV6.commands;

import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.XmlSecProvider;
import at.bdc.mbsV6.helper.XmlSignatureUtils;
import at.bdc.mbsV6.locale.LocaleManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.objenesis.ObjenesisStd;

/**
 * Test helper that begins behind the config check: it makes the XMLDSIGConfig and the commands
 * holding it without running their constructors, and fills their fields with what the constructors
 * would have read from a test config jar. Nothing here passes the check itself.
 */
public class BehindConfigCheck {

    private static final ObjenesisStd OBJENESIS = new ObjenesisStd();

    /** Writes a config jar with the given entries (name, text, name, text ...). */
    public static File writeConfigJar(File file, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** The config of the method and signature type ("MAC" or "Qual") read from the jar. */
    public static XMLDSIGConfig config(File jar, String method, String signatureType) throws Exception {
        XmlSecProvider.getInstance();
        XMLDSIGConfig config = OBJENESIS.newInstance(XMLDSIGConfig.class);
        JarFile jarFile = new JarFile(jar);
        Properties properties = new Properties();
        try (InputStream in = jarFile.getInputStream(jarFile.getEntry(method + "/properties" + signatureType + ".txt"))) {
            properties.load(in);
        }
        set(config, "log", FileLogger.getInstance());
        set(config, "XMLDSIGMethod", method);
        set(config, "isQualifiedSignature", signatureType.equals("Qual"));
        set(config, "jarFile", jarFile);
        set(config, "NamespaceDecls", properties.getProperty("NamespaceDecls"));
        set(config, "Position", properties.getProperty("Position"));
        Constructor<?> transform = Class.forName(XMLDSIGConfig.class.getName() + "$TransformFile")
                .getDeclaredConstructor(XMLDSIGConfig.class, String.class, String.class);
        transform.setAccessible(true);
        ArrayList<Object> transforms = new ArrayList<Object>();
        for (int i = 1; properties.getProperty("Transform_" + i) != null; i++) {
            String type = properties.getProperty("Transform_" + i + "_Type");
            transforms.add(transform.newInstance(config, type, properties.getProperty("Transform_" + i)));
            if (type.equals("XSLT")) {
                set(config, "availableXSLT", true);
            }
        }
        set(config, "aTransforms", transforms);
        return config;
    }

    /** The MAC command for the method, document and key, as its constructor would make it. */
    public static GenerateSignatureMAC mac(File jar, String method, String xml, String key) throws Exception {
        GenerateSignatureMAC command = OBJENESIS.newInstance(GenerateSignatureMAC.class);
        set(command, "log", FileLogger.getInstance());
        set(command, "signatureMethod", method);
        set(command, "macKey", key);
        set(command, "xmlDsigConfig", config(jar, method, "MAC"));
        set(command, "xmlDoc", xml);
        set(command, "document", XmlSignatureUtils.parseXml(xml));
        return command;
    }

    /** The qualified signature command for the method and document, as its constructor would make it. */
    public static QualifiedSignatureGenerator qualified(File jar, String method, String xml) throws Exception {
        QualifiedSignatureGenerator command = OBJENESIS.newInstance(QualifiedSignatureGenerator.class);
        set(command, "logger", FileLogger.getInstance());
        set(command, "bundle", LocaleManager.getInstance().getResourceBundle());
        set(command, "xmldsigMethod", method);
        set(command, "config", config(jar, method, "Qual"));
        set(command, "xmlText", xml);
        set(command, "xmlDocument", XmlSignatureUtils.parseXml(xml));
        return command;
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
