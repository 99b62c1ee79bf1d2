/*
 * Loads and checks a signed configuration jar, then serves the XML-DSIG transforms it lists for
 * one signing method. The constructor finds the jar next to this class, checks its signature
 * against a built-in certificate, reads the method's properties entry and builds one TransformFile
 * per listed transform. Each TransformFile later reads its transform text from the same open jar,
 * fills in placeholders from the document being signed, caches the result and records values in
 * the caller's SignatureIds. Getters expose the namespace declarations, the Position XPath and the
 * transform list.
 */
package at.bdc.mbsV6.commands;

import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.UrlDecoder;
import at.bdc.mbsV6.helper.XmlSignatureUtils;
import at.bdc.mbsV6.jar.JarVerifier;

import iaik.ixsil.util.URI;
import iaik.ixsil.util.XPathUtilsInterface;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.FileLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XMLDSIGConfig - handles the access to the XML-DSIG Config
 *
 */
public class XMLDSIGConfig
{
	/**
	 * Non-static inner class: it reads the outer jarFile, XMLDSIGMethod, Position and
	 * isQualifiedSignature, so it works only after the outer constructor has opened the jar.
	 */
	class TransformFile
	{
		/**
		 * One of "XSLT", "XPATH2" or "C14N"; the constructor rejects any other value.
		 */
		private String transformType;
	   /**
	    * Entry path inside the method's folder of the config jar, taken from a Transform_i
	    * property.
	    */
	   private String path;
	   /**
	    * Set only for type "XSLT"; the outer class uses it to set availableXSLT.
	    */
	   private boolean xslt;
	   /**
	    * Caches the transform text after placeholder substitution, as UTF-8 bytes; null until the
	    * first getStream call.
	    */
	   private byte[] data;
	   
	   public TransformFile(String type, String file) throws MBSException
	   {
	   	// The match is exact and case sensitive, so "xslt" is rejected. A null type throws
	   	// NullPointerException here, which the outer constructor wraps as an MBSException.
	   	if (type.equals("XSLT")|| type.equals("XPATH2")|| type.equals("C14N")) {
	   	}
	   	else
	   		throw new MBSException("Transform_Type invalid value:"+type,ErrorCodes.MBS_UNEXPECTED_ERROR);
			if (type.equals("XSLT"))
				xslt=true;
			transformType=type;
			path=file;
			data=null;
			
	   }
	   
	   public String getType()
	   {
	   	return transformType;
	   }
	   
	   public String getPath()
	   {
	   	return path;
	   }
	   
	   /**
	    * Builds the transform text only on the first call and returns a fresh stream over the
	    * cached bytes after that. The document, declarations and ids of later calls are ignored,
	    * and ids is filled only on the first call. Because getTransforms hands out shared objects,
	    * this cache lasts as long as the configuration.
	    */
	   public InputStream getStream(Document document,String NamespaceDecls,SignatureIds ids) throws MBSException
	   {
			try {
				if (data==null) {
					// For example, method "m1" and path "t1.xsl" give the entry "m1/t1.xsl".
					String entryName=XMLDSIGMethod+"/"+path;

				ZipEntry zipE=jarFile.getEntry(entryName);

				// A missing entry gives null here, so a wrong path is reported as "TransformFile
				// ... not found" rather than as a NullPointerException.
				InputStream is = zipE == null ? null : jarFile.getInputStream(zipE);
					if (is==null)  	
						throw new MBSException("TransformFile "+entryName+" not found.",ErrorCodes.MBS_UNEXPECTED_ERROR);
					// The whole entry is read as text before placeholders are replaced, because
					// the replacements work on the complete string.
					String val=XmlSignatureUtils.readAllText(is);
					is.close();
					/*
					 * in val können etliche Ersetzungen vorgenommen werden, z.B.
					 * auf die anzahl der verknüpfungen etc.
					 */
					if (isQualifiedSignature) {
						// Placeholder errors, including XPath failures and string index errors,
						// are wrapped with the entry name so the message shows which transform
						// failed.
						try {
							val=applyQualifiedPlaceholders(document,val,NamespaceDecls,ids);
						} catch (Exception ex) {	
							throw new MBSException("TransformFile "+entryName+", placeholders:"+ex.getMessage(),ErrorCodes.MBS_UNEXPECTED_ERROR);
						}
					}
					else {
						try {
							val=applyPlaceholders(document,val,NamespaceDecls,ids);
						} catch (Exception ex) {				
							throw new MBSException("TransformFile "+entryName+", placeholders:"+ex.getMessage(),ErrorCodes.MBS_UNEXPECTED_ERROR);
						}
					}
					// The bytes are stored only after substitution succeeds, so a failed first
					// call leaves data null and the next call tries again.
					data=val.getBytes("UTF-8");
				}
				// The stream wraps the shared array; each call gets its own read position.
				return new ByteArrayInputStream(data);			
			} catch (IOException ex) {
				throw new MBSException("TransformFile, IOException:"+ex.getMessage(),ErrorCodes.MBS_UNEXPECTED_ERROR);
			}
	   }
	   
	   public boolean isXslt()
	   {
	   	return xslt;
	   }
	   
	   /**
	    * Does nothing; finalize calls it when the object is collected.
	    */
	   public void release() throws Exception
	   {
	   }

		@Override
		protected void finalize() throws Throwable
		{
			release();
		}
		
	   /**
	    * Handles two placeholders for the non-qualified case. "bdc_last()" becomes the number of
	    * nodes matched by the XPath written just before it, and that number is stored in
	    * ids.sequence. "bdc_include_by_ID()" becomes the Id attribute of
	    * Position/ebz:AddtlSgntrInf, which is stored in ids.uniqueId. Both use the outer
	    * NamespaceDecls for prefix binding.
	    */
	   private String applyPlaceholders(Document document,String val,String NamespaceDecls,SignatureIds ids) throws Exception
	   {
			/*
			 * in val können etliche Ersetzungen vorgenommen werden, z.B.
			 * auf die anzahl der verknüpfungen etc.
			 */
			int number=0;
			// Only the first occurrence decides which XPath is counted, but the replaceAll below
			// replaces every occurrence with that same count.
			int start=val.indexOf("bdc_last()");
			if (start>=0) {
				// the XPath is the quoted text just before the placeholder
				String sPath="";
				// Searches backwards from the placeholder for the opening quote of the attribute
				// value.
				int i=val.lastIndexOf('"',start);
				if (i>=0) {
					// The end index start-1 drops the character just before the placeholder. For
					// "//ebz:StsRpt[bdc_last()]" this yields "//ebz:StsRpt", without the "[". If
					// the quote sits directly before the placeholder, the end comes before the
					// start and substring throws, which getStream reports as an MBSException.
					sPath=val.substring(i+1,start-1);
				}
				
				XPathUtilsInterface XPathUtils=XPathUtilsInterface.getInstance();				
				XPathUtils.setupContext(sPath,document.getDocumentElement(),NamespaceDecls,null);			

				// When no node set is returned, number stays 0 and ids.sequence keeps its previous
				// value.
				NodeList nodeList=XPathUtils.selectNodeSet(document.getDocumentElement());
				if (nodeList != null) {
					number=nodeList.getLength();
					ids.sequence=number;
				}
		
				// The parentheses are escaped because replaceAll takes a regular expression. With
				// 3 matched nodes, "[bdc_last()]" becomes "[3]".
				val=val.replaceAll("bdc_last\\(\\)",""+number);
			}
			if (val.indexOf("bdc_include_by_ID()")>=0) {
				XPathUtilsInterface XPathUtils=XPathUtilsInterface.getInstance();				
				// Position comes from the properties file, so the element looked up is the
				// ebz:AddtlSgntrInf child of that configured location.
				XPathUtils.setupContext(Position+"/ebz:AddtlSgntrInf",document.getDocumentElement(),NamespaceDecls,null);			

				Element e=XPathUtils.selectElement(document.getDocumentElement());
				if (e!=null) {
					String id=e.getAttribute("Id");
					// If the element or a non-empty Id is missing, the placeholder stays in the
					// text unchanged and ids.uniqueId is not set.
					if (id!=null && id.length()>0){
						ids.uniqueId=id;
						val=val.replaceAll("bdc_include_by_ID\\(\\)",id);
					}
				}
			}
	   	return val;
	   }
	   
		/**
		 * Qualified variant. The count for "bdc_last()" always comes from "//ebz:StsRpt", whatever
		 * XPath the text contains. The Id of Position/ebz:AddtlSgntrInf is always looked up and
		 * recorded in ids.uniqueId, but it is never put into the text.
		 */
		private String applyQualifiedPlaceholders(Document document,String val,String NamespaceDecls,SignatureIds ids) throws Exception
		{
			/*
			 * in val können etliche Ersetzungen vorgenommen werden, z.B.
			 * auf die anzahl der verknüpfungen etc.
			 */
			int number=0;
			int start=val.indexOf("bdc_last()");
			if (start>=0) {
				// The fixed path means any XPath written before the placeholder has no effect
				// here.
				String sPath="//ebz:StsRpt";
				XPathUtilsInterface XPathUtils=XPathUtilsInterface.getInstance();				
				XPathUtils.setupContext(sPath,document.getDocumentElement(),NamespaceDecls,null);			

				NodeList nodeList=XPathUtils.selectNodeSet(document.getDocumentElement());
				if (nodeList != null) {
					number=nodeList.getLength();
					ids.sequence=number;
				}
		
				val=val.replaceAll("bdc_last\\(\\)",""+number);
			}
			// This lookup runs even when the text has no placeholder at all, so ids.uniqueId is
			// set whenever the element has a non-empty Id.
			XPathUtilsInterface XPathUtils=XPathUtilsInterface.getInstance();				
			XPathUtils.setupContext(Position+"/ebz:AddtlSgntrInf",document.getDocumentElement(),NamespaceDecls,null);			

			Element e=XPathUtils.selectElement(document.getDocumentElement());
			if (e!=null) {
				String id=e.getAttribute("Id");
				if (id!=null && id.length()>0){
					ids.uniqueId=id;
				}
			}
			return val;
		}
	}
		
    /**
     * The loop runs i from 1 to 9, so at most nine transforms (Transform_1 to Transform_9) are
     * read.
     */
    private static final int MAX_TRANSFORMS=10;
    /**
     * File name of the config jar, looked up in the folder found by the constructor; methods
     * starting with "rac" use a different jar.
     */
    private static final String BDC_CONFIG="bdcConfig.jar";  	
    /**
     * Folder name inside the jar that holds the properties file and the transform files of this
     * method.
     */
    private String XMLDSIGMethod;
    /**
     * XPath prefix from the properties file; the placeholder code appends "/ebz:AddtlSgntrInf" to
     * it.
     */
    private String Position;
    /**
     * Space-separated prefix and URI pairs from the properties file, used for XPath evaluation and
     * by getNamespaceSeparated.
     */
    private String NamespaceDecls;
    private boolean availableXSLT;
    /**
     * Transforms in the order of their Transform_i index.
     */
    private ArrayList<TransformFile> aTransforms;
    private JarFile jarFile;  	
	/**
	 * True only when signatureType is exactly "Qual"; it decides which placeholder method
	 * getStream uses.
	 */
	private boolean isQualifiedSignature;
	private FileLogger log=FileLogger.getInstance();  	
  	
       /**
        * The constructor.
        */
    public XMLDSIGConfig(String XMLDSIGMethod,String signatureType) throws MBSException  
    {
      	// Order matters here: the jar is located and its signature checked before any entry is
      	// read, so unverified properties are never loaded.
      	log.log("class XMLDSIGConfig: constructor: start",FileLogger.INFO);
       	this.XMLDSIGMethod=XMLDSIGMethod;
			InputStream is=null;
			aTransforms=new ArrayList<TransformFile>();
        try {
        	// A null signatureType throws NullPointerException here, which the general catch below
        	// wraps as an MBSException.
        	if (signatureType.equals("Qual"))
        		this.isQualifiedSignature=true;
        	else
        		this.isQualifiedSignature=false;

        	/*
        	 * combine the path
        	 */
        	String sProps="";
        	sProps+=XMLDSIGMethod;
        	// For example, method "m1" and type "Qual" give the entry "m1/propertiesQual.txt".
        	sProps+="/properties"+signatureType+".txt";
				
			Class myClass=XMLDSIGConfig.class;
			// The URL of this class file shows where the code runs from: a bundle resource, a file
			// folder or a jar.
			URL url=myClass.getResource(myClass.getSimpleName()+".class");
				String sPath=url.toString();
        	log.log("class XMLDSIGConfig: constructor: path:"+sPath,FileLogger.INFO);	        		

				// Inside a bundle the class URL does not point at a file, so the bundle's /lib
				// folder is converted to a file URL with FileLocator, and that folder is used as
				// the path.
				int n=sPath.indexOf("bundleresource:");
				boolean isBundleResource=(n>=0);
        	if (isBundleResource) {
					log.log("class XMLDSIGConfig: constructor: file:"+url.getFile()+", host:"+url.getHost()+", path:"+url.getPath()+", Protocol:"+url.getProtocol(),FileLogger.INFO);
        		
        		URL libUrl=FileLocator.toFileURL(
        				new URL(url.getProtocol()+"://"+
        						url.getHost()+":"+
        						url.getPort()+"/lib"));	
        	
	        	sPath=libUrl.toString();
	        	log.log("class XMLDSIGConfig: constructor: bdcConfig path:"+sPath,FileLogger.INFO);	        		
        	}
        	/*
        	 * geh bis zum bundle root
        	 */
			String sName=myClass.getName();
			// Cuts the path at the class's package folder, so only the root folder or jar remains.
			// For example, "jar:file:/opt/app/mbs.jar!/at/bdc/mbsV6/commands/XMLDSIGConfig.class"
			// becomes "jar:file:/opt/app/mbs.jar!".
			String sSub="/"+sName.replace('.','/');
			n=sPath.indexOf(sSub);
			if (n>=0) {
				sPath=sPath.substring(0, n);
			}
				
			// Keeps the text from the slash after "file:" onward. In the example this gives
			// "/opt/app/mbs.jar!".
			n=sPath.indexOf("file:/");	
			if (n>=0) {
				sPath=sPath.substring(n+"file:".length());
			}
			// When the class came from a jar, the jar's own name is dropped, giving "/opt/app" in
			// the example, so the config jar is looked up beside it.
			n=sPath.indexOf(".jar!");
			if (n>=0)
				sPath=sPath.substring(0,sPath.lastIndexOf('/'));
			
			// In the example this gives "/opt/app/bdcConfig.jar".
			String sJarName=sPath+"/"+BDC_CONFIG;

			log.log("class XMLDSIGConfig: constructor: jar:"+sJarName,FileLogger.INFO);	        		
			// If the system property is not set, string concatenation turns null into the file
			// name "null".
			String sJarNameRacon=sPath+"/"+System.getProperty("bdc.alt.dsig.config");
			log.log("class XMLDSIGConfig: constructor: jar_Racon:"+sJarNameRacon,FileLogger.INFO);	        		
				// now check the path, if it maybe needs a decoding
			if (!isBundleResource)
			{
				// Paths taken from a class URL can carry percent escapes, such as %20 for a space,
				// which must be decoded before they can be used as a File path. The FileLocator
				// path of the bundle case is not decoded.
				UrlDecoder decod=new UrlDecoder();
				sJarName=decod.decodeWithCharset(sJarName, "UTF-8");
				sJarNameRacon=decod.decodeWithCharset(sJarNameRacon, "UTF-8");
			}
			log.log("class XMLDSIGConfig: constructor: url-decoded:"+sJarName,FileLogger.INFO);
			log.log("class XMLDSIGConfig: constructor: url-decoded-Racon:"+sJarNameRacon,FileLogger.INFO);

			File fjar=null;
			boolean sigOK=false;
        	
			// Methods whose name starts with "rac" use the jar named by the system property and
			// accept any signer issued by the built-in CA certificate. All other methods use
			// bdcConfig.jar and are checked against the built-in signer certificate.
			if (XMLDSIGMethod.startsWith("rac")) {
				fjar=new File(sJarNameRacon);
					// verify jar -racon
	        log.log("class XMLDSIGConfig: constructor: before verifyConfig-Racon",FileLogger.INFO);
				sigOK=verifyConfig(fjar,null,getCaCertificate());
			}
			else {
	        fjar=new File(sJarName);
					// verify jar
	        log.log("class XMLDSIGConfig: constructor: before verifyConfig-MBS",FileLogger.INFO);
				sigOK=verifyConfig(fjar,getSignatureCertificate(),null); 
			}
				// verifyConfig throws for unsigned or unreadable jars; a false result means the
				// signer was not accepted.
				if (!sigOK) {
	        		log.log("class XMLDSIGConfig: constructor: invalid signature",FileLogger.INFO);	        		
		   		 throw new MBSException("Config has invalid signature",ErrorCodes.MBS_UNEXPECTED_ERROR);
				}
        	
				log.log("class XMLDSIGConfig: constructor: before jarfile",FileLogger.INFO);	        		
				// The JarFile stays open for the whole life of this object, because
				// TransformFile.getStream reads transform files from it later.
				this.jarFile=new JarFile(fjar);

				log.log("class XMLDSIGConfig: getEntry: "+sProps,FileLogger.INFO);	        		
				  // A missing properties entry is reported as MBS_XMLDSIG_METHOD_INVALID, since it
				  // means the method or signature type has no configuration in the jar.
				  ZipEntry zipE=this.jarFile.getEntry(sProps);	  
				  if (zipE==null)
					  throw new MBSException("Resource-file "+sProps+" not found.",ErrorCodes.MBS_XMLDSIG_METHOD_INVALID);
				
				is = jarFile.getInputStream(zipE);
				log.log("class XMLDSIGConfig: constructor: after isProps",FileLogger.INFO);	        		
				if (is==null)
					throw new MBSException("Properties-file "+sProps+" not found(1).",ErrorCodes.MBS_XMLDSIG_METHOD_INVALID);
				
				Properties pp=new Properties();
				// The stream is closed in the finally block below, whether loading succeeds or
				// fails.
				pp.load(is);
				
        	log.log("class XMLDSIGConfig: constructor: after load",FileLogger.INFO);	        		
				// NamespaceDecls and Position are both required; an empty value is accepted, only
				// a missing key fails.
				NamespaceDecls=pp.getProperty("NamespaceDecls");
				if (NamespaceDecls==null)
					throw new MBSException("NamespaceDecls Property not found.",ErrorCodes.MBS_UNEXPECTED_ERROR);        	
				log.log("class XMLDSIGConfig: constructor: after namespace decls",FileLogger.INFO);	        		
					    	
				Position=pp.getProperty("Position");
				if (Position==null)
					throw new MBSException("Position Property not found.",ErrorCodes.MBS_UNEXPECTED_ERROR);
				log.log("class XMLDSIGConfig: constructor: after Position",FileLogger.INFO);	        		
					
				// Stops at the first missing Transform_i, so the numbers must be contiguous: with
				// Transform_1 and Transform_3 only the first is read.
				for (int i=1;i<MAX_TRANSFORMS;i++) {  				
					String sFile=pp.getProperty("Transform_"+i);
					if (sFile==null)
						break;
					String sType=pp.getProperty("Transform_"+i+"_Type");
					if (sType==null)
						throw new MBSException("Transform_"+i+"_Type Property not found.",ErrorCodes.MBS_UNEXPECTED_ERROR);
					// An invalid type fails the whole configuration, not just that transform.
					TransformFile transform=new TransformFile(sType,sFile);
					if (transform.isXslt()) {
						availableXSLT=true;  					
					}
					aTransforms.add(transform);
				}
				log.log("class XMLDSIGConfig: constructor: after transforms",FileLogger.INFO);	        		
	    			    				
        }
        catch(MBSException ex) {
        	// MBSException passes through unchanged so its error code is kept; every other failure
        	// is wrapped as MBS_UNEXPECTED_ERROR.
        	throw ex;
	    } catch (IOException e) {
				throw new MBSException("IOException in XMLDSIG-Config:"+e.getMessage(),ErrorCodes.MBS_UNEXPECTED_ERROR);
			} catch (Exception e) {
				throw new MBSException("Exception in XMLDSIG-Config:"+e.getMessage(),ErrorCodes.MBS_UNEXPECTED_ERROR);
			} finally {
	    	// Errors on close are ignored so they cannot hide the exception that ended the try
	    	// block.
	    	try {
    			if (is!=null)
    				is.close();
	    	}
	    	catch(Exception ex) {
	    	}
			}
      
    }
    /**
     * Returns the Position property exactly as read; it is never null after a successful
     * construction.
     */
    public String getPosition()
    {
    	return Position;
    }
    public String getNamespaceDecls()
    {
    	return NamespaceDecls;
    }
    /**
     * Each call returns a new array, but the TransformFile objects in it are shared, and so is their
     * cached data.
     */
    public TransformFile[] getTransforms()
    {
    	// The array keeps the Transform_i order of the properties file.
    	return aTransforms.toArray(new TransformFile[aTransforms.size()]);
    }
    public boolean containsXSLT()
    {
    	// True if at least one transform has type "XSLT".
    	return availableXSLT;
    }
    	
		/**
		 * Splits the namespace declarations into a map of prefix to namespace URI.
		 */
	public HashMap getNamespaceSeparated() throws Exception 
	{  
			HashMap HMap=new HashMap();
				
			String prefix="",fullname="";
			// Tokens alternate between prefix and URI. For example, "ebz U1 ds U2" gives {ebz=U1,
			// ds=U2}. A repeated prefix keeps its last URI. A trailing prefix with no URI reuses
			// the previous URI, or the empty string if it is the first token.
			StringTokenizer strTokenizer=new StringTokenizer(NamespaceDecls," ");
			while (strTokenizer.hasMoreTokens()) {
				prefix=strTokenizer.nextToken();
				if (strTokenizer.hasMoreTokens())
					fullname=strTokenizer.nextToken();
				HMap.put(prefix,new URI(fullname));
			}

  		return HMap;
	}

		
	/**
	 * Returns true only when the jar is signed and the signer is accepted. With signatureCert,
	 * JarVerifier checks the jar against that certificate. Otherwise the jar's own signature is
	 * checked, and then the signer certificate must verify under caCert's public key. An unsigned
	 * jar or any error during verification throws an MBSException instead of returning false.
	 */
	private boolean verifyConfig(File jarFile,byte[] signatureCert, byte[] caCert) throws MBSException
	{
		try {
			// One slot holds the single certificate the jar's signer is compared with.
			X509Certificate[] trustedCerts=new X509Certificate[1];
			if (signatureCert!=null) {
	    		log.log("class XMLDSIGConfig: verifyConfig: sig-cert specified",FileLogger.INFO);
		        // A parse failure is only logged and leaves the slot null; the verify step that
		        // follows then decides the result.
		        try {
					trustedCerts[0] = new X509Certificate(signatureCert);
		        } catch (Exception ex) {
	    			log.log("class XMLDSIGConfig: verifyConfig: signature certificate-ex:"+ex.getMessage(),FileLogger.INFO);
		        }
			}
			else {
	    		log.log("class XMLDSIGConfig: verifyConfig: ca-cert specified",FileLogger.INFO);
		        try {
					trustedCerts[0] = new X509Certificate(caCert);
		        } catch (Exception ex) {
	    		log.log("class XMLDSIGConfig: verifyConfig: CA certificate-ex:"+ex.getMessage(),FileLogger.INFO);
		        }
			}
			
			log.log("class XMLDSIGConfig: verifyConfig: after certificate:",FileLogger.INFO);    			
        	
			// The JarVerifier is built from the same File that the constructor opens afterwards as
			// the JarFile.
			JarVerifier jVer=new JarVerifier(jarFile,false);
			log.log("class XMLDSIGConfig: verifyConfig: after jar-verifier:",FileLogger.INFO); 
			boolean sigOK=false;
			/*
			 * jar signed?
			 */
            if (!jVer.isSignedJar()) {
	    		log.log("class XMLDSIGConfig: verifyConfig: not signed",FileLogger.INFO);    	
				throw new MBSException("Config not signed.",ErrorCodes.MBS_UNEXPECTED_ERROR);  			
            }
	    	log.log("class XMLDSIGConfig: verifyConfig: after isJarSigned:",FileLogger.INFO); 
			try {
				if (signatureCert!=null) {
                    // Signer-pinned mode: the verifier is given the built-in certificate as the
                    // only trusted one.
                    sigOK=jVer.verify(trustedCerts);
				}
				else {
                    // CA mode: first the jar's signatures are checked without a trust list, then
                    // the chain step below runs.
                    sigOK=jVer.verify();
                   if (sigOK) {
	    		log.log("class XMLDSIGConfig: verifyConfig: sig over jar OK",FileLogger.INFO);                       
                        X509Certificate signerCert=jVer.getSignerCertificate();
                        try {
                        // Verifies the signature on the signer certificate with the CA key, so
                        // only certificates issued by that CA are accepted. Any exception,
                        // including a null signer or CA, turns the result to false.
                        signerCert.verify(trustedCerts[0].getPublicKey());
		    		log.log("class XMLDSIGConfig: verifyConfig: signature cert trusted",FileLogger.INFO);
                        }
                        catch(Exception ex) {
                    		log.log("class XMLDSIGConfig: verifyConfig: signature cert not trusted",FileLogger.INFO);                        	
                        	sigOK=false;
                        }
                    }
				}
		    	 log.log("class XMLDSIGConfig: verifyConfig: after verify:",FileLogger.INFO);			
                if (sigOK) {
	    		log.log("class XMLDSIGConfig: verifyConfig: sigOK:",FileLogger.INFO);
                    sigOK=true;
                }
                
    		} catch (Exception ex1) {
	    		log.log("class XMLDSIGConfig: verifyConfig: not valid",FileLogger.INFO);    	
				throw new MBSException("Config not valid. Exception:"+ex1.getMessage(),ErrorCodes.MBS_UNEXPECTED_ERROR);  			
		    }
			// Exceptions thrown inside the verify block never reach this line; they leave as
			// "Config not valid".
			return sigOK;                   
		}
		catch (MBSException ex) {
			// Keeps the "Config not signed." exception and its code instead of wrapping it again.
			throw ex;
		}
		catch(Exception ex) {
			throw new MBSException("Exception in verifyConfig:"+ex.getMessage(),ErrorCodes.MBS_UNEXPECTED_ERROR);  			
		}
	}
	
	/**
	 * Signer certificate that must match the signature of bdcConfig.jar. The array initializer
	 * runs on every call, so each caller gets a new array.
	 */
	public byte[] getSignatureCertificate()
	{
		byte[] byteArray= {
				/*
				 * DER-encoded certificate of the config signer
				 */
				48, -126, 5, -121, 48, -126, 4, 111, -96, 3, 2, 1, 2, 2, 3, 10, -95, -89, 48, 13, 6, 9, 42,
				-122, 72, -122, -9, 13, 1, 1, 5, 5, 0, 48, -127, -97, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 65, 84, 49,
				72, 48, 70, 6, 3, 85, 4, 10, 12, 63, 65, 45, 84, 114, 117, 115, 116, 32, 71, 101, 115, 46, 32, 102, 46,
				32, 83, 105, 99, 104, 101, 114, 104, 101, 105, 116, 115, 115, 121, 115, 116, 101, 109, 101, 32, 105,
				109, 32, 101, 108, 101, 107, 116, 114, 46, 32, 68, 97, 116, 101, 110, 118, 101, 114, 107, 101, 104, 114,
				32, 71, 109, 98, 72, 49, 34, 48, 32, 6, 3, 85, 4, 11, 12, 25, 97, 45, 115, 105, 103, 110, 45, 99, 111,
				114, 112, 111, 114, 97, 116, 101, 45, 108, 105, 103, 104, 116, 45, 48, 51, 49, 34, 48, 32, 6, 3, 85, 4,
				3, 12, 25, 97, 45, 115, 105, 103, 110, 45, 99, 111, 114, 112, 111, 114, 97, 116, 101, 45, 108, 105, 103,
				104, 116, 45, 48, 51, 48, 30, 23, 13, 49, 50, 48, 50, 49, 48, 49, 48, 50, 51, 49, 53, 90, 23, 13, 49,
				55, 48, 50, 49, 48, 48, 57, 50, 51, 49, 53, 90, 48, 126, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 65, 84,
				49, 32, 48, 30, 6, 3, 85, 4, 10, 12, 23, 66, 68, 67, 32, 69, 68, 86, 32, 67, 111, 110, 115, 117, 108,
				116, 105, 110, 103, 32, 71, 109, 98, 72, 49, 20, 48, 18, 6, 3, 85, 4, 11, 12, 11, 69, 110, 116, 119,
				105, 99, 107, 108, 117, 110, 103, 49, 32, 48, 30, 6, 3, 85, 4, 3, 12, 23, 66, 68, 67, 32, 69, 68, 86,
				32, 67, 111, 110, 115, 117, 108, 116, 105, 110, 103, 32, 71, 109, 98, 72, 49, 21, 48, 19, 6, 3, 85, 4,
				5, 19, 12, 56, 49, 48, 55, 52, 57, 56, 50, 53, 54, 56, 53, 48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72,
				-122, -9, 13, 1, 1, 1, 5, 0, 3, -126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1, 0, -70, -92, 6, -23, 78,
				75, -93, 90, -68, -69, 5, 31, 62, -77, -56, -8, -107, 51, 55, -20, 65, -78, -6, 26, -4, -19, 63, 103,
				112, 98, -99, 123, 13, 102, 23, 50, -127, -100, 39, -77, 62, -63, 10, 125, -64, 50, 37, 116, -86, -70,
				37, 0, -105, -94, 40, -75, -16, 80, -66, 16, -60, -72, 59, 1, 95, -65, 59, 127, -60, 43, -4, -52, 13,
				-112, 127, 9, -67, 21, 60, 53, 25, -125, -9, 126, 57, 41, 11, -127, -123, 1, 2, -96, -74, -63, -90, -93,
				71, 90, -81, -1, 81, 14, 67, 9, 56, 10, 78, -36, 123, 72, 106, -18, 102, -1, -3, 124, -99, -94, -118,
				-36, -9, -96, 1, 22, -34, -68, -55, -122, -43, 6, 110, 54, -72, -84, 125, 88, 113, -41, -88, -114, -111,
				19, 6, -31, -90, -43, 85, -30, -7, 77, 58, 52, 29, 119, 123, -77, -85, 22, 58, 81, -107, 36, -53, 9,
				-58, -13, -63, 99, 11, -66, 2, 70, 29, -126, -123, 62, 15, 121, 79, 16, 119, 88, -6, -126, 79, 99, 76,
				-29, 63, 8, -10, 58, -122, 86, 81, -119, 123, 112, -69, -93, -75, 9, -34, 70, -93, -80, -15, 75, 68,
				-55, 34, 35, 111, -106, 93, -72, 79, 89, -128, -119, 57, -123, 14, -38, -42, 42, 115, 25, -82, -13, -81,
				-84, -18, 54, 19, -59, 19, 84, -68, -69, -26, 13, -14, -50, 62, -87, 43, -55, -70, 74, -46, 120, -79,
				-84, 113, -93, 2, 3, 1, 0, 1, -93, -126, 1, -22, 48, -126, 1, -26, 48, 17, 6, 3, 85, 29, 14, 4, 10, 4,
				8, 77, -7, 119, -53, -103, -81, -23, 122, 48, 14, 6, 3, 85, 29, 15, 1, 1, -1, 4, 4, 3, 2, 5, -96, 48,
				19, 6, 3, 85, 29, 37, 4, 12, 48, 10, 6, 8, 43, 6, 1, 5, 5, 7, 3, 3, 48, 19, 6, 3, 85, 29, 35, 4, 12, 48,
				10, -128, 8, 65, -111, 105, 28, -65, -83, -40, -104, 48, 24, 6, 3, 85, 29, 17, 4, 17, 48, 15, -127, 13,
				111, 102, 102, 105, 99, 101, 64, 98, 100, 99, 46, 97, 116, 48, 9, 6, 3, 85, 29, 19, 4, 2, 48, 0, 48,
				126, 6, 8, 43, 6, 1, 5, 5, 7, 1, 1, 4, 114, 48, 112, 48, 69, 6, 8, 43, 6, 1, 5, 5, 7, 48, 2, -122, 57,
				104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 97, 45, 116, 114, 117, 115, 116, 46, 97, 116, 47, 99,
				101, 114, 116, 115, 47, 97, 45, 115, 105, 103, 110, 45, 99, 111, 114, 112, 111, 114, 97, 116, 101, 45,
				108, 105, 103, 104, 116, 45, 48, 51, 46, 99, 114, 116, 48, 39, 6, 8, 43, 6, 1, 5, 5, 7, 48, 1, -122, 27,
				104, 116, 116, 112, 58, 47, 47, 111, 99, 115, 112, 46, 97, 45, 116, 114, 117, 115, 116, 46, 97, 116, 47,
				111, 99, 115, 112, 48, 81, 6, 3, 85, 29, 32, 4, 74, 48, 72, 48, 70, 6, 6, 42, 40, 0, 17, 1, 8, 48, 60,
				48, 58, 6, 8, 43, 6, 1, 5, 5, 7, 2, 1, 22, 46, 104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 97,
				45, 116, 114, 117, 115, 116, 46, 97, 116, 47, 100, 111, 99, 115, 47, 99, 112, 47, 97, 45, 115, 105, 103,
				110, 45, 100, 101, 118, 101, 108, 111, 112, 101, 114, 48, -127, -98, 6, 3, 85, 29, 31, 4, -127, -106,
				48, -127, -109, 48, -127, -112, -96, -127, -115, -96, -127, -118, -122, -127, -121, 108, 100, 97, 112,
				58, 47, 47, 108, 100, 97, 112, 46, 97, 45, 116, 114, 117, 115, 116, 46, 97, 116, 47, 111, 117, 61, 97,
				45, 115, 105, 103, 110, 45, 99, 111, 114, 112, 111, 114, 97, 116, 101, 45, 108, 105, 103, 104, 116, 45,
				48, 51, 44, 111, 61, 65, 45, 84, 114, 117, 115, 116, 44, 99, 61, 65, 84, 63, 99, 101, 114, 116, 105,
				102, 105, 99, 97, 116, 101, 114, 101, 118, 111, 99, 97, 116, 105, 111, 110, 108, 105, 115, 116, 63, 98,
				97, 115, 101, 63, 111, 98, 106, 101, 99, 116, 99, 108, 97, 115, 115, 61, 101, 105, 100, 67, 101, 114,
				116, 105, 102, 105, 99, 97, 116, 105, 111, 110, 65, 117, 116, 104, 111, 114, 105, 116, 121, 48, 13, 6,
				9, 42, -122, 72, -122, -9, 13, 1, 1, 5, 5, 0, 3, -126, 1, 1, 0, 93, 88, -40, -74, 34, -50, 118, 90, 123,
				105, 99, -99, 56, 71, 45, 104, -29, 89, -118, 0, -38, 11, -52, -49, -42, 48, -88, 101, -24, 16, -1, 55,
				-116, 113, -6, 71, 119, 86, -6, 13, -29, -115, -94, 45, -81, 110, -65, 105, 15, -97, -42, -64, 100, 13,
				-57, -86, -127, -111, -94, 32, 53, 22, 123, -28, -104, 77, -5, 1, -30, 91, 113, 25, 10, -35, -122, -128,
				44, 117, 124, -114, -55, -114, -81, 32, 82, 56, 116, -89, -10, 93, -18, -46, -99, 39, -7, -27, -33,
				-125, -112, -62, 10, 19, 64, -51, 46, 36, -62, -38, -75, -9, 8, 5, -45, 4, 117, -14, 99, 19, 10, 17,
				-108, 49, 19, 76, 0, -51, 2, 68, 112, -73, -1, -35, 97, 83, 119, 55, 122, -47, -72, 9, -97, 93, -82, 70,
				23, 78, -89, -9, -118, -32, 44, -33, 56, -68, -61, 53, -100, -90, -113, -26, 95, -56, 78, -123, -80, 6,
				99, 45, -120, -8, -11, 14, -18, -40, -13, 42, 117, -58, 57, 36, -81, -2, -25, 17, 81, -66, 50, -72, -36,
				-116, 22, -30, -127, 53, 106, -126, -4, -43, -3, -90, -112, 97, -57, 109, 15, 0, -33, 83, 125, -67, 78,
				-101, 48, -83, -84, 117, 24, -79, 24, 77, 116, 117, -112, -22, -104, 11, -42, -83, 120, -32, -11, 50,
				71, -116, 96, 26, 114, -26, 114, -122, -116, -11, 78, 23, 6, -92, -53, 48, -112, 99, -117, -68, 75, -46,
				7, 41
		};

		// Callers may change the returned array without affecting later calls.
		return byteArray;
	}
	
	/**
	 * Issuer certificate used for jars of methods starting with "rac"; its public key verifies the
	 * signer certificate in verifyConfig.
	 */
	public byte[] getCaCertificate()
	{
            byte[] byteArray = {
			/*
			 * DER-encoded CA certificate that must have issued the config signer
			 */
			48, -126, 5, 49, 48, -126, 3, 25, -96, 3, 2, 1, 2, 2, 3, 10, -63, -20, 48, 13, 6, 9, 42, -122,
			72, -122, -9, 13, 1, 1, 5, 5, 0, 48, 63, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 65, 84, 49, 16, 48, 14,
			6, 3, 85, 4, 10, 19, 7, 65, 45, 84, 114, 117, 115, 116, 49, 30, 48, 28, 6, 3, 85, 4, 3, 19, 21, 86, 105,
			114, 116, 117, 97, 108, 32, 67, 65, 32, 45, 32, 77, 66, 83, 32, 45, 32, 48, 50, 48, 30, 23, 13, 49, 50,
			48, 50, 50, 55, 49, 48, 49, 49, 52, 51, 90, 23, 13, 49, 55, 49, 50, 49, 56, 48, 57, 49, 49, 52, 51, 90,
			48, 63, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 65, 84, 49, 16, 48, 14, 6, 3, 85, 4, 10, 19, 7, 65, 45,
			84, 114, 117, 115, 116, 49, 30, 48, 28, 6, 3, 85, 4, 3, 19, 21, 86, 105, 114, 116, 117, 97, 108, 32, 67,
			65, 32, 45, 32, 77, 66, 83, 32, 45, 32, 48, 50, 48, -126, 2, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9,
			13, 1, 1, 1, 5, 0, 3, -126, 2, 15, 0, 48, -126, 2, 10, 2, -126, 2, 1, 0, -106, -104, 73, -123, -49,
			-109, -67, 26, 18, -9, -24, -60, -42, -48, -67, -127, 33, -104, -57, -99, 29, 119, 90, -56, -47, -123,
			9, 103, -119, 103, -47, 37, 100, -90, -19, 71, -113, 70, -102, 99, 48, -79, -28, 34, 101, 8, 51, -52,
			61, -93, 28, -121, 74, 58, -20, -75, 115, 104, -43, 8, -64, 101, 113, -89, -37, 38, -48, -70, -97, -117,
			16, -95, 16, 81, -46, 56, -30, -128, 80, 3, 82, -58, -103, -52, 44, 87, 63, -117, 10, -61, 99, 99, 127,
			-72, 2, 86, -63, -6, -112, -8, 4, 19, 15, -78, -100, -110, 66, -17, 80, -106, -106, 118, -66, -39, 122,
			81, 77, -43, -97, -72, -6, 41, 37, 115, 11, -49, 11, 84, -79, -90, 93, 15, -99, -91, -40, 19, -27, -103,
			-102, 28, -43, 36, -10, 88, -116, -51, 92, 9, 44, -112, 18, 59, 113, 102, 86, 98, 45, 52, 43, 77, -65,
			109, 98, 111, 46, 26, -128, 49, -22, -81, 101, 20, 78, 88, 41, -63, 56, -30, 82, -49, -64, 66, -15, -49,
			-60, 33, -35, 37, -60, 97, -67, -72, -34, -83, 46, -34, 62, 70, 9, -15, 17, 40, -18, -91, -106, -80, 3,
			-87, -27, -84, 51, 108, -28, 41, 81, -55, 105, 60, 18, -64, 55, -16, -121, -18, 35, -31, -35, 53, 91,
			96, -105, 100, -48, -56, -77, 13, 123, 114, -89, 120, 14, -128, 11, 91, -69, -62, -69, 64, 62, 60, -18,
			78, 97, 74, -125, -71, 56, -108, 104, 58, 31, 82, 114, 100, 45, 113, 55, 121, 76, -26, -100, 79, 110,
			-3, 80, -120, -94, 84, -43, 76, 50, -23, -77, 22, -33, -31, 62, 15, 40, -40, 17, -93, 67, -69, -16, 60,
			-96, 29, 41, 15, -98, 100, 79, 75, -108, 60, -74, -3, -68, -114, 36, -57, 121, -13, 93, -123, 60, -52,
			21, 76, 118, -108, -13, 114, -95, -112, -110, -19, 19, 52, 103, 73, -92, -101, -108, -119, 118, 33, -78,
			56, -121, 38, -117, 41, 15, 70, -107, -64, -31, -103, -19, -97, -22, 91, 83, -77, 61, 70, 90, 126, -79,
			63, -24, 18, 126, -71, -92, 58, -62, -72, -115, -71, 33, 67, 107, -107, -108, 6, 41, -122, -27, -26, -3,
			47, 57, 83, 69, -46, 72, 61, -36, -41, -9, 70, -113, 6, -110, -13, 125, -35, 93, -116, -124, -57, 25,
			-86, 27, 52, 60, 7, -26, -9, 103, 13, -61, 11, -108, 2, -90, 111, 47, -58, 90, -27, -21, 31, 9, -117,
			23, 40, -94, 118, -25, -15, -104, -106, -108, 105, -59, -41, -105, 4, -35, -107, 11, 1, -103, 7, 126,
			71, -124, -113, 63, -73, -57, 11, 81, 62, -85, 37, 28, -53, -58, 55, 80, 59, -115, -31, -27, -31, -121,
			-4, -99, 112, -94, 51, 36, 39, 7, -121, -88, -22, 61, -71, 118, -109, -126, -123, 104, -17, 77, 3, 102,
			21, 75, 106, -88, -112, 66, 83, 6, -92, -10, -31, 112, -98, 52, 20, -23, 33, 60, 87, 2, 3, 1, 0, 1, -93,
			54, 48, 52, 48, 15, 6, 3, 85, 29, 19, 1, 1, -1, 4, 5, 48, 3, 1, 1, -1, 48, 17, 6, 3, 85, 29, 14, 4, 10,
			4, 8, 77, -128, -9, 125, 18, -64, -114, 88, 48, 14, 6, 3, 85, 29, 15, 1, 1, -1, 4, 4, 3, 2, 2, 4, 48,
			13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 5, 5, 0, 3, -126, 2, 1, 0, 43, -103, 126, 32, 19, -44, 52,
			3, -86, 1, -7, 3, -70, -76, -36, -45, -73, 96, -65, 15, -58, 70, -39, -1, -126, -68, 110, 96, -89, -84,
			105, -93, 112, -126, 15, -109, -16, -45, -60, -34, 10, -80, -80, 57, -66, -43, -66, -77, 45, -11, 40,
			112, 19, 6, -123, -106, 75, -57, -7, -85, 99, 4, 16, 112, -30, -23, 20, 117, -116, -90, -97, 1, -84, 71,
			74, -32, 119, 94, 88, -55, -50, -110, -7, 28, 122, 0, 84, -86, -124, -8, 57, 100, 48, -58, -88, -3, -82,
			-72, -113, -108, -63, 25, 46, 41, -52, 41, 40, -7, 63, 101, 50, 62, -120, -61, -78, -92, -4, 105, -45,
			103, 9, -90, 14, 41, -84, 60, 45, -4, 101, 72, -36, -57, 70, 32, -104, 65, 111, 27, -113, -53, -41, 95,
			-69, -86, 32, -76, 0, 14, -74, 75, 101, -82, 69, -90, 37, 51, -3, -70, -56, -57, -36, -13, 114, 123, 70,
			-30, 9, 75, -114, -89, 74, 82, 101, -37, 6, 67, -73, 119, 26, -40, -123, 68, 121, 26, 89, -6, 120, 124,
			69, 19, -94, 42, -8, -48, 52, -14, 39, -86, 87, 89, -1, 47, -16, 70, 11, -93, -1, 99, 122, 75, 118, 68,
			-27, -95, -48, -20, -61, 120, 2, -125, -88, -44, -32, -44, -13, -46, 17, -33, -76, -5, -61, -41, -64,
			38, 65, 60, 47, -98, 23, -93, -31, 121, 85, -32, -30, 84, -110, -29, -96, 56, -57, -122, 44, 10, 2, 65,
			-72, -52, 49, -58, -17, 18, 108, -116, 1, -111, 103, 86, 6, -1, -72, -51, 12, 67, -54, -113, 93, 44,
			-11, -45, -81, -107, -33, -25, -18, 66, 60, 74, 64, 61, 64, -124, 21, 94, 44, 92, -68, -118, 49, 13,
			-68, 46, 6, 29, -6, 16, -120, -10, 11, 33, -14, -6, -93, 2, -98, 107, 114, -121, -95, -100, -10, -93,
			103, -105, -87, -100, -2, -115, -19, 29, 1, 43, -44, 46, -21, -69, 14, 4, -20, 97, 122, 13, -47, 82,
			-122, 24, 0, 15, -25, 80, 126, -103, 13, -36, 62, -51, 3, -104, -67, -66, -43, 2, -121, -58, -77, 118,
			-35, 43, -77, 105, 112, 41, 70, 117, 56, -107, 127, -13, -71, 15, 84, 24, -107, -52, 118, -9, -100, -54,
			4, -62, -11, 57, 86, 54, -90, -97, -14, -72, -43, 54, 20, -93, 28, 51, 11, 53, 65, -57, 112, 72, -100,
			-79, 63, -61, 1, 59, 117, 37, 66, 73, 124, -61, 77, 118, -87, -15, -110, -115, -22, 5, 127, 40, -48, 86,
			-113, 96, 56, -63, 12, -115, 36, 101, -17, 97, 80, 47, 17, 110, 80, -83, 10, 105, 62, 118, -87, -20, 20,
			-102, 30, -75, -79, -68, -109, 77, 64, 14, -91, -31, 16, -127, 36, 25, -120, 104, 14, 31, -49, 112, 9,
			85, -78, -10, -53, 74, -57, -70, -52, 116, 92, -19, -23, 90, -123, 62, 116, -120, -103, -46, -83, 116,
			98, 116, -64, -71, 67, -77, -41, 51, -3, 93, -73, 57};

		// A new array is built on every call, like getSignatureCertificate.
		return byteArray;
	}
	
}
