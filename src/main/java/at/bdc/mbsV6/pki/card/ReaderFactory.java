/*
 * Before the native reader methods can work, the static initializer finds the reader library
 * relative to where this class was loaded from and computes its SHA-1 digest. It loads the library
 * only when the Base64 form of that digest matches the SHA1-Digest attribute stored for the
 * library in the manifest. The static native methods then hand out and release Reader instances,
 * change the PIN and rescan readers. The private constructor leaves only these static methods as
 * the way in.
 */
package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.Base64;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.UrlDecoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.FileLocator;

/**
 * <p>Factory to create a card reader (either standard or secure) instance.</p>
 * 
 * <p>Loads the CSP DLL after checking its SHA1 digest against the manifest.</p>
 *
 */
public class ReaderFactory 
{
	/**
	 * Runs once, when the class is first used, such as by Card's first getReader call.
	 */
	static
	{
		FileLogger logger = FileLogger.getInstance();
		
		try
		{
			logger.log("class ReaderFactory: constructor", FileLogger.INFO);
			Class clazz = ReaderFactory.class;
			String name = clazz.getSimpleName();
			name += ".class";
			URL url = clazz.getResource(name);
			String sClassPath = url.toString();
			logger.log("class ReaderFactory: sClassPath:"+sClassPath, FileLogger.INFO);
			
			boolean bEclipse = false;
			// In a bundle, the class URL is rebuilt to point at the bundle's lib folder and
			// resolved to a file URL, which then stands in for the class path.
			int i = sClassPath.indexOf("bundleresource:");
			if( i >= 0 )
			{
				bEclipse = true;
				logger.log("class ReaderFactory: file:"+url.getFile()+", host:"+url.getHost()+", path:"+url.getPath()+", Protocol:"+url.getProtocol(), FileLogger.INFO);
				String s = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + "/lib";
				url = new URL(s);
				// FileLocator resolves the file path of the bundle resource
				sClassPath = FileLocator.toFileURL(url).toString();
				logger.log("class ReaderFactory: constructor: path:" + sClassPath, FileLogger.INFO);
			}
			
			String sName = clazz.getName();
			sName = sName.replace( '.', '/' );
			sName = "/" + sName;
			logger.log("class ReaderFactory: sName:"+sName, FileLogger.INFO);
		
			String sPath = sClassPath;
			// Cuts off the package path, so a path like
			// ".../classes/at/bdc/mbsV6/pki/card/ReaderFactory.class" becomes ".../classes".
			i = sPath.indexOf( sName );
			if( i >= 0 )
			{
				sPath = sPath.substring(0, i);
			}
			logger.log("class ReaderFactory: sPath:"+sPath, FileLogger.INFO);
			
			// beginn "file:" abschneiden
			int j = sPath.indexOf("file:/");
			// Drops everything up to and including "file:" but keeps the slash, so
			// "jar:file:/C:/app/x.jar!" becomes "/C:/app/x.jar!".
			if( j >= 0 )
				sPath = sPath.substring("file:".length()+j);
			logger.log("class ReaderFactory: sPath:"+sPath, FileLogger.INFO);

			j = sPath.indexOf(".jar!" );
			// For a jar, the folder holding the jar is used, so "/C:/app/x.jar!" becomes
			// "/C:/app".
			if( j >= 0 )
			{
				// jar-name abschneiden
				sPath = sPath.substring(0, sPath.lastIndexOf('/') );
			}
			logger.log("class ReaderFactory: sPath:"+sPath, FileLogger.INFO);
			
			// mbscsp20.dll
			String dll = sPath + "/cardlib/mbscsp20.dll";
			logger.log("class ReaderFactory: dll:"+dll, FileLogger.INFO);
			
			// fuer Eclipse nicht decoden
			if( !bEclipse )
			{
				// Turns URL escapes such as %20 back into characters so the file can be opened.
				// The bundle path skips this step.
				dll = new UrlDecoder().decodeWithCharset(dll, "UTF-8");
			}
			logger.log("class ReaderFactory: dll: url-decoded:"+dll, FileLogger.INFO);
			
			FileInputStream fis = null;
			MessageDigest md;
			URL manUrl = null;
			Manifest man;
			fis = new FileInputStream(dll);
		    md = MessageDigest.getInstance("SHA");
		    md.reset();
		    DigestInputStream dis = new DigestInputStream(fis, md);
		    byte[] buffer = new byte[8192];
		    // read the whole file to compute its digest
		    while (dis.read(buffer, 0, buffer.length) != -1) ;
		    dis.close();
		    byte[] digest = md.digest();
			
			if( sClassPath.startsWith("jar"))
			{
				logger.log("class ReaderFactory: jar-file", FileLogger.INFO);
		        // Keeps the jar URL up to and including "!" and adds the manifest entry path.
		        String sUrl = sClassPath.substring(0, sClassPath.lastIndexOf("!")+1 ) + "/META-INF/MANIFEST.MF";
		        manUrl = new URL(sUrl);
			}
			else
			{
				logger.log("class ReaderFactory: not jar-file", FileLogger.INFO);
				// MANIFEST.MF
				if( url.toString().indexOf("bundleresource:") >= 0 )
				{
					logger.log("class ReaderFactory: bundleresource:", FileLogger.INFO);
					String s = url.getProtocol() + "://" + url.getHost() + ":" + 
						       url.getPort() + "/META-INF/MANIFEST.MF";
					// FileLocator resolves the file path of the bundle resource
					manUrl = FileLocator.toFileURL( new URL(s)	);
					logger.log("class ReaderFactory: manifest-url after FileLocator:"+manUrl.toString(), FileLogger.INFO);
				
				}           
			}
		
			// manUrl is still null when the path is neither a jar nor a bundle resource. The
			// resulting exception is caught below, so the library is not loaded.
			InputStream manStream = manUrl.openStream();
			man = new Manifest( manStream );
			manStream.close();
			Attributes attr = man.getAttributes("mbscsp20.dll");
			logger.log("class ReaderFactory: after getAttributes", FileLogger.INFO);
			// If the attribute or its value is missing, the library is silently not loaded.
			if( attr != null )
			{
				logger.log("class ReaderFactory: found attribute", FileLogger.INFO);
				String manifestDigest = attr.getValue("SHA1-Digest");
				if( manifestDigest != null )
				{
					logger.log("class ReaderFactory: found value", FileLogger.INFO);
					String dllDigest =  new String(Base64.encode(digest));
					// Compares only as many characters as the manifest value has. regionMatches
					// returns false if the computed digest is shorter.
					if( manifestDigest.regionMatches(0, dllDigest, 0, manifestDigest.length()))
					{
						logger.log("class ReaderFactory: values match", FileLogger.INFO);
						System.load(dll);
						logger.log("class ReaderFactory: after load", FileLogger.INFO);
					}
					else
					{
						logger.log("class ReaderFactory: mbscsp20.dll does not match expected dll", FileLogger.INFO);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Errors are logged and swallowed, so class initialization still completes even when
			// the library was not loaded.
			logger.log("class ReaderFactory: error:"+e.getMessage(), FileLogger.ERROR);
			e.printStackTrace();
		}
	}
	
	/**
	 * Private to force servicing via static methods.
	 */
	private ReaderFactory()
	{
	}
	
	/**
	 * Get instance of card reader.
	 * 
	 * @return card reader
	 */
	public native static Reader getReader();
	
	/**
	 * Release instance of reader.
	 * 
	 * @param reader
	 * @return result
	 */
	public native static int releaseInstance(Reader reader);
	
	/**
	 * Change the PIN.
	 * 
	 * @throws MBSException
	 */
	public native static void changePIN() throws MBSException;
	
	/**
	 * Rescan reader.
	 * 
	 * @throws MBSException
	 */
	public native static void readerScan() throws MBSException;
}
