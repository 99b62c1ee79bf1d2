package at.bdc.mbsV6.css;

/**
 * This class contains all textfiles for creating the xhtml schemas
 */
public class XhtmlSchemaText {

    /**
     * Produces a top-level schema document that declares nothing itself and only merges eight
     * other documents through xs:include. xs:include places the included components in the
     * including namespace. Each included document must therefore declare the same xhtml target
     * namespace or none, and a document that targets another namespace makes the include an error.
     * blockDefault='#all' governs only the element declarations and complex types written in this
     * document itself. The included documents keep their own blocking defaults.
     */
    public static String getIncludeSchema() {
        // The += chain builds a new String at each step. For a few dozen fragments that is the
        // whole cost of a call, and nothing is cached between calls.
        String retVal = "";
        retVal += "<xs:schema targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml' xmlns:xs='http://www.w3.org/2001/XMLSchema' blockDefault='#all'>";
        // The order of these includes does not matter. XML Schema resolves group, type and element
        // references against the whole assembled schema, so a group in one included document may
        // name an element declared in a document included later. Each schemaLocation must match,
        // character for character, the name under which the referenced text is made available to
        // the schema processor.
        retVal += "  <xs:include schemaLocation='xhtml-struct-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-framework-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-text-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-style-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-table-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='slxhtml-model-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-list-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-blkpres-1.xsd'></xs:include>";
        retVal += "</xs:schema>";
        return retVal;
    }
    
    /**
     * Defines the named content groups that the element schemas use as content models, plus three
     * empty attribute groups that getCommonAttribsSchema references. It declares no elements. The
     * element refs inside its groups (style, br, span, em, strong, code, cite, h1 to h6, ul, ol,
     * dl, table, p, div, pre, blockquote, hr) resolve only when the documents declaring them are
     * in the same schema set. The groups are layered: .class groups list elements, and .mix groups
     * combine classes. Adding an element to a .class group therefore allows it in every mix built
     * from that class.
     */
    public static String getGroupsSchema() {
        String retVal = "";
        // None of the references in this document carry a prefix. Unprefixed names resolve through
        // the default xmlns declaration to the xhtml namespace, which is also the target
        // namespace, so they find the components declared in the other xhtml texts.
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        // These three attribute groups are empty, so Common.attrib, Core.attrib and I18n.attrib
        // gain nothing through them. An attribute declared in Common.extra would reach every
        // element whose attribute list uses Common.attrib. One declared in Core.extra.attrib would
        // also reach br, which uses Core.attrib directly.
        retVal += "  <xs:attributeGroup name='I18n.extra.attrib'></xs:attributeGroup>";
        retVal += "  <xs:attributeGroup name='Common.extra'></xs:attributeGroup>";
        retVal += "  <xs:attributeGroup name='Core.extra.attrib'></xs:attributeGroup>";
        // HeadOpts.mix offers style as optional inside a one-branch choice. minOccurs='0' sits on
        // the element particle, so the group matches either one style element or nothing.
        retVal += "  <xs:group name='HeadOpts.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:element ref='style' minOccurs='0'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // Edit.class, Script.class and Misc.extra each hold an empty choice and list no element,
        // so referencing them adds no allowed child. The names must still exist for the references
        // in Misc.class to resolve. Deleting one of these groups makes every group that refers to
        // it fail to compile.
        retVal += "  <xs:group name='Edit.class'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Script.class'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Misc.extra'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        // Misc.class combines three empty groups, so it currently admits no element. It is still
        // referenced from every .mix group below except InlinePre.mix. An element added to one of
        // its member groups therefore becomes allowed in all of those mixes at once.
        retVal += "  <xs:group name='Misc.class'>";
        retVal += "   <xs:choice>";
        retVal += "      <xs:group ref='Edit.class'/>";
        retVal += "      <xs:group ref='Script.class'/>";
        retVal += "      <xs:group ref='Misc.extra'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // InlStruct.class and InlPhras.class are the only inline groups that list elements. The
        // inline content allowed through Inline.class therefore comes down to br, span, em,
        // strong, code and cite. Every other class it references is an empty choice or an empty
        // sequence.
        retVal += "  <xs:group name='InlStruct.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:element ref='br'/>";
        retVal += "      <xs:element ref='span'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='InlPhras.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:element ref='em'/>";
        retVal += "      <xs:element ref='strong'/>";
        retVal += "      <xs:element ref='code'/>";
        retVal += "      <xs:element ref='cite'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='InlPres.class'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        // I18n.class, Anchor.class and Ruby.class use an empty sequence rather than an empty
        // choice. An empty sequence matches the absence of content, so as one branch of an
        // enclosing choice it consumes no element. Either form leaves the set of allowed elements
        // unchanged.
        retVal += "  <xs:group name='I18n.class'>";
        retVal += "    <xs:sequence/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Anchor.class'>";
        retVal += "    <xs:sequence/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='InlSpecial.class'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='InlForm.class'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Inline.extra'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Ruby.class'>";
        retVal += "    <xs:sequence/>";
        retVal += "  </xs:group>";
        // Inline.class references every inline class. InlNoRuby.class, InlinePre.mix and
        // InlNoAnchor.class repeat this list with branches removed. InlNoRuby.class drops
        // Ruby.class. InlinePre.mix drops InlPres, InlSpecial, InlForm and Ruby. InlNoAnchor.class
        // drops Anchor.class. All the removed branches are empty, so the four groups admit the
        // same elements today. They diverge as soon as an element is added to one of the removed
        // groups.
        retVal += "  <xs:group name='Inline.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='InlStruct.class'/>";
        retVal += "      <xs:group ref='InlPhras.class'/>";
        retVal += "      <xs:group ref='InlPres.class'/>";
        retVal += "      <xs:group ref='I18n.class'/>";
        retVal += "      <xs:group ref='Anchor.class'/>";
        retVal += "      <xs:group ref='InlSpecial.class'/>";
        retVal += "      <xs:group ref='InlForm.class'/>";
        retVal += "      <xs:group ref='Ruby.class'/>";
        retVal += "      <xs:group ref='Inline.extra'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // InlNoRuby.class differs from Inline.class only by leaving out Ruby.class. Any element
        // later placed in Ruby.class is allowed through Inline.class but not through this group or
        // InlNoRuby.mix.
        retVal += "  <xs:group name='InlNoRuby.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='InlStruct.class'/>";
        retVal += "      <xs:group ref='InlPhras.class'/>";
        retVal += "      <xs:group ref='InlPres.class'/>";
        retVal += "      <xs:group ref='I18n.class'/>";
        retVal += "      <xs:group ref='Anchor.class'/>";
        retVal += "      <xs:group ref='InlSpecial.class'/>";
        retVal += "      <xs:group ref='InlForm.class'/>";
        retVal += "      <xs:group ref='Inline.extra'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // InlinePre.mix is the content group for pre in getTextBlocksSchema. It leaves out the
        // presentational, special, form and ruby classes, and unlike the other .mix groups it does
        // not include Misc.class. Elements added later to any of those groups stay out of
        // preformatted text.
        retVal += "  <xs:group name='InlinePre.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='InlStruct.class'/>";
        retVal += "      <xs:group ref='InlPhras.class'/>";
        retVal += "      <xs:group ref='I18n.class'/>";
        retVal += "      <xs:group ref='Anchor.class'/>";
        retVal += "      <xs:group ref='Inline.extra'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='InlNoAnchor.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='InlStruct.class'/>";
        retVal += "      <xs:group ref='InlPhras.class'/>";
        retVal += "      <xs:group ref='InlPres.class'/>";
        retVal += "      <xs:group ref='I18n.class'/>";
        retVal += "      <xs:group ref='InlSpecial.class'/>";
        retVal += "      <xs:group ref='InlForm.class'/>";
        retVal += "      <xs:group ref='Ruby.class'/>";
        retVal += "      <xs:group ref='Inline.extra'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // Each .mix group pairs an inline class with Misc.class. Content models refer to these
        // mixes rather than to the classes, usually with minOccurs='0' and maxOccurs='unbounded'.
        // In a mixed type, that lets text and any number of the listed elements interleave in any
        // order.
        retVal += "  <xs:group name='InlNoAnchor.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='InlNoAnchor.class'/>";
        retVal += "      <xs:group ref='Misc.class'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Inline.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='Inline.class'/>";
        retVal += "      <xs:group ref='Misc.class'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='InlNoRuby.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='InlNoRuby.class'/>";
        retVal += "      <xs:group ref='Misc.class'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // Heading.class offers the six heading elements as alternatives. Each heading is declared
        // with its own type in getTextBlocksSchema. Removing one here only stops it from appearing
        // as block content; its element declaration stays.
        retVal += "  <xs:group name='Heading.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:element ref='h1'/>";
        retVal += "      <xs:element ref='h2'/>";
        retVal += "      <xs:element ref='h3'/>";
        retVal += "      <xs:element ref='h4'/>";
        retVal += "      <xs:element ref='h5'/>";
        retVal += "      <xs:element ref='h6'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // List.class names ul, ol and dl, which getListSchema declares. Through Block.mix,
        // Flow.mix and BlkNoForm.mix, lists may appear wherever block content is allowed,
        // including inside li and dd.
        retVal += "  <xs:group name='List.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:element ref='ul'/>";
        retVal += "      <xs:element ref='ol'/>";
        retVal += "      <xs:element ref='dl'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // Table.class is reached two ways: through BlkSpecial.class inside Block.class, and
        // directly from BlkNoForm.mix. Adding a second element here adds it to both paths.
        retVal += "  <xs:group name='Table.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:element ref='table'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Form.class'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Fieldset.class'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        // BlkStruct.class admits p and div, and BlkPhras.class admits pre and blockquote. All four
        // are declared with their content models in getDivParagraphSchema and getTextBlocksSchema.
        retVal += "  <xs:group name='BlkStruct.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:element ref='p'/>";
        retVal += "      <xs:element ref='div'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='BlkPhras.class'>";
        retVal += "   <xs:choice>";
        retVal += "      <xs:element ref='pre'/>";
        retVal += "      <xs:element ref='blockquote'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // BlkPres.class wraps hr in a sequence with the default occurrence of 1, so the group
        // matches exactly one hr. Repetition comes from the maxOccurs on the content model that
        // references the mix, not from this group.
        retVal += "  <xs:group name='BlkPres.class'>";
        retVal += "    <xs:sequence>";
        retVal += "      <xs:element ref='hr'/>";
        retVal += "    </xs:sequence>";
        retVal += "  </xs:group>";
        // BlkSpecial.class combines Table.class with the empty Form.class and Fieldset.class. At
        // present, table is the only element it admits.
        retVal += "  <xs:group name='BlkSpecial.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='Table.class'/>";
        retVal += "      <xs:group ref='Form.class'/>";
        retVal += "      <xs:group ref='Fieldset.class'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Block.extra'>";
        retVal += "    <xs:choice/>";
        retVal += "  </xs:group>";
        // Block.class collects the block classes. Block.mix adds headings, lists and Misc.class,
        // and it is the content group for blockquote and body.
        retVal += "  <xs:group name='Block.class'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='BlkStruct.class'/>";
        retVal += "      <xs:group ref='BlkPhras.class'/>";
        retVal += "      <xs:group ref='BlkPres.class'/>";
        retVal += "      <xs:group ref='BlkSpecial.class'/>";
        retVal += "      <xs:group ref='Block.extra'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "  <xs:group name='Block.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='Heading.class'/>";
        retVal += "      <xs:group ref='List.class'/>";
        retVal += "      <xs:group ref='Block.class'/>";
        retVal += "      <xs:group ref='Misc.class'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // Flow.mix is Block.mix plus Inline.class, so block and inline elements may appear side by
        // side. div, li, dd, td and th use it. Under the unique particle attribution rule, an
        // element reachable through two branches of this choice makes the schema fail to compile.
        // Each element should therefore sit in only one of the classes combined here.
        retVal += "  <xs:group name='Flow.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='Heading.class'/>";
        retVal += "      <xs:group ref='List.class'/>";
        retVal += "      <xs:group ref='Block.class'/>";
        retVal += "      <xs:group ref='Inline.class'/>";
        retVal += "      <xs:group ref='Misc.class'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        // BlkNoForm.mix spells out the block classes instead of referencing Block.class. It lists
        // Table.class directly where Block.class goes through BlkSpecial.class, so Form.class and
        // Fieldset.class are left out. The space before the slash in the BlkPhras.class reference
        // is ordinary XML whitespace and has no effect.
        retVal += "  <xs:group name='BlkNoForm.mix'>";
        retVal += "    <xs:choice>";
        retVal += "      <xs:group ref='Heading.class'/>";
        retVal += "      <xs:group ref='List.class'/>";
        retVal += "      <xs:group ref='BlkStruct.class'/>";
        retVal += "      <xs:group ref='BlkPhras.class' />";
        retVal += "      <xs:group ref='BlkPres.class'/>";
        retVal += "      <xs:group ref='Table.class'/>";
        retVal += "      <xs:group ref='Block.extra'/>";
        retVal += "      <xs:group ref='Misc.class'/>";
        retVal += "    </xs:choice>";
        retVal += "  </xs:group>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    
    /**
     * Defines the attribute groups that element attribute lists build on. Common.attrib nests
     * Core.attrib (id, class, the empty title group and Core.extra.attrib) with I18n.attrib and
     * Common.extra. The .extra groups are declared in getGroupsSchema, so this document compiles
     * only together with it. The attributes Common.attrib actually offers are id and class.
     */
    public static String getCommonAttribsSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        // The XML namespace is brought in with xs:import rather than xs:include because its
        // namespace differs from the xhtml target. Of the texts in this class, only
        // getXmlNamespaceSchema declares that target namespace.
        retVal += "  <xs:import namespace='http://www.w3.org/XML/1998/namespace' schemaLocation='XMLBase.xsd'/>";
        retVal += "  <xs:attributeGroup name='id'>";
        // Type xs:ID requires each id value to be an NCName that is unique within the validated
        // instance. Two elements with id='a' fail validation, and so does an id that starts with a
        // digit, such as '1a'.
        retVal += "    <xs:attribute name='id' type='xs:ID'/>";
        retVal += "  </xs:attributeGroup>";
        retVal += "  <xs:attributeGroup name='class'>";
        // xs:NMTOKENS takes a whitespace-separated list of one or more name tokens. class='note
        // wide' is two tokens, while class='' fails because the list needs at least one item.
        retVal += "    <xs:attribute name='class' type='xs:NMTOKENS'/>";
        retVal += "  </xs:attributeGroup>";
        // The title attribute group is declared empty, so Core.attrib offers no title attribute
        // even though it references this group.
        retVal += "    <xs:attributeGroup name='title'></xs:attributeGroup>";
        retVal += "  <xs:attributeGroup name='Core.attrib'>";
        retVal += "    <xs:attributeGroup ref='id'/>";
        retVal += "    <xs:attributeGroup ref='class'/>";
        retVal += "    <xs:attributeGroup ref='title'/>";
        retVal += "    <xs:attributeGroup ref='Core.extra.attrib'/>";
        retVal += "  </xs:attributeGroup>";
        // I18n.attrib contains only the empty I18n.extra.attrib. Elements whose attribute lists
        // rely on I18n.attrib alone, such as title, head and html, get no attribute from it.
        retVal += "    <xs:attributeGroup name='I18n.attrib'>";
        retVal += "      <xs:attributeGroup ref='I18n.extra.attrib'/>";
        retVal += "    </xs:attributeGroup>";
        // Common.attrib nests Core.attrib, so id and class reach elements through two levels of
        // groups. Every attribute name reachable through one attribute list must be unique. Adding
        // an id to Common.extra, for instance, would clash with the one in Core.attrib.
        retVal += "  <xs:attributeGroup name='Common.attrib'>";
        retVal += "    <xs:attributeGroup ref='Core.attrib'/>";
        retVal += "    <xs:attributeGroup ref='I18n.attrib'/>";
        retVal += "    <xs:attributeGroup ref='Common.extra'/>";
        retVal += "  </xs:attributeGroup>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares the block text elements address, blockquote, pre and h1 to h6. Each follows the
     * same four steps: an attlist group, a content group, a complexType combining the two, and a
     * global element of that type. Content groups refer to Inline.mix, Block.mix or InlinePre.mix
     * from getGroupsSchema, and attlists refer to Common.attrib from getCommonAttribsSchema, so
     * both must be in the same schema set. mixed='true' allows character data between child
     * elements; a type without it rejects non-whitespace text.
     */
    public static String getTextBlocksSchema() {
        String retVal = "";
        retVal += "<xs:schema targetNamespace='http://www.w3.org/1999/xhtml' xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='http://www.w3.org/1999/xhtml'>";
        // The import makes xml:space available to pre.attlist below. Without it, that attribute
        // reference cannot resolve and the document fails to compile.
        retVal += "<xs:import namespace='http://www.w3.org/XML/1998/namespace' schemaLocation='XMLBase.xsd'/>";
        retVal += "<xs:attributeGroup name='address.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='address.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        // address takes optional, repeatable Inline.mix content in a mixed type. An empty address,
        // plain text, or text with inline elements such as em all pass; a p inside address fails.
        retVal += "<xs:complexType name='address.type' mixed='true'>";
        retVal += "<xs:group ref='address.content'/>";
        retVal += "<xs:attributeGroup ref='address.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='address' type='address.type'/>";
        retVal += "<xs:attributeGroup name='blockquote.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // blockquote.content leaves minOccurs at its default of 1, so a blockquote needs at least
        // one Block.mix child. blockquote.type is not mixed, so text must sit inside a child:
        // '<blockquote>text</blockquote>' fails while '<blockquote><p>text</p></blockquote>'
        // passes.
        retVal += "<xs:group name='blockquote.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Block.mix' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='blockquote.type'>";
        retVal += "<xs:group ref='blockquote.content'/>";
        retVal += "<xs:attributeGroup ref='blockquote.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='blockquote' type='blockquote.type'/>";
        retVal += "<xs:attributeGroup name='pre.attlist'>";
        // xml:space is referenced from the imported XML namespace. Its declaration in
        // getXmlNamespaceSchema carries default='preserve', so a schema-aware parser that applies
        // defaults reports 'preserve' for a pre that has no such attribute.
        retVal += "<xs:attribute ref='xml:space'/>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // pre.content uses InlinePre.mix, so pre takes text with the inline elements of
        // InlStruct.class and InlPhras.class. An empty pre is valid because minOccurs is 0.
        retVal += "<xs:group name='pre.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='InlinePre.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='pre.type' mixed='true'>";
        retVal += "<xs:group ref='pre.content'/>";
        retVal += "<xs:attributeGroup ref='pre.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='pre' type='pre.type'/>";
        retVal += "<xs:attributeGroup name='heading.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:complexType name='heading.type' mixed='true'>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "<xs:attributeGroup ref='heading.attlist'/>";
        retVal += "</xs:complexType>";
        // Each of h1 to h6 repeats the same attlist, content group and type under its own name
        // rather than sharing one. Changing the content rules for headings means editing all six
        // blocks; editing one leaves the other five as they were.
        retVal += "<xs:attributeGroup name='h1.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='h1.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='h1.type' mixed='true'>";
        retVal += "<xs:group ref='h1.content'/>";
        retVal += "<xs:attributeGroup ref='h1.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='h1' type='h1.type'/>";
        retVal += "<xs:attributeGroup name='h2.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='h2.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='h2.type' mixed='true'>";
        retVal += "<xs:group ref='h2.content'/>";
        retVal += "<xs:attributeGroup ref='h2.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='h2' type='h2.type'/>";
        retVal += "<xs:attributeGroup name='h3.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='h3.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='h3.type' mixed='true'>";
        retVal += "<xs:group ref='h3.content'/>";
        retVal += "<xs:attributeGroup ref='h3.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='h3' type='h3.type'/>";
        retVal += "<xs:attributeGroup name='h4.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='h4.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='h4.type' mixed='true'>";
        retVal += "<xs:group ref='h4.content'/>";
        retVal += "<xs:attributeGroup ref='h4.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='h4' type='h4.type'/>";
        retVal += "<xs:attributeGroup name='h5.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='h5.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='h5.type' mixed='true'>";
        retVal += "<xs:group ref='h5.content'/>";
        retVal += "<xs:attributeGroup ref='h5.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='h5' type='h5.type'/>";
        retVal += "<xs:attributeGroup name='h6.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='h6.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='h6.type' mixed='true'>";
        retVal += "<xs:group ref='h6.content'/>";
        retVal += "<xs:attributeGroup ref='h6.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='h6' type='h6.type'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares hr with an empty content group and a type that is not mixed, so an hr must be
     * empty. Both child elements and text fail, while '<hr/>' and '<hr></hr>' pass. Its attributes
     * are those of Common.attrib.
     */
    public static String getHrSchema() {
        String retVal = "";
        retVal += "<xs:schema targetNamespace='http://www.w3.org/1999/xhtml' xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='http://www.w3.org/1999/xhtml'>";
        retVal += "  <xs:attributeGroup name='hr.attlist'>";
        retVal += "    <xs:attributeGroup ref='Common.attrib'/>";
        retVal += "  </xs:attributeGroup>";
        retVal += "  <xs:group name='hr.content'>";
        retVal += "    <xs:sequence/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:complexType name='hr.type'>";
        retVal += "    <xs:group ref='hr.content'/>";
        retVal += "    <xs:attributeGroup ref='hr.attlist'/>";
        retVal += "  </xs:complexType>";
        retVal += "  <xs:element name='hr' type='hr.type'/>";
        retVal += "</xs:schema>";

        return retVal;
    }
    
    /**
     * Declares div and p using the shared four-step pattern. div takes Flow.mix, so it may nest
     * block and inline elements, including further div and p elements. p takes only Inline.mix, so
     * a p or a div inside a p fails validation. Both types are mixed and both content groups set
     * minOccurs='0', so '<div/>' and '<p/>' are valid.
     */
    public static String getDivParagraphSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        retVal += "  <xs:attributeGroup name='div.attlist'>";
        retVal += "    <xs:attributeGroup ref='Common.attrib'/>";
        retVal += "  </xs:attributeGroup>";
        retVal += "  <xs:group name='div.content'>";
        retVal += "     <xs:sequence>";
        retVal += "        <xs:group ref='Flow.mix' minOccurs='0' maxOccurs='unbounded'/>     ";
        retVal += "     </xs:sequence>";
        retVal += "  </xs:group>";
        retVal += "  <xs:complexType name='div.type' mixed='true'>";
        retVal += "    <xs:group ref='div.content'/>";
        retVal += "    <xs:attributeGroup ref='div.attlist'/>";
        retVal += "  </xs:complexType>";
        retVal += "  <xs:element name='div' type='div.type'/>";
        retVal += "  <xs:attributeGroup name='p.attlist'>";
        retVal += "    <xs:attributeGroup ref='Common.attrib'/>";
        retVal += "  </xs:attributeGroup>";
        retVal += "  <xs:group name='p.content'>";
        retVal += "     <xs:sequence>";
        retVal += "       <xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "     </xs:sequence>";
        retVal += "  </xs:group>";
        retVal += "  <xs:complexType name='p.type' mixed='true'>";
        retVal += "    <xs:group ref='p.content'/>";
        retVal += "    <xs:attributeGroup ref='p.attlist'/>";
        retVal += "  </xs:complexType>";
        retVal += "  <xs:element name='p' type='p.type'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Returns a schema document whose content lies in its internal DTD subset: named character
     * entities, each mapped to a character reference, followed by an xs:schema element with no
     * components. The entities are declared in this document's own DOCTYPE, so they take effect
     * when this text is parsed. A parser configured to refuse DOCTYPE declarations rejects the
     * text outright. The XML comments after each declaration are part of the returned string and
     * are legal inside the internal subset.
     */
    public static String getEntitiesSchema() {
        String retVal = "";
        // The DOCTYPE name must be 'xs:schema' to match the root element. A mismatch is a validity
        // error, not a well-formedness error, so a non-validating parser accepts the text either
        // way.
        retVal += "<!DOCTYPE xs:schema [";
        // Each declaration maps a name to a decimal character reference, which the parser expands
        // once when it reads the entity value. With single-quote delimiters and only a reference
        // inside, each value holds exactly one character. Entity names are case-sensitive, so
        // Agrave and agrave are distinct entities.
        retVal += "<!ENTITY nbsp   '&#160;' ><!-- no-break space = non-breaking space, U+00A0 ISOnum -->";
        retVal += "<!ENTITY iexcl  '&#161;' ><!-- inverted exclamation mark, U+00A1 ISOnum -->";
        retVal += "<!ENTITY cent   '&#162;' ><!-- cent sign, U+00A2 ISOnum -->";
        retVal += "<!ENTITY pound  '&#163;' ><!-- pound sign, U+00A3 ISOnum -->";
        retVal += "<!ENTITY curren '&#164;' ><!-- currency sign, U+00A4 ISOnum -->";
        retVal += "<!ENTITY yen    '&#165;' ><!-- yen sign = yuan sign, U+00A5 ISOnum -->";
        retVal += "<!ENTITY brvbar '&#166;' ><!-- broken bar = broken vertical bar, U+00A6 ISOnum -->";
        retVal += "<!ENTITY sect   '&#167;' ><!-- section sign, U+00A7 ISOnum -->";
        retVal += "<!ENTITY uml    '&#168;' ><!-- diaeresis = spacing diaeresis, U+00A8 ISOdia -->";
        retVal += "<!ENTITY copy   '&#169;' ><!-- copyright sign, U+00A9 ISOnum -->";
        retVal += "<!ENTITY ordf   '&#170;' ><!-- feminine ordinal indicator, U+00AA ISOnum -->";
        retVal += "<!ENTITY laquo  '&#171;' ><!-- left-pointing double angle quotation mark = left pointing guillemet, U+00AB ISOnum -->";
        retVal += "<!ENTITY not    '&#172;' ><!-- not sign, U+00AC ISOnum -->";
        retVal += "<!ENTITY shy    '&#173;' ><!-- soft hyphen = discretionary hyphen, U+00AD ISOnum -->";
        retVal += "<!ENTITY reg    '&#174;' ><!-- registered sign = registered trade mark sign, U+00AE ISOnum -->";
        retVal += "<!ENTITY macr   '&#175;' ><!-- macron = spacing macron = overline = APL overbar, U+00AF ISOdia -->";
        retVal += "<!ENTITY deg    '&#176;' ><!-- degree sign, U+00B0 ISOnum -->";
        retVal += "<!ENTITY plusmn '&#177;' ><!-- plus-minus sign = plus-or-minus sign, U+00B1 ISOnum -->";
        retVal += "<!ENTITY sup2   '&#178;' ><!-- superscript two = superscript digit two = squared, U+00B2 ISOnum -->";
        retVal += "<!ENTITY sup3   '&#179;' ><!-- superscript three = superscript digit three = cubed, U+00B3 ISOnum -->";
        retVal += "<!ENTITY acute  '&#180;' ><!-- acute accent = spacing acute, U+00B4 ISOdia -->";
        retVal += "<!ENTITY micro  '&#181;' ><!-- micro sign, U+00B5 ISOnum -->";
        retVal += "<!ENTITY para   '&#182;' ><!-- pilcrow sign = paragraph sign, U+00B6 ISOnum -->";
        retVal += "<!ENTITY middot '&#183;' ><!-- middle dot = Georgian comma = Greek middle dot, U+00B7 ISOnum -->";
        retVal += "<!ENTITY cedil  '&#184;' ><!-- cedilla = spacing cedilla, U+00B8 ISOdia -->";
        retVal += "<!ENTITY sup1   '&#185;' ><!-- superscript one = superscript digit one, U+00B9 ISOnum -->";
        retVal += "<!ENTITY ordm   '&#186;' ><!-- masculine ordinal indicator, U+00BA ISOnum -->";
        retVal += "<!ENTITY raquo  '&#187;' ><!-- right-pointing double angle quotation mark = right pointing guillemet, U+00BB ISOnum -->";
        retVal += "<!ENTITY frac14 '&#188;' ><!-- vulgar fraction one quarter = fraction one quarter, U+00BC ISOnum -->";
        retVal += "<!ENTITY frac12 '&#189;' ><!-- vulgar fraction one half = fraction one half, U+00BD ISOnum -->";
        retVal += "<!ENTITY frac34 '&#190;' ><!-- vulgar fraction three quarters = fraction three quarters, U+00BE ISOnum -->";
        retVal += "<!ENTITY iquest '&#191;' ><!-- inverted question mark = turned question mark, U+00BF ISOnum -->";
        retVal += "<!ENTITY Agrave '&#192;' ><!-- latin capital A with grave = latin capital A grave, U+00C0 ISOlat1 -->";
        retVal += "<!ENTITY Aacute '&#193;' ><!-- latin capital A with acute, U+00C1 ISOlat1 -->";
        retVal += "<!ENTITY Acirc  '&#194;' ><!-- latin capital A with circumflex, U+00C2 ISOlat1 -->";
        retVal += "<!ENTITY Atilde '&#195;' ><!-- latin capital A with tilde, U+00C3 ISOlat1 -->";
        retVal += "<!ENTITY Auml   '&#196;' ><!-- latin capital A with diaeresis, U+00C4 ISOlat1 -->";
        retVal += "<!ENTITY Aring  '&#197;' ><!-- latin capital A with ring above = latin capital A ring, U+00C5 ISOlat1 -->";
        retVal += "<!ENTITY AElig  '&#198;' ><!-- latin capital AE = latin capital ligature AE, U+00C6 ISOlat1 -->";
        retVal += "<!ENTITY Ccedil '&#199;' ><!-- latin capital C with cedilla, U+00C7 ISOlat1 -->";
        retVal += "<!ENTITY Egrave '&#200;' ><!-- latin capital E with grave, U+00C8 ISOlat1 -->";
        retVal += "<!ENTITY Eacute '&#201;' ><!-- latin capital E with acute, U+00C9 ISOlat1 -->";
        retVal += "<!ENTITY Ecirc  '&#202;' ><!-- latin capital E with circumflex, U+00CA ISOlat1 -->";
        retVal += "<!ENTITY Euml   '&#203;' ><!-- latin capital E with diaeresis, U+00CB ISOlat1 -->";
        retVal += "<!ENTITY Igrave '&#204;' ><!-- latin capital I with grave, U+00CC ISOlat1 -->";
        retVal += "<!ENTITY Iacute '&#205;' ><!-- latin capital I with acute, U+00CD ISOlat1 -->";
        retVal += "<!ENTITY Icirc  '&#206;' ><!-- latin capital I with circumflex, U+00CE ISOlat1 -->";
        retVal += "<!ENTITY Iuml   '&#207;' ><!-- latin capital I with diaeresis, U+00CF ISOlat1 -->";
        retVal += "<!ENTITY ETH    '&#208;' ><!-- latin capital ETH, U+00D0 ISOlat1 -->";
        retVal += "<!ENTITY Ntilde '&#209;' ><!-- latin capital N with tilde, U+00D1 ISOlat1 -->";
        retVal += "<!ENTITY Ograve '&#210;' ><!-- latin capital O with grave, U+00D2 ISOlat1 -->";
        retVal += "<!ENTITY Oacute '&#211;' ><!-- latin capital O with acute, U+00D3 ISOlat1 -->";
        retVal += "<!ENTITY Ocirc  '&#212;' ><!-- latin capital O with circumflex, U+00D4 ISOlat1 -->";
        retVal += "<!ENTITY Otilde '&#213;' ><!-- latin capital O with tilde, U+00D5 ISOlat1 -->";
        retVal += "<!ENTITY Ouml   '&#214;' ><!-- latin capital O with diaeresis, U+00D6 ISOlat1 -->";
        retVal += "<!ENTITY times  '&#215;' ><!-- multiplication sign, U+00D7 ISOnum -->";
        retVal += "<!ENTITY Oslash '&#216;' ><!-- latin capital O with stroke = latin capital O slash, U+00D8 ISOlat1 -->";
        retVal += "<!ENTITY Ugrave '&#217;' ><!-- latin capital U with grave, U+00D9 ISOlat1 -->";
        retVal += "<!ENTITY Uacute '&#218;' ><!-- latin capital U with acute, U+00DA ISOlat1 -->";
        retVal += "<!ENTITY Ucirc  '&#219;' ><!-- latin capital U with circumflex, U+00DB ISOlat1 -->";
        retVal += "<!ENTITY Uuml   '&#220;' ><!-- latin capital U with diaeresis, U+00DC ISOlat1 -->";
        retVal += "<!ENTITY Yacute '&#221;' ><!-- latin capital Y with acute, U+00DD ISOlat1 -->";
        retVal += "<!ENTITY THORN  '&#222;' ><!-- latin capital THORN, U+00DE ISOlat1 -->";
        retVal += "<!ENTITY szlig  '&#223;' ><!-- latin small sharp s = ess-zed, U+00DF ISOlat1 -->";
        retVal += "<!ENTITY agrave '&#224;' ><!-- latin small a with grave = latin small a grave, U+00E0 ISOlat1 -->";
        retVal += "<!ENTITY aacute '&#225;' ><!-- latin small a with acute, U+00E1 ISOlat1 -->";
        retVal += "<!ENTITY acirc  '&#226;' ><!-- latin small a with circumflex, U+00E2 ISOlat1 -->";
        retVal += "<!ENTITY atilde '&#227;' ><!-- latin small a with tilde, U+00E3 ISOlat1 -->";
        retVal += "<!ENTITY auml   '&#228;' ><!-- latin small a with diaeresis, U+00E4 ISOlat1 -->";
        retVal += "<!ENTITY aring  '&#229;' ><!-- latin small a with ring above = latin small a ring, U+00E5 ISOlat1 -->";
        retVal += "<!ENTITY aelig  '&#230;' ><!-- latin small ae = latin small ligature ae, U+00E6 ISOlat1 -->";
        retVal += "<!ENTITY ccedil '&#231;' ><!-- latin small c with cedilla, U+00E7 ISOlat1 -->";
        retVal += "<!ENTITY egrave '&#232;' ><!-- latin small e with grave, U+00E8 ISOlat1 -->";
        retVal += "<!ENTITY eacute '&#233;' ><!-- latin small e with acute, U+00E9 ISOlat1 -->";
        retVal += "<!ENTITY ecirc  '&#234;' ><!-- latin small e with circumflex, U+00EA ISOlat1 -->";
        retVal += "<!ENTITY euml   '&#235;' ><!-- latin small e with diaeresis, U+00EB ISOlat1 -->";
        retVal += "<!ENTITY igrave '&#236;' ><!-- latin small i with grave, U+00EC ISOlat1 -->";
        retVal += "<!ENTITY iacute '&#237;' ><!-- latin small i with acute, U+00ED ISOlat1 -->";
        retVal += "<!ENTITY icirc  '&#238;' ><!-- latin small i with circumflex, U+00EE ISOlat1 -->";
        retVal += "<!ENTITY iuml   '&#239;' ><!-- latin small i with diaeresis, U+00EF ISOlat1 -->";
        retVal += "<!ENTITY eth    '&#240;' ><!-- latin small eth, U+00F0 ISOlat1 -->";
        retVal += "<!ENTITY ntilde '&#241;' ><!-- latin small n with tilde, U+00F1 ISOlat1 -->";
        retVal += "<!ENTITY ograve '&#242;' ><!-- latin small o with grave, U+00F2 ISOlat1 -->";
        retVal += "<!ENTITY oacute '&#243;' ><!-- latin small o with acute, U+00F3 ISOlat1 -->";
        retVal += "<!ENTITY ocirc  '&#244;' ><!-- latin small o with circumflex, U+00F4 ISOlat1 -->";
        retVal += "<!ENTITY otilde '&#245;' ><!-- latin small o with tilde, U+00F5 ISOlat1 -->";
        retVal += "<!ENTITY ouml   '&#246;' ><!-- latin small o with diaeresis, U+00F6 ISOlat1 -->";
        retVal += "<!ENTITY divide '&#247;' ><!-- division sign, U+00F7 ISOnum -->";
        retVal += "<!ENTITY oslash '&#248;' ><!-- latin small o with stroke, = latin small o slash, U+00F8 ISOlat1 -->";
        retVal += "<!ENTITY ugrave '&#249;' ><!-- latin small u with grave, U+00F9 ISOlat1 -->";
        retVal += "<!ENTITY uacute '&#250;' ><!-- latin small u with acute, U+00FA ISOlat1 -->";
        retVal += "<!ENTITY ucirc  '&#251;' ><!-- latin small u with circumflex, U+00FB ISOlat1 -->";
        retVal += "<!ENTITY uuml   '&#252;' ><!-- latin small u with diaeresis, U+00FC ISOlat1 -->";
        retVal += "<!ENTITY yacute '&#253;' ><!-- latin small y with acute, U+00FD ISOlat1 -->";
        retVal += "<!ENTITY thorn  '&#254;' ><!-- latin small thorn with, U+00FE ISOlat1 -->";
        retVal += "<!ENTITY yuml   '&#255;' ><!-- latin small y with diaeresis, U+00FF ISOlat1 -->";
        retVal += "<!ENTITY fnof     '&#402;' >";
        retVal += "<!ENTITY Alpha    '&#913;' ><!-- greek capital letter alpha, U+0391 -->";
        retVal += "<!ENTITY Beta     '&#914;' ><!-- greek capital letter beta, U+0392 -->";
        retVal += "<!ENTITY Gamma    '&#915;' ><!-- greek capital letter gamma, U+0393 ISOgrk3 -->";
        retVal += "<!ENTITY Delta    '&#916;' ><!-- greek capital letter delta, U+0394 ISOgrk3 -->";
        retVal += "<!ENTITY Epsilon  '&#917;' ><!-- greek capital letter epsilon, U+0395 -->";
        retVal += "<!ENTITY Zeta     '&#918;' ><!-- greek capital letter zeta, U+0396 -->";
        retVal += "<!ENTITY Eta      '&#919;' ><!-- greek capital letter eta, U+0397 -->";
        retVal += "<!ENTITY Theta    '&#920;' ><!-- greek capital letter theta, U+0398 ISOgrk3 -->";
        retVal += "<!ENTITY Iota     '&#921;' ><!-- greek capital letter iota, U+0399 -->";
        retVal += "<!ENTITY Kappa    '&#922;' ><!-- greek capital letter kappa, U+039A -->";
        retVal += "<!ENTITY Lambda   '&#923;' ><!-- greek capital letter lambda, U+039B ISOgrk3 -->";
        retVal += "<!ENTITY Mu       '&#924;' ><!-- greek capital letter mu, U+039C -->";
        retVal += "<!ENTITY Nu       '&#925;' ><!-- greek capital letter nu, U+039D -->";
        retVal += "<!ENTITY Xi       '&#926;' ><!-- greek capital letter xi, U+039E ISOgrk3 -->";
        retVal += "<!ENTITY Omicron  '&#927;' ><!-- greek capital letter omicron, U+039F -->";
        retVal += "<!ENTITY Pi       '&#928;' ><!-- greek capital letter pi, U+03A0 ISOgrk3 -->";
        retVal += "<!ENTITY Rho      '&#929;' ><!-- greek capital letter rho, U+03A1 -->";
        retVal += "<!ENTITY Sigma    '&#931;' ><!-- greek capital letter sigma, U+03A3 ISOgrk3 -->";
        retVal += "<!ENTITY Tau      '&#932;' ><!-- greek capital letter tau, U+03A4 -->";
        retVal += "<!ENTITY Upsilon  '&#933;' >";
        retVal += "<!ENTITY Phi      '&#934;' ><!-- greek capital letter phi, U+03A6 ISOgrk3 -->";
        retVal += "<!ENTITY Chi      '&#935;' ><!-- greek capital letter chi, U+03A7 -->";
        retVal += "<!ENTITY Psi      '&#936;' ><!-- greek capital letter psi, U+03A8 ISOgrk3 -->";
        retVal += "<!ENTITY Omega    '&#937;' ><!-- greek capital letter omega, U+03A9 ISOgrk3 -->";
        retVal += "<!ENTITY alpha    '&#945;' ><!-- greek small letter alpha, U+03B1 ISOgrk3 -->";
        retVal += "<!ENTITY beta     '&#946;' ><!-- greek small letter beta, U+03B2 ISOgrk3 -->";
        retVal += "<!ENTITY gamma    '&#947;' ><!-- greek small letter gamma, U+03B3 ISOgrk3 -->";
        retVal += "<!ENTITY delta    '&#948;' ><!-- greek small letter delta, U+03B4 ISOgrk3 -->";
        retVal += "<!ENTITY epsilon  '&#949;' ><!-- greek small letter epsilon, U+03B5 ISOgrk3 -->";
        retVal += "<!ENTITY zeta     '&#950;' ><!-- greek small letter zeta, U+03B6 ISOgrk3 -->";
        retVal += "<!ENTITY eta      '&#951;' ><!-- greek small letter eta, U+03B7 ISOgrk3 -->";
        retVal += "<!ENTITY theta    '&#952;' ><!-- greek small letter theta, U+03B8 ISOgrk3 -->";
        retVal += "<!ENTITY iota     '&#953;' ><!-- greek small letter iota, U+03B9 ISOgrk3 -->";
        retVal += "<!ENTITY kappa    '&#954;' ><!-- greek small letter kappa, U+03BA ISOgrk3 -->";
        retVal += "<!ENTITY lambda   '&#955;' ><!-- greek small letter lambda, U+03BB ISOgrk3 -->";
        retVal += "<!ENTITY mu       '&#956;' ><!-- greek small letter mu, U+03BC ISOgrk3 -->";
        retVal += "<!ENTITY nu       '&#957;' ><!-- greek small letter nu, U+03BD ISOgrk3 -->";
        retVal += "<!ENTITY xi       '&#958;' ><!-- greek small letter xi, U+03BE ISOgrk3 -->";
        retVal += "<!ENTITY omicron  '&#959;' ><!-- greek small letter omicron, U+03BF NEW -->";
        retVal += "<!ENTITY pi       '&#960;' ><!-- greek small letter pi, U+03C0 ISOgrk3 -->";
        retVal += "<!ENTITY rho      '&#961;' ><!-- greek small letter rho, U+03C1 ISOgrk3 -->";
        retVal += "<!ENTITY sigmaf   '&#962;' ><!-- greek small letter final sigma, U+03C2 ISOgrk3 -->";
        retVal += "<!ENTITY sigma    '&#963;' ><!-- greek small letter sigma, U+03C3 ISOgrk3 -->";
        retVal += "<!ENTITY tau      '&#964;' ><!-- greek small letter tau, U+03C4 ISOgrk3 -->";
        retVal += "<!ENTITY upsilon  '&#965;' ><!-- greek small letter upsilon, U+03C5 ISOgrk3 -->";
        retVal += "<!ENTITY phi      '&#966;' ><!-- greek small letter phi, U+03C6 ISOgrk3 -->";
        retVal += "<!ENTITY chi      '&#967;' ><!-- greek small letter chi, U+03C7 ISOgrk3 -->";
        retVal += "<!ENTITY psi      '&#968;' ><!-- greek small letter psi, U+03C8 ISOgrk3 -->";
        retVal += "<!ENTITY omega    '&#969;' ><!-- greek small letter omega, U+03C9 ISOgrk3 -->";
        retVal += "<!ENTITY thetasym '&#977;' ><!-- greek small letter theta symbol, U+03D1 NEW -->";
        retVal += "<!ENTITY upsih    '&#978;' ><!-- greek upsilon with hook symbol, U+03D2 NEW -->";
        retVal += "<!ENTITY piv      '&#982;' ><!-- greek pi symbol, U+03D6 ISOgrk3 -->";
        // Values above 255 work the same way, because a decimal character reference may name any
        // code point that XML allows. The reference is written in decimal even where the trailing
        // comment gives the hexadecimal U+ form.
        retVal += "<!ENTITY bull     '&#8226;' ><!-- bullet = black small circle, U+2022 ISOpub  -->";
        retVal += "<!ENTITY hellip   '&#8230;' ><!-- horizontal ellipsis = three dot leader, U+2026 ISOpub  -->";
        retVal += "<!ENTITY prime    '&#8242;' ><!-- prime = minutes = feet, U+2032 ISOtech -->";
        retVal += "<!ENTITY Prime    '&#8243;' ><!-- double prime = seconds = inches, U+2033 ISOtech -->";
        retVal += "<!ENTITY oline    '&#8254;' ><!-- overline = spacing overscore, U+203E NEW -->";
        retVal += "<!ENTITY frasl    '&#8260;' ><!-- fraction slash, U+2044 NEW -->";
        retVal += "<!ENTITY weierp   '&#8472;' ><!-- script capital P = power set = Weierstrass p, U+2118 ISOamso -->";
        retVal += "<!ENTITY image    '&#8465;' ><!-- blackletter capital I = imaginary part, U+2111 ISOamso -->";
        retVal += "<!ENTITY real     '&#8476;' ><!-- blackletter capital R = real part symbol, U+211C ISOamso -->";
        retVal += "<!ENTITY trade    '&#8482;' ><!-- trade mark sign, U+2122 ISOnum -->";
        retVal += "<!ENTITY alefsym  '&#8501;' ><!-- alef symbol = first transfinite cardinal, U+2135 NEW -->";
        retVal += "<!ENTITY larr     '&#8592;' ><!-- leftwards arrow, U+2190 ISOnum -->";
        retVal += "<!ENTITY uarr     '&#8593;' ><!-- upwards arrow, U+2191 ISOnum-->";
        retVal += "<!ENTITY rarr     '&#8594;' ><!-- rightwards arrow, U+2192 ISOnum -->";
        retVal += "<!ENTITY darr     '&#8595;' ><!-- downwards arrow, U+2193 ISOnum -->";
        retVal += "<!ENTITY harr     '&#8596;' ><!-- left right arrow, U+2194 ISOamsa -->";
        retVal += "<!ENTITY crarr    '&#8629;' >";
        retVal += "<!ENTITY lArr     '&#8656;' ><!-- leftwards double arrow, U+21D0 ISOtech -->";
        retVal += "<!ENTITY uArr     '&#8657;' ><!-- upwards double arrow, U+21D1 ISOamsa -->";
        retVal += "<!ENTITY rArr     '&#8658;' ><!-- rightwards double arrow, U+21D2 ISOtech -->";
        retVal += "<!ENTITY dArr     '&#8659;' ><!-- downwards double arrow, U+21D3 ISOamsa -->";
        retVal += "<!ENTITY hArr     '&#8660;' ><!-- left right double arrow, U+21D4 ISOamsa -->";
        retVal += "<!ENTITY forall   '&#8704;' ><!-- for all, U+2200 ISOtech -->";
        retVal += "<!ENTITY part     '&#8706;' ><!-- partial differential, U+2202 ISOtech  -->";
        retVal += "<!ENTITY exist    '&#8707;' ><!-- there exists, U+2203 ISOtech -->";
        retVal += "<!ENTITY empty    '&#8709;' ><!-- empty set = null set, U+2205 ISOamso -->";
        retVal += "<!ENTITY nabla    '&#8711;' ><!-- nabla = backward difference, U+2207 ISOtech -->";
        retVal += "<!ENTITY isin     '&#8712;' ><!-- element of, U+2208 ISOtech -->";
        retVal += "<!ENTITY notin    '&#8713;' ><!-- not an element of, U+2209 ISOtech -->";
        retVal += "<!ENTITY ni       '&#8715;' ><!-- contains as member, U+220B ISOtech -->";
        retVal += "<!ENTITY prod     '&#8719;' ><!-- n-ary product = product sign, U+220F ISOamsb -->";
        retVal += "<!ENTITY sum      '&#8721;' ><!-- n-ary sumation, U+2211 ISOamsb -->";
        retVal += "<!ENTITY minus    '&#8722;' ><!-- minus sign, U+2212 ISOtech -->";
        retVal += "<!ENTITY lowast   '&#8727;' ><!-- asterisk operator, U+2217 ISOtech -->";
        retVal += "<!ENTITY radic    '&#8730;' ><!-- square root = radical sign, U+221A ISOtech -->";
        retVal += "<!ENTITY prop     '&#8733;' ><!-- proportional to, U+221D ISOtech -->";
        retVal += "<!ENTITY infin    '&#8734;' ><!-- infinity, U+221E ISOtech -->";
        retVal += "<!ENTITY ang      '&#8736;' ><!-- angle, U+2220 ISOamso -->";
        retVal += "<!ENTITY and      '&#8743;' ><!-- logical and = wedge, U+2227 ISOtech -->";
        retVal += "<!ENTITY or       '&#8744;' ><!-- logical or = vee, U+2228 ISOtech -->";
        retVal += "<!ENTITY cap      '&#8745;' ><!-- intersection = cap, U+2229 ISOtech -->";
        retVal += "<!ENTITY cup      '&#8746;' ><!-- union = cup, U+222A ISOtech -->";
        retVal += "<!ENTITY int      '&#8747;' ><!-- integral, U+222B ISOtech -->";
        retVal += "<!ENTITY there4   '&#8756;' ><!-- therefore, U+2234 ISOtech -->";
        retVal += "<!ENTITY sim      '&#8764;' ><!-- tilde operator = varies with = similar to, U+223C ISOtech -->";
        retVal += "<!ENTITY cong     '&#8773;' ><!-- approximately equal to, U+2245 ISOtech -->";
        retVal += "<!ENTITY asymp    '&#8776;' ><!-- almost equal to = asymptotic to, U+2248 ISOamsr -->";
        retVal += "<!ENTITY ne       '&#8800;' ><!-- not equal to, U+2260 ISOtech -->";
        retVal += "<!ENTITY equiv    '&#8801;' ><!-- identical to, U+2261 ISOtech -->";
        retVal += "<!ENTITY le       '&#8804;' ><!-- less-than or equal to, U+2264 ISOtech -->";
        retVal += "<!ENTITY ge       '&#8805;' ><!-- greater-than or equal to, U+2265 ISOtech -->";
        retVal += "<!ENTITY sub      '&#8834;' ><!-- subset of, U+2282 ISOtech -->";
        retVal += "<!ENTITY sup      '&#8835;' ><!-- superset of, U+2283 ISOtech -->";
        retVal += "<!ENTITY nsub     '&#8836;' ><!-- not a subset of, U+2284 ISOamsn -->";
        retVal += "<!ENTITY sube     '&#8838;' ><!-- subset of or equal to, U+2286 ISOtech -->";
        retVal += "<!ENTITY supe     '&#8839;' ><!-- superset of or equal to, U+2287 ISOtech -->";
        retVal += "<!ENTITY oplus    '&#8853;' ><!-- circled plus = direct sum, U+2295 ISOamsb -->";
        retVal += "<!ENTITY otimes   '&#8855;' ><!-- circled times = vector product, U+2297 ISOamsb -->";
        retVal += "<!ENTITY perp     '&#8869;' ><!-- up tack = orthogonal to = perpendicular, U+22A5 ISOtech -->";
        retVal += "<!ENTITY sdot     '&#8901;' ><!-- dot operator, U+22C5 ISOamsb -->";
        retVal += "<!ENTITY lceil    '&#8968;' ><!-- left ceiling = apl upstile, U+2308 ISOamsc  -->";
        retVal += "<!ENTITY rceil    '&#8969;' ><!-- right ceiling, U+2309 ISOamsc  -->";
        retVal += "<!ENTITY lfloor   '&#8970;' ><!-- left floor = apl downstile, U+230A ISOamsc  -->";
        retVal += "<!ENTITY rfloor   '&#8971;' ><!-- right floor, U+230B ISOamsc  -->";
        retVal += "<!ENTITY lang     '&#9001;' ><!-- left-pointing angle bracket = bra, U+2329 ISOtech -->";
        retVal += "<!ENTITY rang     '&#9002;' ><!-- right-pointing angle bracket = ket, U+232A ISOtech -->";
        retVal += "<!ENTITY loz      '&#9674;' ><!-- lozenge, U+25CA ISOpub -->";
        retVal += "<!ENTITY spades   '&#9824;' ><!-- black spade suit, U+2660 ISOpub -->";
        retVal += "<!ENTITY clubs    '&#9827;' ><!-- black club suit = shamrock, U+2663 ISOpub -->";
        retVal += "<!ENTITY hearts   '&#9829;' ><!-- black heart suit = valentine, U+2665 ISOpub -->";
        retVal += "<!ENTITY diams    '&#9830;' ><!-- black diamond suit, U+2666 ISOpub -->";
        // Lt is escaped twice because XML expands character references once when the entity is
        // declared. '&#38;#60;' is stored as '&#60;' and only becomes the less-than sign when &lt;
        // is used. The replacement text is therefore a reference, not a bare markup character.
        // With a single escape the stored text would be a raw less-than sign, which opens markup
        // wherever the entity is used, and the parser rejects it.
        retVal += "<!ENTITY lt      '&#38;#60;' ><!-- less-than sign, U+003C ISOnum -->";
        // gt needs only one level of escaping, unlike lt and amp. A bare greater-than sign in
        // replacement text is ordinary character data and opens no markup.
        retVal += "<!ENTITY gt      '&#62;' ><!-- greater-than sign, U+003E ISOnum -->";
        // Amp follows the same rule as lt. '&#38;#38;' is stored as '&#38;' and expands to one
        // ampersand on use. A single '&#38;' would leave a lone ampersand in the replacement text,
        // which is not well-formed.
        retVal += "<!ENTITY amp     '&#38;#38;' ><!-- ampersand, U+0026 ISOnum -->";
        // The literal is delimited by single quotes, but '&#39;' does not end it. A quote that
        // comes from a character reference inside an entity value is kept as data and is not read
        // as the closing delimiter. Writing the apostrophe literally here would close the value
        // early and break every declaration after it.
        retVal += "<!ENTITY apos    '&#39;' ><!-- The Apostrophe (Apostrophe Quote, APL Quote), U+0027 ISOnum -->";
        // A double quote cannot end a value delimited by single quotes, so this value holds one
        // character, just as a literal double quote would.
        retVal += "<!ENTITY quot    '&#34;' ><!-- quotation mark (Quote Double), U+0022 ISOnum -->";
        retVal += "<!ENTITY OElig   '&#338;' ><!-- latin capital ligature OE, U+0152 ISOlat2 -->";
        retVal += "<!ENTITY oelig   '&#339;' ><!-- latin small ligature oe, U+0153 ISOlat2 -->";
        retVal += "<!ENTITY Scaron  '&#352;' ><!-- latin capital letter S with caron, U+0160 ISOlat2 -->";
        retVal += "<!ENTITY scaron  '&#353;' ><!-- latin small letter s with caron, U+0161 ISOlat2 -->";
        retVal += "<!ENTITY Yuml    '&#376;' ><!-- latin capital letter Y with diaeresis, U+0178 ISOlat2 -->";
        retVal += "<!ENTITY circ    '&#710;' ><!-- modifier letter circumflex accent, U+02C6 ISOpub -->";
        retVal += "<!ENTITY tilde   '&#732;' ><!-- small tilde, U+02DC ISOdia -->";
        retVal += "<!ENTITY ensp    '&#8194;' ><!-- en space, U+2002 ISOpub -->";
        retVal += "<!ENTITY emsp    '&#8195;' ><!-- em space, U+2003 ISOpub -->";
        retVal += "<!ENTITY thinsp  '&#8201;' ><!-- thin space, U+2009 ISOpub -->";
        retVal += "<!ENTITY zwnj    '&#8204;' ><!-- zero width non-joiner, U+200C NEW RFC 2070 -->";
        retVal += "<!ENTITY zwj     '&#8205;' ><!-- zero width joiner, U+200D NEW RFC 2070 -->";
        retVal += "<!ENTITY lrm     '&#8206;' ><!-- left-to-right mark, U+200E NEW RFC 2070 -->";
        retVal += "<!ENTITY rlm     '&#8207;' ><!-- right-to-left mark, U+200F NEW RFC 2070 -->";
        retVal += "<!ENTITY ndash   '&#8211;' ><!-- en dash, U+2013 ISOpub -->";
        retVal += "<!ENTITY mdash   '&#8212;' ><!-- em dash, U+2014 ISOpub -->";
        retVal += "<!ENTITY lsquo   '&#8216;' ><!-- left single quotation mark, U+2018 ISOnum -->";
        retVal += "<!ENTITY rsquo   '&#8217;' ><!-- right single quotation mark, U+2019 ISOnum -->";
        retVal += "<!ENTITY sbquo   '&#8218;' ><!-- single low-9 quotation mark, U+201A NEW -->";
        retVal += "<!ENTITY ldquo   '&#8220;' ><!-- left double quotation mark, U+201C ISOnum -->";
        retVal += "<!ENTITY rdquo   '&#8221;' ><!-- right double quotation mark, U+201D ISOnum -->";
        retVal += "<!ENTITY bdquo   '&#8222;' ><!-- double low-9 quotation mark, U+201E NEW -->";
        retVal += "<!ENTITY dagger  '&#8224;' ><!-- dagger, U+2020 ISOpub -->";
        retVal += "<!ENTITY Dagger  '&#8225;' ><!-- double dagger, U+2021 ISOpub -->";
        retVal += "<!ENTITY permil  '&#8240;' ><!-- per mille sign, U+2030 ISOtech -->";
        retVal += "<!ENTITY lsaquo  '&#8249;' ><!-- single left-pointing angle quotation mark, U+2039 ISO proposed -->";
        retVal += "<!ENTITY rsaquo  '&#8250;' ><!-- single right-pointing angle quotation mark, U+203A ISO proposed -->";
        retVal += "<!ENTITY euro    '&#8364;' ><!-- euro sign, U+20AC NEW -->";
        // ']>' closes the internal subset. Every entity declaration must come before it, so new
        // entities go above this line.
        retVal += "]>";
        // The schema element is empty, so including this document adds no schema components. Its
        // target namespace must still be xhtml for an xs:include from the xhtml documents to be
        // accepted.
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'></xs:schema>";
        
        return retVal;
    }
    
    /**
     * Returns a single literal rather than a concatenation: a schema document with the xhtml
     * target namespace and no declarations. An xs:include of it adds no components.
     */
    public static String getEmptySchema() {
        return "<xs:schema targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml' xmlns:xs='http://www.w3.org/2001/XMLSchema'></xs:schema>";
    }
    
    /**
     * Declares the named simple types that attribute declarations refer to by name, such as
     * Length, Number, Character, ContentType, MediaDesc, URI and FPI. Most are restrictions of a
     * built-in type with no facets, so they accept exactly what the base type accepts. The
     * exceptions are the unions Length, MultiLength and Color, the one-character type Character,
     * and the list types LinkTypes, Charsets, ContentType, ContentTypes and URIs.
     */
    public static String getDatatypesSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        // Length is a union, and a value is tried against the members in order: first
        // xs:nonNegativeInteger, then the anonymous token type with the percentage pattern. Schema
        // patterns must match the whole value. '50' matches the integer member; '50%', '12.5%' and
        // '.5%' match the pattern; '12.5', '-3' and '50 %' match neither and fail.
        retVal += "<xs:simpleType name='Length'>";
        retVal += "<xs:union memberTypes='xs:nonNegativeInteger'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:token'>";
        // The doubled backslashes are Java escapes, so the schema receives \d and \. and the dot
        // matches only a literal period.
        retVal += "<xs:pattern value='\\d+[%]|\\d*\\.\\d+[%]'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:union>";
        retVal += "</xs:simpleType>";
        // LinkTypes is a list of NMTOKEN, so a value such as 'next help' is split at whitespace
        // into two items, and each item must be a name token.
        retVal += "<xs:simpleType name='LinkTypes'>";
        retVal += "<xs:list itemType='xs:NMTOKEN'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='MediaDesc'>";
        retVal += "<xs:restriction base='xs:string'/>";
        retVal += "</xs:simpleType>";
        // MultiLength extends Length with the pattern \d*\*, which matches a bare '*' or digits
        // before it, such as '3*'. memberTypes='Length' has no prefix, so it resolves through the
        // default namespace to the xhtml target. The position of the Length declaration within the
        // document does not matter.
        retVal += "<xs:simpleType name='MultiLength'>";
        retVal += "<xs:union memberTypes='Length'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:token'>";
        retVal += "<xs:pattern value='\\d*\\*'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:union>";
        retVal += "</xs:simpleType>";
        // Number and Pixels accept any non-negative integer of any size, including '0'. Nothing
        // caps the value, so rowspan='0' or a very large colspan passes.
        retVal += "<xs:simpleType name='Number'>";
        retVal += "<xs:restriction base='xs:nonNegativeInteger'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='Pixels'>";
        retVal += "<xs:restriction base='xs:nonNegativeInteger'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='Script'>";
        retVal += "<xs:restriction base='xs:string'/>";
        retVal += "</xs:simpleType>";
        // Color is tried first as an xs:NMTOKEN, then against the hexadecimal pattern. '#' is not
        // a name character, so '#FF00aa' can match only the pattern branch. '#fff', with three
        // digits, fails both members. A bare word such as 'red' passes as an NMTOKEN, as does any
        // other token made of name characters, since no list of allowed names is enforced.
        retVal += "<xs:simpleType name='Color'>";
        retVal += "<xs:union memberTypes='xs:NMTOKEN'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:token'>";
        retVal += "<xs:pattern value='#[0-9a-fA-F]{6}'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:union>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='Text'>";
        retVal += "<xs:restriction base='xs:string'/>";
        retVal += "</xs:simpleType>";
        // Character has a length of 1 and the facet is marked fixed, so no type derived from
        // Character can change that length. The char attribute in getTableSchema therefore takes
        // exactly one character, and an empty value fails.
        retVal += "<xs:simpleType name='Character'>";
        retVal += "<xs:restriction base='xs:string'>";
        retVal += "<xs:length value='1' fixed='true'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='Charset'>";
        retVal += "<xs:restriction base='xs:string'/>";
        retVal += "</xs:simpleType>";
        // Charsets is a list of Charset. Because list values are split at whitespace, no single
        // item can contain a space, even though Charset itself is an xs:string.
        retVal += "<xs:simpleType name='Charsets'>";
        retVal += "<xs:list itemType='Charset'/>";
        retVal += "</xs:simpleType>";
        // ContentType and ContentTypes are both lists of xs:string, so values are split at
        // whitespace into items. 'text/css' is a one-item list, and the fixed 'text/css' on the
        // style element's type attribute is compared as such a list.
        retVal += "<xs:simpleType name='ContentType'>";
        retVal += "<xs:list itemType='xs:string'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='ContentTypes'>";
        retVal += "<xs:list itemType='xs:string'/>";
        retVal += "</xs:simpleType>";
        // Datetime accepts only a full xs:dateTime, with both a date part and a time part joined
        // by 'T'. A date alone fails.
        retVal += "<xs:simpleType name='Datetime'>";
        retVal += "<xs:restriction base='xs:dateTime'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='FPI'>";
        retVal += "<xs:restriction base='xs:normalizedString'/>";
        retVal += "</xs:simpleType>";
        // LanguageCode inherits the xs:language pattern: a primary subtag of one to eight letters,
        // optionally followed by hyphen-separated subtags. 'en' and 'de-AT' pass, while 'en_US'
        // fails because of the underscore.
        retVal += "<xs:simpleType name='LanguageCode'>";
        retVal += "<xs:restriction base='xs:language'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='URI'>";
        retVal += "<xs:restriction base='xs:anyURI'/>";
        retVal += "</xs:simpleType>";
        // URIs is a list of anyURI split at whitespace. A URI that contains a literal space
        // therefore splits into two items.
        retVal += "<xs:simpleType name='URIs'>";
        retVal += "<xs:list itemType='xs:anyURI'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='MultiLengths'>";
        retVal += "<xs:restriction base='xs:string'/>";
        retVal += "</xs:simpleType>";
        retVal += "<xs:simpleType name='CDATA'>";
        retVal += "<xs:restriction base='xs:string'/>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Assembles the shared base layer: notations, datatypes, attribute groups and the character
     * entity document by xs:include, plus the XML namespace by xs:import. Element schemas
     * reference named types such as URI and FPI and attribute groups such as Common.attrib. Those
     * references resolve once this layer is in the same schema set.
     */
    public static String getMainIncludeSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        // The import comes before the includes, which XML Schema requires of xs:import and
        // xs:include within one schema document.
        retVal += "  <xs:import namespace='http://www.w3.org/XML/1998/namespace' schemaLocation='XMLBase.xsd'></xs:import>";
        retVal += "  <xs:include schemaLocation='xhtml-notations-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-datatypes-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-attribs-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-charent-1.xsd'></xs:include>";
        retVal += "</xs:schema>";
        return retVal;
    }
    
    /**
     * Declares eleven phrase elements, abbr, acronym, cite, code, dfn, em, kbd, samp, strong, var
     * and q, all using the four-step pattern over Inline.mix and Common.attrib. Each type is mixed
     * with optional, repeatable content, so any of these elements may be empty or hold text
     * interleaved with inline elements. Nesting an element in itself is allowed when that element
     * is in an inline class; '<em><em>x</em></em>' is valid because em is in InlPhras.class.
     */
    public static String getPhraseSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        retVal += "<xs:attributeGroup name='abbr.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='abbr.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='abbr.type' mixed='true'>";
        retVal += "<xs:group ref='abbr.content'/>";
        retVal += "<xs:attributeGroup ref='abbr.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='abbr' type='abbr.type'/>";
        retVal += "<xs:attributeGroup name='acronym.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='acronym.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='acronym.type' mixed='true'>";
        retVal += "<xs:group ref='acronym.content'/>";
        retVal += "<xs:attributeGroup ref='acronym.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='acronym' type='acronym.type'/>";
        retVal += "<xs:attributeGroup name='cite.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='cite.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='cite.type' mixed='true'>";
        retVal += "<xs:group ref='cite.content'/>";
        retVal += "<xs:attributeGroup ref='cite.attlist'/>";
        retVal += "</xs:complexType>";
        // cite and code are written with a separate closing tag instead of a self-closing one. The
        // two forms are equivalent XML and declare the same element.
        retVal += "<xs:element name='cite' type='cite.type'>";
        retVal += "</xs:element>";
        retVal += "<xs:attributeGroup name='code.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='code.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='code.type' mixed='true'>";
        retVal += "<xs:group ref='code.content'/>";
        retVal += "<xs:attributeGroup ref='code.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='code' type='code.type'>";
        retVal += "</xs:element>";
        retVal += "<xs:attributeGroup name='dfn.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='dfn.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='dfn.type' mixed='true'>";
        retVal += "<xs:group ref='dfn.content'/>";
        retVal += "<xs:attributeGroup ref='dfn.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='dfn' type='dfn.type'/>";
        retVal += "<xs:attributeGroup name='em.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='em.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='em.type' mixed='true'>";
        retVal += "<xs:group ref='em.content'/>";
        retVal += "<xs:attributeGroup ref='em.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='em' type='em.type'/>";
        retVal += "<xs:attributeGroup name='kbd.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='kbd.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='kbd.type' mixed='true'>";
        retVal += "<xs:group ref='kbd.content'/>";
        retVal += "<xs:attributeGroup ref='kbd.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='kbd' type='kbd.type'/>";
        retVal += "<xs:attributeGroup name='samp.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='samp.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='samp.type' mixed='true'>";
        retVal += "<xs:group ref='samp.content'/>";
        retVal += "<xs:attributeGroup ref='samp.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='samp' type='samp.type'/>";
        retVal += "<xs:attributeGroup name='strong.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='strong.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='strong.type' mixed='true'>";
        retVal += "<xs:group ref='strong.content'/>";
        retVal += "<xs:attributeGroup ref='strong.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='strong' type='strong.type'/>";
        retVal += "<xs:attributeGroup name='var.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='var.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='var.type' mixed='true'>";
        retVal += "<xs:group ref='var.content'/>";
        retVal += "<xs:attributeGroup ref='var.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='var' type='var.type'/>";
        // q is the only element in this document with an attribute beyond Common.attrib: cite, of
        // type URI from getDatatypesSchema. The datatypes document must be in the schema set for
        // this group to compile.
        retVal += "<xs:attributeGroup name='q.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "<xs:attribute name='cite' type='URI'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='q.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='q.type' mixed='true'>";
        retVal += "<xs:group ref='q.content'/>";
        retVal += "<xs:attributeGroup ref='q.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='q' type='q.type'/>";
        retVal += "</xs:schema>";
        return retVal;
    }
    
    /**
     * Declares br and span. br uses Core.attrib instead of Common.attrib, so it gets id and class
     * but not I18n.attrib or Common.extra. Its content is empty and not mixed, so '<br/>' is the
     * only shape accepted. span is mixed over Inline.mix, so it may hold text and nested inline
     * elements, span included.
     */
    public static String getBrSpanSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        retVal += "<xs:attributeGroup name='br.attlist'>";
        retVal += "<xs:attributeGroup ref='Core.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='br.content'>";
        retVal += "<xs:sequence/>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='br.type'>";
        retVal += "<xs:group ref='br.content'/>";
        retVal += "<xs:attributeGroup ref='br.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='br' type='br.type'/>";
        retVal += "<xs:attributeGroup name='span.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='span.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='span.type' mixed='true'>";
        retVal += "<xs:group ref='span.content'/>";
        retVal += "<xs:attributeGroup ref='span.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='span' type='span.type'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares the definition list (dl with dt and dd) and the ordered and unordered lists (ol and
     * ul with li). dt is limited to Inline.mix, while dd and li take Flow.mix. A block such as p
     * may therefore appear in dd or li but not in dt.
     */
    public static String getListSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        retVal += "<xs:attributeGroup name='dt.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='dt.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='dt.type' mixed='true'>";
        retVal += "<xs:group ref='dt.content'/>";
        retVal += "<xs:attributeGroup ref='dt.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='dt' type='dt.type'/>";
        retVal += "<xs:attributeGroup name='dd.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='dd.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Flow.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='dd.type' mixed='true'>";
        retVal += "<xs:group ref='dd.content'/>";
        retVal += "<xs:attributeGroup ref='dd.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='dd' type='dd.type'/>";
        retVal += "<xs:attributeGroup name='dl.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // dl.content is a choice of dt or dd, repeated with minOccurs left at 1. A dl needs at
        // least one child and accepts dt and dd in any order and number: dt, dd, dd, dt passes,
        // and so does a lone dd. An empty dl fails, and so does text directly inside dl, because
        // dl.type is not mixed.
        retVal += "<xs:group name='dl.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:choice maxOccurs='unbounded'>";
        retVal += "<xs:element ref='dt'/>";
        retVal += "<xs:element ref='dd'/>";
        retVal += "</xs:choice>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='dl.type'>";
        retVal += "<xs:group ref='dl.content'/>";
        retVal += "<xs:attributeGroup ref='dl.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='dl' type='dl.type'/>";
        retVal += "<xs:attributeGroup name='li.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='li.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Flow.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='li.type' mixed='true'>";
        retVal += "<xs:group ref='li.content'/>";
        retVal += "<xs:attributeGroup ref='li.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='li' type='li.type'/>";
        retVal += "<xs:attributeGroup name='ol.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // ol.content and ul.content each require one or more li and nothing else. '<ul/>' is
        // invalid, and text between the li elements fails because neither type is mixed.
        retVal += "<xs:group name='ol.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='li' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='ol.type'>";
        retVal += "<xs:group ref='ol.content'/>";
        retVal += "<xs:attributeGroup ref='ol.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='ol' type='ol.type'/>";
        retVal += "<xs:attributeGroup name='ul.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='ul.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='li' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='ul.type'>";
        retVal += "<xs:group ref='ul.content'/>";
        retVal += "<xs:attributeGroup ref='ul.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='ul' type='ul.type'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares twenty notation components in the xhtml namespace, each with a public identifier
     * and no system identifier. Notation names share one symbol space within a target namespace.
     * Adding a notation whose name already appears here makes the schema fail to compile.
     */
    public static String getNotationsSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        // The public attribute holds a token string and is only compared, never resolved. Its
        // content is used as written, and the notation is known to other components only by its
        // name attribute.
        retVal += "  <xs:notation name='w3c-xml' public='ISO 8879//NOTATION Extensible Markup Language (XML) 1.0//EN'/>";
        retVal += "  <xs:notation name='cdata' public='-//W3C//NOTATION XML 1.0: CDATA//EN'/>";
        retVal += "  <xs:notation name='fpi' public='ISO 8879:1986//NOTATION Formal Public Identifier//EN'/>";
        retVal += "  <xs:notation name='character' public='-//W3C//NOTATION XHTML Datatype: Character//EN'/>";
        retVal += "  <xs:notation name='charset' public='-//W3C//NOTATION XHTML Datatype: Charset//EN'/>";
        retVal += "  <xs:notation name='charsets' public='-//W3C//NOTATION XHTML Datatype: Charsets//EN'/>";
        retVal += "  <xs:notation name='contentType' public='-//W3C//NOTATION XHTML Datatype: ContentType//EN'/>";
        retVal += "  <xs:notation name='contentTypes' public='-//W3C//NOTATION XHTML Datatype: ContentTypes//EN'/>";
        retVal += "  <xs:notation name='datetime' public='-//W3C//NOTATION XHTML Datatype: Datetime//EN'/>";
        retVal += "  <xs:notation name='languageCode' public='-//W3C//NOTATION XHTML Datatype: LanguageCode//EN'/>";
        retVal += "  <xs:notation name='length' public='-//W3C//NOTATION XHTML Datatype: Length//EN'/>";
        retVal += "  <xs:notation name='linkTypes' public='-//W3C//NOTATION XHTML Datatype: LinkTypes//EN'/>";
        retVal += "  <xs:notation name='mediaDesc' public='-//W3C//NOTATION XHTML Datatype: MediaDesc//EN'/>";
        retVal += "  <xs:notation name='multiLength' public='-//W3C//NOTATION XHTML Datatype: MultiLength//EN'/>";
        retVal += "  <xs:notation name='number' public='-//W3C//NOTATION XHTML Datatype: Number//EN'/>";
        retVal += "  <xs:notation name='pixels' public='-//W3C//NOTATION XHTML Datatype: Pixels//EN'/>";
        retVal += "  <xs:notation name='script' public='-//W3C//NOTATION XHTML Datatype: Script//EN'/>";
        retVal += "  <xs:notation name='text' public='-//W3C//NOTATION XHTML Datatype: Text//EN'/>";
        retVal += "  <xs:notation name='uri' public='-//W3C//NOTATION XHTML Datatype: URI//EN'/>";
        retVal += "  <xs:notation name='uris' public='-//W3C//NOTATION XHTML Datatype: URIs//EN'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares the document skeleton: html contains exactly one head followed by exactly one body.
     * xs:sequence enforces that order, so body before head, a second head, or html with no body
     * each fail.
     */
    public static String getStructureSchema() {
        String retVal = "";
        retVal += "<xs:schema targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml' xmlns:xs='http://www.w3.org/2001/XMLSchema'>";
        // title has an empty content group but a mixed type, which together allow character data
        // only. '<title>Text</title>' passes and any child element fails.
        retVal += "<xs:attributeGroup name='title.attlist'>";
        retVal += "<xs:attributeGroup ref='I18n.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='title.content'>";
        retVal += "<xs:sequence/>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='title.type' mixed='true'>";
        retVal += "<xs:group ref='title.content'/>";
        retVal += "<xs:attributeGroup ref='title.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='title' type='title.type'/>";
        // head.content requires title and then style, each exactly once, since neither sets
        // minOccurs. A head with no style element fails here, unlike HeadOpts.mix in
        // getGroupsSchema, where style is optional.
        retVal += "<xs:group name='head.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='title'/>";
        retVal += "<xs:element ref='style'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        // profile.attrib is declared empty. head.attlist therefore offers only what I18n.attrib
        // offers, which is currently nothing.
        retVal += "<xs:attributeGroup name='profile.attrib'>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:attributeGroup name='head.attlist'>";
        retVal += "<xs:attributeGroup ref='profile.attrib'/>";
        retVal += "<xs:attributeGroup ref='I18n.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:complexType name='head.type'>";
        retVal += "<xs:group ref='head.content'/>";
        retVal += "<xs:attributeGroup ref='head.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='head' type='head.type'/>";
        retVal += "<xs:attributeGroup name='body.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // body.content leaves minOccurs at 1 and body.type is not mixed. An empty body fails, and
        // so does text placed directly in body instead of inside a block element.
        retVal += "<xs:group name='body.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Block.mix' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='body.type'>";
        retVal += "<xs:group ref='body.content'/>";
        retVal += "<xs:attributeGroup ref='body.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='body' type='body.type'/>";
        // The version attribute has no use='required', so it may be left out. Its fixed value
        // means that when it is present it must equal the given FPI string after whitespace
        // normalization, and a schema-aware parser may supply that value when it is absent.
        retVal += "<xs:attributeGroup name='version.attrib'>";
        retVal += "<xs:attribute name='version' type='FPI' fixed='-//www.buergerkarte.at//DOCUMENT SLXHTML 1.2//DE'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:attributeGroup name='html.attlist'>";
        retVal += "<xs:attributeGroup ref='version.attrib'/>";
        retVal += "<xs:attributeGroup ref='I18n.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // html.content admits nothing besides head and body, and html.type is not mixed, so text
        // between them fails.
        retVal += "<xs:group name='html.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='head'/>";
        retVal += "<xs:element ref='body'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='html.type'>";
        retVal += "<xs:group ref='html.content'/>";
        retVal += "<xs:attributeGroup ref='html.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='html' type='html.type'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares the style element used in head. Its type is mixed with an empty content group, so
     * it holds text, such as stylesheet rules, and no child elements.
     */
    public static String getStyleSchema() {
        String retVal = "";
        retVal += "<xs:schema targetNamespace='http://www.w3.org/1999/xhtml' xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='http://www.w3.org/1999/xhtml'>";
        retVal += "  <xs:import namespace='http://www.w3.org/XML/1998/namespace' schemaLocation='XMLBase.xsd'/>";
        retVal += "    <xs:attributeGroup name='style.attlist'>";
        retVal += "      <xs:attributeGroup ref='I18n.attrib'/>";
        // type is both required and fixed, so every style element must carry it with the value
        // 'text/css'. media is optional, but when present it must equal 'screen'; media='print',
        // for example, fails.
        retVal += "      <xs:attribute name='type' type='ContentType' use='required' fixed='text/css'/>";
        retVal += "      <xs:attribute name='media' type='MediaDesc' fixed='screen'/>";
        retVal += "    </xs:attributeGroup>";
        retVal += "  <xs:group name='style.content'>";
        retVal += "    <xs:sequence/>";
        retVal += "  </xs:group>";
        retVal += "  <xs:complexType name='style.type' mixed='true'>";
        retVal += "    <xs:group ref='style.content'/>";
        retVal += "    <xs:attributeGroup ref='style.attlist'/>";
        retVal += "  </xs:complexType>";
        retVal += "  <xs:element name='style' type='style.type'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares the table elements table, caption, col, colgroup, thead, tfoot, tbody, tr, th and
     * td, along with five attribute groups for frame, rules, vertical and horizontal cell
     * alignment, and scope. Each of those groups restricts an NMTOKEN to an enumeration, so values
     * are case-sensitive: align='center' passes and align='Center' fails. The cell, row and
     * section attribute lists here use Common.attrib, with rowspan and colspan added on th and td.
     */
    public static String getTableSchema() {
        String retVal = "";
        retVal += "<xs:schema targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml' xmlns:xs='http://www.w3.org/2001/XMLSchema'>";
        retVal += "<xs:attributeGroup name='frame.attrib'>";
        retVal += "<xs:attribute name='frame'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:NMTOKEN'>";
        retVal += "<xs:enumeration value='void'/>";
        retVal += "<xs:enumeration value='above'/>";
        retVal += "<xs:enumeration value='below'/>";
        retVal += "<xs:enumeration value='hsides'/>";
        retVal += "<xs:enumeration value='lhs'/>";
        retVal += "<xs:enumeration value='rhs'/>";
        retVal += "<xs:enumeration value='vsides'/>";
        retVal += "<xs:enumeration value='box'/>";
        retVal += "<xs:enumeration value='border'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:attribute>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:attributeGroup name='rules.attrib'>";
        retVal += "<xs:attribute name='rules'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:NMTOKEN'>";
        retVal += "<xs:enumeration value='none'/>";
        retVal += "<xs:enumeration value='groups'/>";
        retVal += "<xs:enumeration value='rows'/>";
        retVal += "<xs:enumeration value='cols'/>";
        retVal += "<xs:enumeration value='all'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:attribute>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:attributeGroup name='CellVAlign.attrib'>";
        retVal += "<xs:attribute name='valign'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:NMTOKEN'>";
        retVal += "<xs:enumeration value='top'/>";
        retVal += "<xs:enumeration value='middle'/>";
        retVal += "<xs:enumeration value='bottom'/>";
        retVal += "<xs:enumeration value='baseline'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:attribute>";
        retVal += "</xs:attributeGroup>";
        // CellHAlign.attrib combines align with char and charoff. char takes a Character of
        // exactly one character, and charoff takes a Length, so '2' and '50%' pass while '2px'
        // fails.
        retVal += "<xs:attributeGroup name='CellHAlign.attrib'>";
        retVal += "<xs:attribute name='align'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:NMTOKEN'>";
        retVal += "<xs:enumeration value='left'/>";
        retVal += "<xs:enumeration value='center'/>";
        retVal += "<xs:enumeration value='right'/>";
        retVal += "<xs:enumeration value='justify'/>";
        retVal += "<xs:enumeration value='char'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:attribute>";
        retVal += "<xs:attribute name='char' type='Character'/>";
        retVal += "<xs:attribute name='charoff' type='Length'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:attributeGroup name='scope.attrib'>";
        retVal += "<xs:attribute name='scope'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:NMTOKEN'>";
        retVal += "<xs:enumeration value='row'/>";
        retVal += "<xs:enumeration value='col'/>";
        retVal += "<xs:enumeration value='rowgroup'/>";
        retVal += "<xs:enumeration value='colgroup'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:attribute>";
        retVal += "</xs:attributeGroup>";
        // td and th carry rowspan and colspan of type Number with a default of '1'. An omitted
        // attribute reads as 1 in the post-validation infoset, and '0' is accepted because Number
        // allows zero.
        retVal += "<xs:attributeGroup name='td.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "<xs:attribute name='rowspan' type='Number' default='1'/>";
        retVal += "<xs:attribute name='colspan' type='Number' default='1'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='td.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Flow.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='td.type' mixed='true'>";
        retVal += "<xs:group ref='td.content'/>";
        retVal += "<xs:attributeGroup ref='td.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='td' type='td.type'/>";
        retVal += "<xs:attributeGroup name='th.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "<xs:attribute name='rowspan' type='Number' default='1'/>";
        retVal += "<xs:attribute name='colspan' type='Number' default='1'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='th.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Flow.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='th.type' mixed='true'>";
        retVal += "<xs:group ref='th.content'/>";
        retVal += "<xs:attributeGroup ref='th.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='th' type='th.type'/>";
        retVal += "<xs:attributeGroup name='tr.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // tr.content needs at least one cell and lets th and td mix in any order. A row with no
        // cells, or text directly inside tr, fails.
        retVal += "<xs:group name='tr.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:choice maxOccurs='unbounded'>";
        retVal += "<xs:element ref='th'/>";
        retVal += "<xs:element ref='td'/>";
        retVal += "</xs:choice>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='tr.type'>";
        retVal += "<xs:group ref='tr.content'/>";
        retVal += "<xs:attributeGroup ref='tr.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='tr' type='tr.type'/>";
        retVal += "<xs:attributeGroup name='col.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='col.content'>";
        retVal += "<xs:sequence/>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='col.type'>";
        retVal += "<xs:group ref='col.content'/>";
        retVal += "<xs:attributeGroup ref='col.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='col' type='col.type'/>";
        retVal += "<xs:attributeGroup name='colgroup.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // colgroup may be empty or hold any number of col elements. col has an empty, non-mixed
        // type, so '<col/>' is its only valid shape.
        retVal += "<xs:group name='colgroup.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='col' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='colgroup.type'>";
        retVal += "<xs:group ref='colgroup.content'/>";
        retVal += "<xs:attributeGroup ref='colgroup.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='colgroup' type='colgroup.type'/>";
        retVal += "<xs:attributeGroup name='tbody.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // tbody, tfoot and thead each require one or more tr and nothing else. A section with no
        // rows fails validation.
        retVal += "<xs:group name='tbody.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='tr' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='tbody.type'>";
        retVal += "<xs:group ref='tbody.content'/>";
        retVal += "<xs:attributeGroup ref='tbody.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='tbody' type='tbody.type'/>";
        retVal += "<xs:attributeGroup name='tfoot.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='tfoot.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='tr' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='tfoot.type'>";
        retVal += "<xs:group ref='tfoot.content'/>";
        retVal += "<xs:attributeGroup ref='tfoot.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='tfoot' type='tfoot.type'/>";
        retVal += "<xs:attributeGroup name='thead.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='thead.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='tr' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='thead.type'>";
        retVal += "<xs:group ref='thead.content'/>";
        retVal += "<xs:attributeGroup ref='thead.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='thead' type='thead.type'/>";
        retVal += "<xs:attributeGroup name='caption.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "<xs:group name='caption.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:group ref='Inline.mix' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='caption.type' mixed='true'>";
        retVal += "<xs:group ref='caption.content'/>";
        retVal += "<xs:attributeGroup ref='caption.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='caption' type='caption.type'/>";
        retVal += "<xs:attributeGroup name='table.attlist'>";
        retVal += "<xs:attributeGroup ref='Common.attrib'/>";
        retVal += "</xs:attributeGroup>";
        // table.content is read in three steps. First comes an optional caption. Next is a choice
        // between col* and colgroup*; both branches may be empty, so this step can be skipped, but
        // only one branch is taken, so col elements followed by a colgroup fail. Last comes either
        // thead?, tfoot?, then one or more tbody, or else one or more bare tr. Mixing tbody and tr
        // fails, and tfoot must precede the first tbody. Example: caption, colgroup, colgroup,
        // thead, tbody, tbody passes.
        retVal += "<xs:group name='table.content'>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='caption' minOccurs='0'/>";
        retVal += "<xs:choice>";
        retVal += "<xs:element ref='col' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "<xs:element ref='colgroup' minOccurs='0' maxOccurs='unbounded'/>";
        retVal += "</xs:choice>";
        retVal += "<xs:choice>";
        retVal += "<xs:sequence>";
        retVal += "<xs:element ref='thead' minOccurs='0'/>";
        retVal += "<xs:element ref='tfoot' minOccurs='0'/>";
        retVal += "<xs:element ref='tbody' maxOccurs='unbounded'/>";
        retVal += "</xs:sequence>";
        // This inner choice has a single branch, so it behaves exactly like the tr particle on its
        // own.
        retVal += "<xs:choice>";
        retVal += "<xs:element ref='tr' maxOccurs='unbounded'/>";
        retVal += "</xs:choice>";
        retVal += "</xs:choice>";
        retVal += "</xs:sequence>";
        retVal += "</xs:group>";
        retVal += "<xs:complexType name='table.type'>";
        retVal += "<xs:group ref='table.content'/>";
        retVal += "<xs:attributeGroup ref='table.attlist'/>";
        retVal += "</xs:complexType>";
        retVal += "<xs:element name='table' type='table.type'/>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares nothing itself and pulls in four documents by xs:include. As in getIncludeSchema,
     * each included document must target the xhtml namespace or declare none.
     */
    public static String getFlowIncludeSchema() {
        String retVal = "";
        retVal += "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='http://www.w3.org/1999/xhtml' xmlns='http://www.w3.org/1999/xhtml'>";
        retVal += "  <xs:include schemaLocation='xhtml-blkphras-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-blkstruct-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-inlphras-1.xsd'></xs:include>";
        retVal += "  <xs:include schemaLocation='xhtml-inlstruct-1.xsd'></xs:include>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
    /**
     * Declares xml:lang, xml:space and xml:base, plus the specialAttrs group, for the XML
     * namespace. It is the only text in this class with that target namespace, which is the
     * namespace the xs:import statements naming XMLBase.xsd expect. Because it is imported rather
     * than included, its components keep the XML namespace and are referenced with the xml:
     * prefix.
     */
    public static String getXmlNamespaceSchema() {
        String retVal = "";
        // Namespaces in XML binds the xml prefix to this namespace, and that binding may not be
        // changed. The schema element can therefore use xml:lang, and the refs below can use
        // xml:base, without an xmlns:xml declaration.
        retVal += "<xs:schema targetNamespace='http://www.w3.org/XML/1998/namespace' xmlns:xs='http://www.w3.org/2001/XMLSchema' xml:lang='en' elementFormDefault='unqualified' attributeFormDefault='unqualified'>";
        retVal += "<xs:attribute name='lang' type='xs:language'>";
        retVal += "</xs:attribute>";
        // xml:space defaults to 'preserve' and accepts only 'default' or 'preserve'. The base type
        // is NCName, so 'Preserve', an empty value, or a value containing a space fails.
        retVal += "<xs:attribute name='space' default='preserve'>";
        retVal += "<xs:simpleType>";
        retVal += "<xs:restriction base='xs:NCName'>";
        retVal += "<xs:enumeration value='default'/>";
        retVal += "<xs:enumeration value='preserve'/>";
        retVal += "</xs:restriction>";
        retVal += "</xs:simpleType>";
        retVal += "</xs:attribute>";
        retVal += "<xs:attribute name='base' type='xs:anyURI'>";
        retVal += "</xs:attribute>";
        // specialAttrs references the three global attributes by qualified name. The xml prefix
        // maps the references to this document's own target namespace, so they resolve without any
        // import.
        retVal += "<xs:attributeGroup name='specialAttrs'>";
        retVal += "<xs:attribute ref='xml:base'/>";
        retVal += "<xs:attribute ref='xml:lang'/>";
        retVal += "<xs:attribute ref='xml:space'/>";
        retVal += "</xs:attributeGroup>";
        retVal += "</xs:schema>";
        
        return retVal;
    }
    
}
