package at.bdc.mbsV6.pki;

import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILConstants;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML-DSig digest algorithm that computes SHA-256 through the JCA MessageDigest.
 */
public class DigestAlgorithmImplSHA256 extends DigestAlgorithm  {

	  /**
	    * The W3C identifier for SHA-256 algorithms.
	    */
	  protected static final String ALGORITHM_URI_SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	  /**
	    * Creates a SHA-256 DigestAlgorithm.
	    */
	  public DigestAlgorithmImplSHA256 ( ) {
	    try {
	      setURI(new URI(ALGORITHM_URI_SHA256));
	    } catch (URIException e) {
	      // The URI is a constant, so a failure here is reported as unchecked.
	      throw new IXSILRuntimeException("IXSILRuntime.01", e);
	    }
	  }


	  /**
	    * Digests the input data.
	    *
	    * @return  The computed digest as a stream
	    * @exception AlgorithmException
	    *              if a problem occurs during the process, for example
	    *              IOExceptions
	    */
	  public InputStream digest ( ) throws AlgorithmException {
	    try {
	      // The whole input is read into memory before hashing.
	      byte[] inp = Utils.readFromInputStream(input_);

	      MessageDigest digester = MessageDigest.getInstance("SHA-256");
	      // SHA-256 always yields 32 bytes, which the returned stream holds.
	      byte[] out = digester.digest(inp);

	      return new ByteArrayInputStream(out);
	    } catch (Exception e) {
	      // Every failure, including a missing SHA-256 provider, is reported as Algorithm.02 with
	      // the cause attached.
	      throw new AlgorithmException("Algorithm.02", e);
	    }
	  }


	  /**
	    * Writes the algorithm's URI to a DigestMethod element.
	    *
	    * @param signatureDOMDoc  The XML signature's DOM document
	    * @return  The DOM element representing the DigestMethod XML element for
	    *          this algorithm
	    * @exception AlgorithmException
	    *              if a problem occurs during the process
	    */
	  public Element toElement ( Document signatureDOMDoc )
	                                                    throws AlgorithmException {
	    Utils.checkArgForNull(signatureDOMDoc, "signatureDOMDoc");

	    if (uri_ == null)
	      throw new AlgorithmException("Algorithm.20");

	    // The element uses the "dsig" prefix in the XML-DSig namespace.
	    Element e = signatureDOMDoc.createElementNS("http://www.w3.org/2000/09/xmldsig#",
	                                                "dsig:DigestMethod");

	    e.setAttributeNS(IXSILConstants.NAMESPACE_URI_XMLSIGNATURE_ATTR_,
	                     "Algorithm",
	                     uri_.toString());

	    return e;
	  }

}
