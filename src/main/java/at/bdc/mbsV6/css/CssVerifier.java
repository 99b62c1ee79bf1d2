/*
 * Decides whether a CSS text stays inside a small whitelist of element selectors, properties and
 * values, answering true or false and logging its steps through the shared FileLogger. check
 * parses the whole sheet with the CSSOM parser, then for each style rule hands the selector text
 * to checkSelectors and the rule's full text to checkDeclarations; the first failing rule ends the
 * run with false. checkDeclarations sends each property to a value checker such as checkLength,
 * checkColor or checkFontSize. The whitelists are comma-framed strings searched for ",item,", so a
 * lookup only matches a whole item, and lowercasing the probe against the all-lowercase lists
 * makes it case-insensitive. Any exception thrown inside check's try block is caught there and
 * counts as a rejection.
 */
package at.bdc.mbsV6.css;

import com.steadystate.css.parser.CSSOMParser;

import java.io.StringReader;
import java.util.StringTokenizer;

import at.bdc.mbsV6.helper.FileLogger;

import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SimpleSelector;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

public class CssVerifier {
	private FileLogger log;
	private String css;
	/**
	 * Element names a selector may use; the leading and trailing commas let isKnownElement match
	 * the first and last items with the same ",name," probe.
	 */
	private String allowedElements = ",address,blockquote,pre,h1,h2,h3,h4,h5,h6,hr,div,p,img,abbr,acronym,cite,code,dfn,em"
			+ ",kbd,q,samp,strong,var,br,span,dl,dt,dd,ol,ul,li,title,head,body,html,style,table,caption,thead,tfoot,tbody,"
			+ "colgroup,col,tr,th,td," ;
	/**
	 * Every property a declaration may set; a property missing here is rejected before its value
	 * is looked at.
	 */
	private String allowedProperties = ",margin-top,margin-bottom,margin-left,margin-right,padding-top,padding-bottom,"
			+ "padding-left,padding-right,list-style-type,color,background-color,font-family,font-style,font-weight,"
			+ "font-size,text-align,text-decoration,vertical-align,";
	/**
	 * Subset of allowedProperties whose values go through checkLength.
	 */
	private String lengthProperties = ",margin-top,margin-bottom,margin-left,margin-right,padding-top,padding-bottom,"
			+ "padding-left,padding-right,";
	/**
	 * Units accepted after a number by checkLength; em, ex, pt and percentages are not among them,
	 * so "1em" fails.
	 */
	private String lengthUnits = ",in,mm,cm,pc,px,";
	private String listStyleTypes = ",none,disc,circle,square,decimal,decimal-leading-zero,lower-roman,upper-roman,"
			+ ",lower-alpha,lower-latin,upper-alpha,upper-latin,";
	private String colorNames = ",black,green,silver,lime,gray,olive,white,yellow,maroon,navy,red,blue,purple"
			+ ",teal,fuchsia,aqua,";
	/**
	 * Suffixes checkFontSize accepts after an optional number: either a bare keyword such as
	 * "medium" or one of the units px and pt, as in "12pt".
	 */
	private String fontSizeKeywords = ",xx-small,x-small,small,medium,large,x-large,xx-large,px,pt,";

	/**
	 * Only stores the text; nothing is parsed until check is called, and check does not change the
	 * stored text, so it can be run more than once.
	 */
	public CssVerifier(String css) {
		this.log = FileLogger.getInstance();
		log.log("class CssVerification: constructor: start",
				FileLogger.INFO);
		this.css = css;
	}

	public boolean check() {

		try {
			log.log("class CssVerification: readCSS: start",
					FileLogger.INFO);
			CSSStyleSheet styleSheet = new CSSOMParser().parseStyleSheet(
					new InputSource(new StringReader(css)), null, null);
			CSSRuleList ruleList = styleSheet.getCssRules();
			log.log("class CssVerification: readCSS: after getCssRules",
					FileLogger.INFO);

			// Rules are checked in sheet order and the loop stops at the first failure, so later
			// rules are never examined once one fails.
			for (int i = 0; i < ruleList.getLength(); i++) {
				CSSRule rule = ruleList.item(i);
				// Only plain style rules are allowed; @import, @media, @font-face and other
				// at-rules fall to the else branch and reject the sheet.
				if (rule.getType() == CSSRule.STYLE_RULE) {
					log.log("class CssVerification: readCSS: STYLE_RULE",
							FileLogger.INFO);
					CSSStyleRule styleRule = (CSSStyleRule) rule;

					// The selector text is parsed again on its own in checkSelectors rather than
					// reusing the selector objects of this parse.
					String selector = styleRule.getSelectorText();
					if (!checkSelectors(selector)) {
						log.log(
								"class CssVerification: readCSS: invalid selector",
								FileLogger.ERROR);
						return false;
					}

					// The full rule text, selector included, is passed on; checkDeclarations cuts
					// out the part after the first '{'.
					String cssText = rule.getCssText();
					if (!checkDeclarations(cssText)) {
						log
								.log(
										"class CssVerification: readCSS: invalid selector property",
										FileLogger.ERROR);
						return false;
					}

				} else {
					log.log("class CssVerification: invalid rule:"
							+ rule.getCssText(), FileLogger.ERROR);
					return false;
				}
			}
		} catch (IllegalArgumentException ill) {
			log.log("class CssVerification: readCSS: IllegalArgumentException:"
					+ ill.getMessage(), FileLogger.ERROR);
			return false;
		} catch (Exception ex) {
			log.log("class CssVerification: readCSS: Exception:"
					+ ex.getMessage(), FileLogger.ERROR);
			return false;
		}
		log.log("class CssVerification: readCSS: success",
				FileLogger.INFO);
		return true;
	}

	/**
	 * Parses a comma-separated selector group and requires every member to be either a whitelisted
	 * element (or "*") or such an element with one allowed condition. Any other selector kind, for
	 * example descendant or child combinations, returns false, and an exception while parsing is
	 * caught here and also yields false.
	 */
	private boolean checkSelectors(String selector) {

		try {
			log.log("class CssVerification: readSelector: start",
					FileLogger.INFO);
			SelectorList selList = new CSSOMParser()
					.parseSelectors(new InputSource(new StringReader(selector)));
			Selector sel;
			for (int i = 0; i < selList.getLength(); i++) {
				sel = selList.item(i);
				// Example: "h1, p" gives two element selectors, and both names must appear in
				// allowedElements.
				if (sel.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR) {
					log.log(
							"class CssVerification: readSelector: element selector",
							FileLogger.INFO);
					if (!isKnownElement(sel.toString())
							&& !sel.toString().equalsIgnoreCase("*")) {
						log.log("class CssVerification: readSelector: invalid value:"
										+ sel, FileLogger.INFO);
						return false;
					}
				} else if (sel.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR) {
					log.log(
							"class CssVerification: readSelector: conditional selector",
							FileLogger.INFO);

					String condition;
					ConditionalSelector condSel = (ConditionalSelector) sel;
					SimpleSelector simpleSel = condSel.getSimpleSelector();
					CombinatorCondition combinatedCond;

					// The element part is checked first in every condition branch, so "blink.note"
					// fails even though a class condition alone would pass.
					if (condSel.getCondition().getConditionType() == Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION) {
						log
								.log(
										"class CssVerification: readSelector: one of attribute condition",
										FileLogger.INFO);
						if (!isKnownElement(simpleSel.toString())
								&& !simpleSel.toString().equalsIgnoreCase("*")) {
							log.log("class CssVerification: readSelector: invalid value:"
											+ sel, FileLogger.ERROR);
							return false;
						}
						log.log("class CssVerification: readSelector: selector:"
										+ simpleSel.toString(),
								FileLogger.INFO);
						// A ~= attribute test is only allowed on class, which checkCondition tests
						// after dropping the surrounding brackets.
						condition = condSel.getCondition().toString();
						if (!checkCondition(condition)) {
							log
									.log(
											"class CssVerification: readSelector: invalid value",
											FileLogger.ERROR);
							return false;
						}
					} else if (condSel.getCondition().getConditionType() == Condition.SAC_ATTRIBUTE_CONDITION) {
						log
								.log(
										"class CssVerification: readSelector: attribute condition",
										FileLogger.INFO);
						if (!isKnownElement(simpleSel.toString())
								&& !simpleSel.toString().equalsIgnoreCase("*")) {
							log.log("class CssVerification: readSelector: invalid value:"
											+ sel, FileLogger.ERROR);
							return false;
						}
						log.log("class CssVerification: readSelector: selector:"
										+ simpleSel.toString(),
								FileLogger.INFO);
						// The condition's text form is bracketed, so dropping the first and last
						// characters leaves text such as class=note for the prefix test.
						condition = condSel.getCondition().toString();
						condition = condition.substring(1, condition.length()
								- 1);
						if (!isClassAttribute(condition)) {
							log
									.log(
											"class CssVerification: readSelector: invalid attribute condition:"
													+ sel,
											FileLogger.ERROR);
							return false;
						}

					} else if (condSel.getCondition().getConditionType() == Condition.SAC_ID_CONDITION) {
						log.log(
								"class CssVerification: readSelector: ID condition",
								FileLogger.INFO);
						// For ID and class conditions only the element part is checked; the id or
						// class name itself is not restricted.
						if (!isKnownElement(simpleSel.toString())
								&& !simpleSel.toString().equalsIgnoreCase("*")) {
							log.log("class CssVerification: readSelector: invalid value:"
											+ sel, FileLogger.ERROR);
							return false;
						}
					} else if (condSel.getCondition().getConditionType() == Condition.SAC_CLASS_CONDITION) {
						log.log(
								"class CssVerification: readSelector: CLASS condition",
								FileLogger.INFO);
						if (!isKnownElement(simpleSel.toString())
								&& !simpleSel.toString().equalsIgnoreCase("*")) {
							log.log("class CssVerification: readSelector: invalid value:"
											+ sel, FileLogger.ERROR);
							return false;
						}
					} else if (condSel.getCondition().getConditionType() == Condition.SAC_AND_CONDITION) {
						log.log(
								"class CssVerification: readSelector: AND condition",
								FileLogger.INFO);
						// A compound condition arrives as an AND of two conditions; each half is
						// joined back onto the element text and checked by a recursive call, which
						// splits any nested AND again.
						combinatedCond = (CombinatorCondition) condSel
								.getCondition();
						// check both parts of the combined condition separately
						if (!checkSelectors(simpleSel.toString()
								+ combinatedCond.getFirstCondition().toString()))
							return false;
						if (!checkSelectors(simpleSel.toString()
								+ combinatedCond.getSecondCondition()
										.toString()))
							return false;
					} else {
						log.log(
								"class CssVerification: readSelector: invalid condition:"
										+ sel, FileLogger.ERROR);
						return false;
					}
				} else {
					log
							.log(
									"class CssVerification: readSelector: invalid selector:"
											+ sel, FileLogger.ERROR);
					return false;
				}
			}

		} catch (Exception ex) {
			log.log("class CssVerification: readSelector: Exception:"
					+ ex.getMessage(), FileLogger.ERROR);
			return false;
		}
		log.log("class CssVerification: readSelector: success",
				FileLogger.INFO);
		return true;
	}

	/**
	 * Takes a condition's text form, drops its first and last characters and accepts it only if
	 * what remains starts with class= or class~=; for example "[class~=box]" becomes "class~=box"
	 * and passes.
	 */
	private boolean checkCondition(String cond) {
		cond = cond.substring(1, cond.length() - 1);
		if (!isClassAttribute(cond)) {
			return false;
		}
		return true;
	}

	/**
	 * Cuts out the declaration block, splits it on ';' into declarations and each of those on ':'
	 * into property and value, and returns false at the first property or value outside the
	 * whitelists. An empty block is rejected, while a trailing ';' adds no extra token because
	 * StringTokenizer skips empty tokens.
	 */
	private boolean checkDeclarations(String rule) {
		StringTokenizer stProp, stSel = null;
		String declarations, property, value;
		// Keeps the text after the first '{' and drops the last character, taken as the closing
		// brace; for "body { color: red }" this leaves " color: red ".
		declarations = rule.substring(rule.indexOf("{") + 1, rule.length() - 1);

		if (declarations.length() == 0) {
			log.log(
					"class CssVerification: checkSelectorProperties: error in declaration:"
							+ rule, FileLogger.ERROR);
			return false;
		}

		stSel = new StringTokenizer(declarations.trim(), ";", false);
		while (stSel.hasMoreTokens()) {
			stProp = new StringTokenizer(stSel.nextToken().trim(), ":", false);
			// Tokens are taken two at a time, so a third ':'-separated part is checked as another
			// property name, and a declaration with no ':' throws NoSuchElementException when the
			// value is read, which check catches as a rejection.
			while (stProp.hasMoreTokens()) {
				property = stProp.nextToken();
				if (allowedProperties.indexOf(("," + property + ",")
						.toLowerCase()) < 0) {
					log.log(
							"class CssVerification: checkSelectorProperties: invalid CSS-property:"
									+ property, FileLogger.ERROR);
					return false;
				}
				value = stProp.nextToken().trim();
				if (lengthProperties.indexOf(("," + property + ",").toLowerCase()) > -1) {
					if (!checkLength(value))
						return false;
				} else if (property.equalsIgnoreCase("list-style-type")) {
					if (listStyleTypes.indexOf(("," + value + ",")
							.toLowerCase()) < 0) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: list-style-type contains invalid value:"
												+ value,
										FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("color")
						|| property.equalsIgnoreCase("background-color")) {
					if (!checkColor(value)) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property:"
												+ property
												+ " contains invalid color specification:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("font-family")) {
					// Exactly one generic family is accepted; a list such as "Arial, serif" is
					// compared as a whole and fails.
					if (!value.equalsIgnoreCase("serif")
							&& !value.equalsIgnoreCase("sans-serif")
							&& !value.equalsIgnoreCase("monospace")) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property font-family contains invalid value:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("font-style")) {
					if (!value.equalsIgnoreCase("normal")
							&& !value.equalsIgnoreCase("italic")) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property font-style contains invalid value:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("font-weight")) {
					if (!value.equalsIgnoreCase("normal")
							&& !value.equalsIgnoreCase("bold")) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property font-weight contains invalid value:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("font-size")) {
					if (!checkFontSize(value)) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property font-size contains invalid value:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("text-align")) {
					if (!value.equalsIgnoreCase("left")
							&& !value.equalsIgnoreCase("right")
							&& !value.equalsIgnoreCase("center")) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property text-align contains invalid value:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("text-decoration")) {
					if (!value.equalsIgnoreCase("none")
							&& !value.equalsIgnoreCase("underline")
							&& !value.equalsIgnoreCase("line-through")) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property text-decoration contains invalid value:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else if (property.equalsIgnoreCase("vertical-align")) {
					if (!value.equalsIgnoreCase("sub")
							&& !value.equalsIgnoreCase("super")) {
						log
								.log(
										"class CssVerification: checkSelectorProperties: CSS-property vertical-align contains invalid value:"
												+ value, FileLogger.ERROR);
						return false;
					}
				} else {
					log.log(
							"class CssVerification: checkSelectorProperties: invalid CSS-property:"
									+ property, FileLogger.ERROR);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Accepts a non-negative length. A bare number such as "0" or "1.5" passes on the parse alone;
	 * otherwise digits and dots must be followed by one of lengthUnits, so "2.5mm" splits at 'm'
	 * and finds "mm", while "5em" yields "em" and fails.
	 */
	private boolean checkLength(String value) {
		String number = "";
		value = value.trim();
		try {
			if (Float.parseFloat(value) < 0) {
				log.log(
						"class CssVerification: checkUnitLengths: Negative values not allowed:"
								+ value, FileLogger.ERROR);
				return false;
			}
			return true;
		} catch (NumberFormatException e) {
		}
		// Reached only when the value is not a plain number, so "-3px" is caught here rather than
		// by the parse.
		if (value.charAt(0) == '-') {
			log.log(
					"class CssVerification: checkUnitLengths: Negative values not allowed:"
							+ value, FileLogger.ERROR);
			return false;
		}
		// the part after the number must be an allowed unit
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))
					&& value.charAt(i) != '.') {
				number = value.substring(i, value.length());
				if (lengthUnits.indexOf(("," + number + ",").toLowerCase()) < 0) {
					log.log(
							"class CssVerification: checkUnitLengths: Detected invalid length specification:"
									+ number, FileLogger.ERROR);
					return false;
				}
				return true;
			}
		}
		// Reached when no unit character was found yet the text did not parse as a number, such as
		// "1.2.3", which is rejected.
		return false;
	}

	/**
	 * Accepts one of the sixteen colorNames or an rgb(...) form with exactly three comma-separated
	 * parts, each a number from 0 to 255 or a percentage from 0 to 100; hex forms such as "#fff"
	 * are rejected. Example: "rgb(10%, 200, 0)" gives 10 within 0..100, then 200 and 0 within
	 * 0..255, count 3, so true, while "rgb(1,2)" counts 2 and fails.
	 */
	private boolean checkColor(String color) {
		int parenthesePos;
		color = color.trim();
		StringTokenizer stColor;
		String rgb, value;
		int count = 0;

		if (colorNames.indexOf(("," + color + ",").toLowerCase()) < 0) {
			if ((parenthesePos = color.indexOf("(")) > -1
					&& color.substring(0, parenthesePos).trim().equalsIgnoreCase("rgb")) {
				// Everything between the first '(' and the final character is taken, the final
				// character being dropped as the closing parenthesis.
				rgb = color.substring(parenthesePos + 1, color.length() - 1);
				stColor = new StringTokenizer(rgb.trim(), ",", false);
				while (stColor.hasMoreTokens()) {
					value = stColor.nextToken().trim();
					try {
						if ((parenthesePos = value.indexOf("%")) < 0) {
							float f = Float.parseFloat(value);
							if (f < 0 || f > 255) {
								log
										.log(
												"class CssVerification: checkColorsValid: Value is not between 0 and 255:"
														+ f,
												FileLogger.ERROR);
								return false;
							}
						} else {
							float f = Float.parseFloat(value.substring(0,
									parenthesePos).trim());
							if (f < 0 || f > 100) {
								log
										.log(
												"class CssVerification: checkColorsValid: Value is not between 0 and 100:"
														+ f,
												FileLogger.ERROR);
								return false;
							}
						}
					} catch (NumberFormatException nfe) {
						log.log(
								"class CssVerification: checkColorsValid: invalid value:"
										+ value, FileLogger.ERROR);
						return false;
					}
					count++;
				}
				// Counting after the loop rejects both too few and too many components.
				if (count != 3) {
					log
							.log(
									"class CssVerification: checkColorsValid: Color specification does not contain 3 values",
									FileLogger.ERROR);
					return false;
				}
			} else {
				if (color.equalsIgnoreCase("rgb")) {
					log
							.log(
									"class CssVerification: checkColorsValid: rgb format incorrect",
									FileLogger.ERROR);
				} else {
					log
							.log(
									"class CssVerification: checkColorsValid: color specification not allowed:"
											+ color, FileLogger.ERROR);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts an optional unsigned number followed by nothing or by one of fontSizeKeywords:
	 * "12pt" stops at 'p' and finds "pt", "medium" stops at once and finds the keyword, and "12"
	 * has no suffix so it only needs to parse as a float. A leading '-' is rejected first, since
	 * the scan itself lets '-' through.
	 */
	private boolean checkFontSize(String fontSize) {
		String number;
		int i = 0;
		boolean unitFound = false;
		fontSize = fontSize.trim();

		if (fontSize.startsWith("-")) {
			log.log(
					"class CssVerification: checkFontSize: Negative values not allowed:"
							+ fontSize, FileLogger.ERROR);
			return false;
		}

		while (i < fontSize.length()) {
			if (Character.isDigit(fontSize.charAt(i))
					|| fontSize.charAt(i) == '-' || fontSize.charAt(i) == '.') {
			} else {
				unitFound = true;
				number = fontSize.substring(i, fontSize.length());
				if (fontSizeKeywords.indexOf(("," + number + ",").toLowerCase()) < 0)
					return false;
				else
					return true;
			}
			i++;
		}
		// Without a suffix the scanned characters may still be malformed, such as "1-2", so a
		// float parse decides.
		if (unitFound == false) {
			try {
				Float.parseFloat(fontSize);
			} catch (NumberFormatException nfe) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Whole-item, case-insensitive lookup: "H1" probes ",h1," and matches, while "h" probes ",h,"
	 * and does not.
	 */
	private boolean isKnownElement(String element) {
		return (allowedElements.indexOf(("," + element + ",").toLowerCase()) > -1);

	}

	/**
	 * Only the prefix is tested, so any class value after class= or class~= is allowed.
	 */
	private boolean isClassAttribute(String value) {
		return (value.startsWith("class~=") || value.startsWith("class="));
	}
	/**
	 * Runs check on a small sample sheet with one body rule; the result shows only in the log.
	 */
	public static void main(String [] args){
		String cssText, selectors, styles;
		selectors = "body\r\n";
		selectors += "{\r\n";
		styles = "\tfont-family: serif;\r\n";
		styles += "\tfont-size: medium;\r\n";
		cssText = selectors + styles + "}  \r\n";

		CssVerifier verifier = new CssVerifier(cssText);
		verifier.check();
	}
}
