package at.bdc.mbsV6.commands;

import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.XmlSignatureUtils;

import iaik.ixsil.algorithms.TransformImplXSLT;
import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;

// XSLT transform whose output is normalized before it is digested
public class NormalizingXSLTTransform extends TransformImplXSLT
{
	private FileLogger log;
    /**
     * Runs the stylesheet, then filters its output stream before it is digested.
     */
    @Override
    public Object transform() throws AlgorithmException {
        log = FileLogger.getInstance();
        log.log("class MyTransformImplXSLT: transform", FileLogger.INFO);
        InputStream temp = (InputStream)super.transform();
        InputStream retval = null;
        try
        {
            // normalize the transform output
            log.log("class MyTransformImplXSLT: before normalize", FileLogger.INFO);
            // If filtering fails, the exception is logged and passed on as an AlgorithmException.
            retval = XmlSignatureUtils.readFilteredStream(temp, 1400, false, "UTF-8");
            log.log("class MyTransformImplXSLT: after normalize", FileLogger.INFO);
        }
        catch (Exception e) {
            log.log("class MyTransformImplXSLT: Exception:" + e.getMessage(), FileLogger.ERROR);
            throw new AlgorithmException("Algorithm.06", e);
        }
        return retval;
    }
}
// EOF
