/*
 * Checks the display-data rules. SecureHtmlProcessor.validate accepts a whole XHTML page or throws
 * MBSException with one fixed error code. CssVerifier.check accepts or rejects style-sheet text
 * and returns a boolean. The tests list, case by case, which selectors, properties and values
 * pass.
 */
package at.bdc.mbsV6.css;

import static org.junit.jupiter.api.Assertions.*;

import at.bdc.mbsV6.exceptions.MBSException;

import org.junit.jupiter.api.Test;

class SecureHtmlProcessorTest {

    /**
     * Builds a minimal XHTML page with a title; head and body are spliced in unescaped.
     */
    static String page(String head, String body) {
        return "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>Auftrag</title>" + head
                + "</head><body>" + body + "</body></html>";
    }

    static void assertRefused(String html) {
        MBSException e = assertThrows(MBSException.class, () -> new SecureHtmlProcessor(html).validate());
        // Every refusal is expected to carry this same error code, whatever rule was broken.
        assertEquals(-2147483629, e.getErrorCode());
    }

    @Test
    void acceptsSlXhtmlWithAllowedStyle() throws Exception {
        new SecureHtmlProcessor(page("<style type='text/css'>p { color: red; font-weight: bold } td.betrag { text-align: right }</style>",
                "<p>Überweisung <strong>100,00 EUR</strong></p><table><tr><td class='betrag'>1</td></tr></table>")).validate();
    }

    @Test
    void refusesDisplayDataOutsideTheRules() {
        String style = "<style type='text/css'>p { color: red }</style>";
        // Each page differs from an acceptable one in a single point: a link, a script, a
        // disallowed property, a disallowed colour name, an empty style element, or a document cut
        // off before its body.
        assertRefused(page(style, "<p>Hallo <a href='http://example.org/'>hier</a></p>"));
        assertRefused(page(style, "<script>alert(1)</script>"));
        assertRefused(page("<style type='text/css'>p { position: absolute }</style>", "<p>x</p>"));
        assertRefused(page("<style type='text/css'>p { color: orange }</style>", "<p>x</p>"));
        assertRefused(page("<style type='text/css'/>", "<p>x</p>"));
        assertRefused("<html xmlns='http://www.w3.org/1999/xhtml'><head><title>x</title>");
    }

    @Test
    void cssSelectorRules() {
        // Accepted selectors here are type names, classes, ids, the universal selector with a
        // class, and grouped lists of these.
        assertTrue(new CssVerifier("p, td, h1 { color: red }").check());
        assertTrue(new CssVerifier("p.hinweis, *.x, span#id1 { color: red }").check());
        assertTrue(new CssVerifier("p[class=a] { color: red }").check());
        assertFalse(new CssVerifier("script { color: red }").check());
        // A group is rejected if any one of its selectors is not allowed.
        assertFalse(new CssVerifier("p, script { color: red }").check());
        // Attribute selectors pass only as class with =; title, or class with ~=, is refused.
        assertFalse(new CssVerifier("p[title=a] { color: red }").check());
        // the selectors after an attribute selector are checked too
        assertFalse(new CssVerifier("p[class=a], script { color: red }").check());
        assertFalse(new CssVerifier("p[class~=a], script { color: red }").check());
        assertTrue(new CssVerifier("p[class=a], td { color: red }").check());
        // Pseudo-classes, descendant combinators and @import rules are all refused.
        assertFalse(new CssVerifier("p:hover { color: red }").check());
        assertFalse(new CssVerifier("div p { color: red }").check());
        assertFalse(new CssVerifier("@import url(x.css); p { color: red }").check());
    }

    @Test
    void cssValueRules() {
        // Passes lengths in px and cm, rgb() with percent components, named colours and fonts, and
        // keyword values for list, style, decoration and alignment properties.
        assertTrue(new CssVerifier("p { margin-left: 10px; padding-top: 1.5cm; list-style-type: disc; color: rgb(0, 50%, 255);"
                + " background-color: white; font-family: serif; font-style: italic; font-size: 12pt;"
                + " text-decoration: underline; vertical-align: super }").check());
        // Refused: negative lengths, em units, an rgb component above 255, rgb() with only two
        // components, the fantasy family, em font sizes, list-style-type armenian and text-align
        // justify.
        assertFalse(new CssVerifier("p { margin-left: -1px }").check());
        assertFalse(new CssVerifier("p { margin-left: 1em }").check());
        assertFalse(new CssVerifier("p { color: rgb(0, 300, 0) }").check());
        assertFalse(new CssVerifier("p { color: rgb(0, 0) }").check());
        assertFalse(new CssVerifier("p { font-family: fantasy }").check());
        assertFalse(new CssVerifier("p { font-size: 12em }").check());
        assertFalse(new CssVerifier("p { list-style-type: armenian }").check());
        assertFalse(new CssVerifier("p { text-align: justify }").check());
    }
}
