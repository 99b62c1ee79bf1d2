/*
 * Builds, on each call, one string holding a complete XML Schema document for the xmldsig
 * namespace, which is bound to the prefix ds and set as the target namespace. The string is built
 * by appending literal fragments in a fixed order. The class keeps no state. Order matters only
 * for the text: the XML declaration must come first and the closing schema tag last. Between
 * those, the declarations may appear in any order, because XML Schema resolves references to named
 * types and elements across the whole schema. Each section's comment markers are copied into the
 * string as XML comments and have no effect on validation.
 */
package iaik.ixsil.util;

class InlineSchemas {
    
    static public String getSchema()
    {
        // The XML declaration must be the very first text of the document, so it starts the string
        // rather than being appended later.
        String schema =  "<?xml version='1.0' encoding='utf-8'?>";
        // Every type and element reference below uses the ds: prefix, so that prefix must be
        // declared on the root element together with the target namespace.
        schema += "<schema xmlns='http://www.w3.org/2001/XMLSchema'";
        schema += "        xmlns:ds='http://www.w3.org/2000/09/xmldsig#'";
        schema += "        targetNamespace='http://www.w3.org/2000/09/xmldsig#'";
        // Setting elementFormDefault to qualified puts locally declared elements such as
        // HMACOutputLength, XPath and X509IssuerName into the target namespace, not into no
        // namespace.
        schema += "        version='0.1' elementFormDefault='qualified'> ";
        schema += "<simpleType name='CryptoBinary'>";
        schema += "  <restriction base='string'>";
        // With whiteSpace set to preserve, line breaks and tabs stay in the value, so the pattern
        // on the next line must allow them explicitly.
        schema += "   <whiteSpace value='preserve'/>";
        // The Java escapes reduce \\+ to the regex \+ and \\n to \n, so the class allows letters,
        // digits, +, /, =, newline, carriage return, tab and space. The trailing * means an empty
        // value is also valid.
        schema += "   <pattern value='[A-Za-z0-9\\+/=\\n\\r\\t ]*'/> ";
        schema += "  </restriction>";
        schema += "</simpleType>";
        // Signature 
        schema += "<element name='Signature' type='ds:SignatureType'/>" ;
        // The sequence fixes the child order. SignedInfo and SignatureValue are required exactly
        // once, KeyInfo may appear at most once, and Object may appear any number of times, only
        // after the others.
        schema += "<complexType name='SignatureType'>";
        schema += "  <sequence> ";
        schema += "    <element ref='ds:SignedInfo'/> ";
        schema += "    <element ref='ds:SignatureValue'/> ";
        schema += "    <element ref='ds:KeyInfo' minOccurs='0'/> ";
        schema += "    <element ref='ds:Object' minOccurs='0' maxOccurs='unbounded'/> ";
        schema += "  </sequence>  ";
        schema += "  <attribute name='Id' type='ID' use='optional'/>" ;
        schema += "</complexType>" ;

        // SignatureValue
        schema += "  <element name='SignatureValue' type='ds:SignatureValueType'/> " ;
        schema += "  <complexType name='SignatureValueType'>";
        schema += "    <simpleContent>";
        // SignatureValue carries CryptoBinary text and gains an optional Id attribute by
        // extension, which a simpleType alone could not carry.
        schema += "      <extension base='ds:CryptoBinary'>";
        schema += "        <attribute name='Id' type='ID' use='optional'/>";
        schema += "      </extension>";
        schema += "    </simpleContent>";
        schema += "  </complexType>";
        //  SignedInfo
        schema += "<element name='SignedInfo' type='ds:SignedInfoType'/>" ;        
        schema += "<complexType name='SignedInfoType'>";
        schema += "  <sequence> ";
        schema += "    <element ref='ds:CanonicalizationMethod'/> ";
        schema += "    <element ref='ds:SignatureMethod'/> ";
        // minOccurs is not given, so it defaults to 1, and SignedInfo therefore needs at least one
        // Reference after the two method elements.
        schema += "    <element ref='ds:Reference' maxOccurs='unbounded'/> ";
        schema += "  </sequence>  ";
        schema += "  <attribute name='Id' type='ID' use='optional'/> ";
        schema += "</complexType>" ;
        // CanonicalizationMethod
        schema += "  <element name='CanonicalizationMethod' type='ds:CanonicalizationMethodType'/> ";
        // mixed='true' allows character data between and around any child elements, in addition to
        // the Algorithm attribute.
        schema += "  <complexType name='CanonicalizationMethodType' mixed='true'>";
        schema += "    <sequence>";
        // ##any also matches elements in the ds namespace. Because processContents is not given,
        // it defaults to strict, so matched elements must have declarations available to the
        // validator.
        schema += "      <any namespace='##any' minOccurs='0' maxOccurs='unbounded'/>";
        schema += "      <!-- (0,unbounded) elements from (1,1) namespace -->";
        schema += "    </sequence>";
        schema += "    <attribute name='Algorithm' type='anyURI' use='required'/> ";
        schema += "  </complexType>";
        // SignatureMethod
        schema += "  <element name='SignatureMethod' type='ds:SignatureMethodType'/>";
        schema += "  <complexType name='SignatureMethodType' mixed='true'>";
        schema += "    <sequence>";
        // This is a local element with a named type that is declared in the parameters section
        // near the end. Because of elementFormDefault it must be namespace-qualified in instance
        // documents.
        schema += "     <element name='HMACOutputLength' minOccurs='0' type='ds:HMACOutputLengthType'/>";
        // ##other excludes the target namespace, so only foreign elements may follow the optional
        // HMACOutputLength.
        schema += "      <any namespace='##other' minOccurs='0' maxOccurs='unbounded'/>";
        schema += "      <!-- (0,unbounded) elements from (1,1) external namespace -->";
        schema += "    </sequence>";
        schema += "    <attribute name='Algorithm' type='anyURI' use='required'/> ";
        schema += "  </complexType>";
        // Start Reference    
        schema += "<!-- Start Reference -->";
        schema += "<element name='Reference' type='ds:ReferenceType'/>";
        schema += "<complexType name='ReferenceType'>";
        schema += "  <sequence> ";
        // Transforms may be omitted, but DigestMethod and DigestValue are both required, in that
        // order.
        schema += "    <element ref='ds:Transforms' minOccurs='0'/> ";
        schema += "    <element ref='ds:DigestMethod'/> ";
        schema += "    <element ref='ds:DigestValue'/> ";
        schema += "  </sequence>";
        schema += "  <attribute name='Id' type='ID' use='optional'/> ";
        // URI is optional, so a Reference without a URI attribute still validates against this
        // schema.
        schema += "  <attribute name='URI' type='anyURI' use='optional'/> ";
        schema += "  <attribute name='Type' type='anyURI' use='optional'/> ";
        schema += "</complexType>";
        // Transforms
        schema += "  <element name='Transforms' type='ds:TransformsType'/>";
        schema += "  <complexType name='TransformsType'>";
        schema += "    <sequence>";
        schema += "      <element ref='ds:Transform' maxOccurs='unbounded'/>  ";
        schema += "    </sequence>";
        schema += "  </complexType>";
        // Transform
        schema += "  <element name='Transform' type='ds:TransformType'/>";
        schema += "  <complexType name='TransformType' mixed='true'>";
        // The choice may repeat zero or more times, so a Transform may be empty or may mix XPath
        // elements, foreign elements and text in any order.
        schema += "    <choice minOccurs='0' maxOccurs='unbounded'> ";
        // With processContents lax, a foreign element is validated only if a declaration for it is
        // found, and is otherwise accepted.
        schema += "      <any namespace='##other' processContents='lax'/>";
        schema += "      <!-- (1,1) elements from (0,unbounded) namespaces -->";
        schema += "      <element name='XPath' type='string'/> ";
        schema += "    </choice>";
        schema += "    <attribute name='Algorithm' type='anyURI' use='required'/> ";
        schema += "  </complexType>";
        // End Reference
        schema += "<!-- End Reference -->";
        // DigestMethod
        schema += "<element name='DigestMethod' type='ds:DigestMethodType'/>";
        schema += "<complexType name='DigestMethodType' mixed='true'> ";
        schema += "  <sequence>";
        schema += "    <any namespace='##other' processContents='lax' minOccurs='0' maxOccurs='unbounded'/>";
        schema += "  </sequence>    ";
        schema += "  <attribute name='Algorithm' type='anyURI' use='required'/> ";
        schema += "</complexType>";
        // DigestValue
        schema += "<element name='DigestValue' type='ds:DigestValueType'/>";
        schema += "<simpleType name='DigestValueType'>";
        // DigestValueType adds no facets, so it accepts exactly the same lexical values as
        // CryptoBinary.
        schema += "  <restriction base='ds:CryptoBinary'/>";
        schema += "</simpleType>";
        // End SignedInfo;
        schema += "<!-- End SignedInfo -->";
        // Begin KeyInfo
        schema += "<!-- Start KeyInfo -->";        
        schema += "<element name='KeyInfo' type='ds:KeyInfoType'/> ";
        schema += "<complexType name='KeyInfoType' mixed='true'>";
        // The choice repeats without limit and minOccurs defaults to 1, so KeyInfo needs at least
        // one child. Those children may come in any order and may repeat.
        schema += "  <choice maxOccurs='unbounded'>     ";
        schema += "    <element ref='ds:KeyName'/> ";
        schema += "    <element ref='ds:KeyValue'/> ";
        schema += "    <element ref='ds:RetrievalMethod'/> ";
        schema += "    <element ref='ds:X509Data'/> ";
        schema += "    <element ref='ds:PGPData'/> ";
        schema += "    <element ref='ds:SPKIData'/>";
        schema += "    <element ref='ds:MgmtData'/>";
        schema += "    <any processContents='lax' namespace='##other'/>";
        schema += "    <!-- (1,1) elements from (0,unbounded) namespaces -->";
        schema += "  </choice>";
        schema += "  <attribute name='Id' type='ID' use='optional'/> ";
        schema += "</complexType>";   
        // KeyName
        schema += "  <element name='KeyName' type='string'/>";  
        // MgmtData
        schema += "  <element name='MgmtData' type='string'/>";
        // KeyValue
        schema += "  <element name='KeyValue' type='ds:KeyValueType'/> ";
        schema += "  <complexType name='KeyValueType' mixed='true'>";
        // With no occurrence attributes, KeyValue holds exactly one child: a DSAKeyValue, an
        // RSAKeyValue, or one foreign element.
        schema += "   <choice>";
        schema += "     <element ref='ds:DSAKeyValue'/>";
        schema += "     <element ref='ds:RSAKeyValue'/>";
        schema += "     <any namespace='##other' processContents='lax'/>";
        schema += "   </choice>";
        schema += "  </complexType>";  
        
        // RetrievalMethod
        schema += "  <element name='RetrievalMethod' type='ds:RetrievalMethodType'/> ";
        schema += "  <complexType name='RetrievalMethodType'>";
        schema += "    <sequence>";
        // RetrievalMethod declares its own local Transforms element of TransformsType instead of
        // referring to the global one. The content model is the same, but the element is local.
        schema += "      <element name='Transforms' type='ds:TransformsType' minOccurs='0'/> ";
        schema += "    </sequence>  ";        
        // Without a use attribute, URI defaults to optional, like the Type attribute on the next
        // line.
        schema += "    <attribute name='URI' type='anyURI'/>";
        schema += "    <attribute name='Type' type='anyURI' use='optional'/>";
        schema += "  </complexType>";
        // X509Data
        schema += "<!-- Start X509Data -->";        
        schema += "<element name='X509Data' type='ds:X509DataType'/> ";
        schema += "<complexType name='X509DataType'>";
        // The repeated sequence wraps a single choice, so X509Data holds one or more children of
        // the listed kinds, in any order and mix.
        schema += "  <sequence maxOccurs='unbounded'>";
        schema += "    <choice>";
        schema += "      <element name='X509IssuerSerial' type='ds:X509IssuerSerialType'/>";
        schema += "      <element name='X509SKI' type='ds:CryptoBinary'/>";
        schema += "      <element name='X509SubjectName' type='string'/>";
        schema += "      <element name='X509Certificate' type='string'/>";
        schema += "      <element name='X509CRL' type='ds:CryptoBinary'/>";
        schema += "      <any namespace='##other' processContents='lax'/>";
        schema += "    </choice>";
        schema += "  </sequence>";
        schema += "</complexType>";
        
        schema += "<complexType name='X509IssuerSerialType'> ";
        schema += "  <sequence> ";
        schema += "    <element name='X509IssuerName' type='string'/> ";
        // X509SerialNumber is an XML Schema integer, which has no size bound, so serial numbers
        // larger than 64 bits still validate.
        schema += "    <element name='X509SerialNumber' type='integer'/>";
        schema += "  </sequence>";
        schema += "</complexType>";
        schema += "<!-- End X509Data -->";
        // Begin PGPData
        schema += "<!-- Begin PGPData -->";
        schema += "<element name='PGPData' type='ds:PGPDataType'/> ";
        schema += "<complexType name='PGPDataType'> ";
        // The two alternatives both begin with distinct required elements. A PGPData therefore
        // either starts with PGPKeyID, optionally followed by PGPKeyPacket, or holds only
        // PGPKeyPacket. In both cases, foreign elements may follow.
        schema += "  <choice>";
        schema += "    <sequence>";
        schema += "      <element name='PGPKeyID' type='ds:CryptoBinary'/> ";
        schema += "      <element name='PGPKeyPacket' type='ds:CryptoBinary' minOccurs='0'/> ";
        // This any declaration is split across two string fragments. The concatenation joins them
        // with spaces inside the tag, so the element stays well formed.
        schema += "      <any namespace='##other' processContents='lax' minOccurs='0'";
        schema += "       maxOccurs='unbounded'/>";
        schema += "    </sequence>";
        schema += "    <sequence>";
        schema += "      <element name='PGPKeyPacket' type='ds:CryptoBinary'/> ";
        schema += "      <any namespace='##other' processContents='lax' minOccurs='0'";
        schema += "       maxOccurs='unbounded'/>";
        schema += "    </sequence>";
        schema += "  </choice>";
        schema += "</complexType>";
        schema += "<!-- End PGPData -->";
        // Begin SPKIData
        schema += "<!-- Begin SPKIData -->";
        schema += "<element name='SPKIData' type='ds:SPKIDataType'/> ";
        schema += "<complexType name='SPKIDataType'>";
        // Each repetition needs one SPKISexp, which may be followed by at most one foreign
        // element. For example, SPKISexp, foreign, SPKISexp validates.
        schema += "  <sequence maxOccurs='unbounded'>";
        schema += "    <element name='SPKISexp' type='ds:CryptoBinary'/>";
        schema += "    <any namespace='##other' processContents='lax' minOccurs='0'/>";
        schema += "  </sequence>";
        schema += "</complexType> ";
        schema += "<!-- End SPKIData -->";
        
        schema += "<!-- End KeyInfo -->" ;
        //     Object (Manifest, SignatureProperty)             
        schema += "<!-- Start Object (Manifest, SignatureProperty) -->" ;
        
        
        schema += "<element name='Object' type='ds:ObjectType'/> " ;
        schema += "<complexType name='ObjectType' mixed='true'>" ;
        // An Object may hold any sequence of elements from any namespace, or none. Those elements
        // are checked laxly and may be mixed with text.
        schema += "  <sequence minOccurs='0' maxOccurs='unbounded'>" ;
        schema += "    <any namespace='##any' processContents='lax'/>" ;
        schema += "  </sequence>" ;
        schema += "  <attribute name='Id' type='ID' use='optional'/> " ;
        schema += "  <attribute name='MimeType' type='string' use='optional'/> <!-- add a grep facet -->" ;
        schema += "  <attribute name='Encoding' type='anyURI' use='optional'/> " ;
        schema += "</complexType>" ;

        // Manifest and SignatureProperties are global elements, so they may appear inside an
        // Object. The lax wildcard there validates them against these declarations when it matches
        // them.
        schema += "<element name='Manifest' type='ds:ManifestType'/> " ;

        schema += "<complexType name='ManifestType'>" ;
        schema += "  <sequence>" ;
        // Like SignedInfo, a Manifest needs at least one Reference, because minOccurs defaults to
        // 1.
        schema += "    <element ref='ds:Reference' maxOccurs='unbounded'/> " ;
        schema += "  </sequence>" ;
        schema += "  <attribute name='Id' type='ID' use='optional'/> " ;
        schema += "</complexType>" ;
                
        schema += "<element name='SignatureProperties' type='ds:SignaturePropertiesType'/> " ;
        schema += "<complexType name='SignaturePropertiesType'>" ;
        schema += "  <sequence>" ;
        schema += "    <element ref='ds:SignatureProperty' maxOccurs='unbounded'/> " ;
        schema += "  </sequence>" ;
        schema += "  <attribute name='Id' type='ID' use='optional'/> " ;
        schema += "</complexType>" ;
        schema += "   <element name='SignatureProperty' type='ds:SignaturePropertyType'/> " ;
        schema += "   <complexType name='SignaturePropertyType' mixed='true'>" ;
        // The choice has a default minOccurs of 1, so a SignatureProperty needs at least one child
        // element. Target is required, while Id is not.
        schema += "     <choice maxOccurs='unbounded'>" ;
        schema += "       <any namespace='##any' processContents='lax'/> " ;
        schema += "       <!-- (1,1) elements from (1,unbounded) namespaces -->" ;
        schema += "     </choice>" ;
        schema += "     <attribute name='Target' type='anyURI' use='required'/> " ;
        schema += "     <attribute name='Id' type='ID' use='optional'/> " ;
        schema += "   </complexType>" ;
        schema += "<!-- End Object (Manifest, SignatureProperty) -->" ;
        // Begin Parameters
        schema += "<!-- Start Algorithm Parameters -->";
        // Begin HMACOutputLength
        schema += "<simpleType name='HMACOutputLengthType'>";
        // HMACOutputLengthType allows any integer, including zero and negative values. The schema
        // sets no range.
        schema += "  <restriction base='integer'/>";
        schema += "</simpleType>";
        // Begin KeyValue Element-types
        schema += "<!-- Start KeyValue Element-types -->" ;
        // Begin DSAKeyValue
        schema += "<element name='DSAKeyValue' type='ds:DSAKeyValueType'/>" ;
        schema += "<complexType name='DSAKeyValueType'>" ;
        schema += "  <sequence>" ;
        // P and Q sit in one optional group, so they must appear together or not at all. The same
        // applies to Seed and PgenCounter below.
        schema += "    <sequence minOccurs='0'>" ;
        schema += "      <element name='P' type='ds:CryptoBinary'/>" ;
        schema += "      <element name='Q' type='ds:CryptoBinary'/>" ;
        schema += "    </sequence>" ;
        schema += "    <element name='G' type='ds:CryptoBinary' minOccurs='0'/>" ;
        // Y is the only DSA member without minOccurs='0', so a DSAKeyValue is valid only if it
        // includes Y.
        schema += "    <element name='Y' type='ds:CryptoBinary'/>" ;
        schema += "    <element name='J' type='ds:CryptoBinary' minOccurs='0'/>" ;
        schema += "    <sequence minOccurs='0'>" ;
        schema += "      <element name='Seed' type='ds:CryptoBinary'/>" ;
        schema += "      <element name='PgenCounter' type='ds:CryptoBinary'/>" ;
        schema += "    </sequence>" ;
        schema += "  </sequence>" ;
        schema += "</complexType>" ;

        schema += "<element name='RSAKeyValue' type='ds:RSAKeyValueType'/>" ;

        schema += "<complexType name='RSAKeyValueType'>" ;
        schema += "  <sequence>" ;
        // Modulus and Exponent are both required, in that order, and hold CryptoBinary text.
        schema += "    <element name='Modulus' type='ds:CryptoBinary'/> " ;
        schema += "    <element name='Exponent' type='ds:CryptoBinary'/> " ;
        schema += "  </sequence>" ;
        schema += "</complexType> " ;
        schema += "<!-- End KeyValue Element-types -->";    
        schema += "<!-- End Signature -->";    
        // Closing the root element must be the last append. Any fragment added after it would
        // leave the document not well formed.
        schema += "</schema>";

        // The string is rebuilt by repeated concatenation on every call. Nothing is cached between
        // calls.
        return schema;
    }
    
    
    
}
