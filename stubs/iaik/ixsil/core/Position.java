// Replacement for a class of the IAIK XML-signature library, written from this project's callers.
package iaik.ixsil.core;

/**
 * Where a signature is inserted: the container element selected by an XPath expression (whose
 * prefixes are declared as "prefix uri prefix uri ...") and the index of the child node before
 * which it goes.
 */
public class Position {

    protected String containerXPathExpr_;
    protected String containerXPathPrefixes_;
    protected int containerOffset_;

    public Position(String containerXPathExpr, String containerXPathPrefixes, int containerOffset) {
        containerXPathExpr_ = containerXPathExpr;
        containerXPathPrefixes_ = containerXPathPrefixes;
        containerOffset_ = containerOffset;
    }
}
