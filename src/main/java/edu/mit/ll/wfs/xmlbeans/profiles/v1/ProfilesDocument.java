/*
 * Gives typed access to an XML document whose single root element is "Profiles" and holds a
 * ProfilesType. Every Factory method asks the XmlBeans context type loader to create or parse an
 * object bound to the `type` constant, then casts the result to ProfilesDocument. Callers usually
 * parse a document and then reach its profiles through getProfiles(), or build one with
 * newInstance() followed by addNewProfiles(). Each overload without options passes null to the
 * loader, and each overload with options forwards them unchanged.
 */
package edu.mit.ll.wfs.xmlbeans.profiles.v1;

/**
 * A document containing one Profiles element.
 *
 * This is a complex type.
 */
public interface ProfilesDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved by handle, once, when the interface is initialized, through this interface's own
     * class loader and the schema type system that the other types in this package also name. If
     * that type system cannot be found from this loader, the first use of ProfilesDocument fails.
     * Every Factory method depends on this value.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ProfilesDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("profiles8f83doctype");
    
    /**
     * Gets the "Profiles" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType getProfiles();
    
    /**
     * Sets the "Profiles" element
     */
    void setProfiles(edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType profiles);
    
    /**
     * Appends and returns a new empty "Profiles" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType addNewProfiles();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * The instance comes from the current thread's context type loader, which is not the same
         * loader that resolved `type`, so both loaders must see the same schema classes.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument newInstance() {
          // A new document has no "Profiles" root until addNewProfiles() or setProfiles() supplies
          // one.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Same empty document as newInstance(), except that the given options are applied when
         * this one instance is created.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Expects a whole document whose root element is "Profiles". A different root element
          // throws XmlException, as does malformed text. Schema rules below the root are not
          // checked; use validate() for that.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /**
         * Follows the same root-element rule as parse(String); the options affect only this parse.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The file must hold a complete document rooted at "Profiles". Read failures throw
          // IOException and parse failures throw XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        /**
         * Same as parse(File); the options govern only this load.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /**
         * Reads the content at the URL and parses it as a Profiles document; failures to connect
         * or read throw IOException.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        /**
         * URL form with options, which affect only this fetch and parse.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * A byte stream carries no character encoding, so the parser decodes the bytes using the
         * XML declaration's encoding when one is present.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        /**
         * InputStream form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * The characters come already decoded, so an encoding named in the XML declaration does
         * not change how they are read.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        /**
         * Reader form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // The events read here must form a "Profiles" document, or XmlException is thrown.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        /**
         * StAX form with options; as in the form without options, only XmlException is declared.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /**
         * Builds the document from an existing DOM node, whose content must amount to a document
         * rooted at "Profiles".
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        /**
         * DOM form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Reads the XmlBeans XMLInputStream type, not javax StAX, and failures of that stream
         * throw XMLStreamException.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        /**
         * XMLInputStream form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Wraps the given stream so that its events are checked against the Profiles document
         * type; the checking happens as the returned stream is read, so this call does not reject
         * invalid content itself.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        /**
         * Validating wrapper with options, which apply to the checks made as the returned stream
         * is read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        /**
         * Together with the final modifier, this constructor keeps Factory from being instantiated
         * or subclassed from outside ProfilesDocument.
         */
        private Factory() { } // No instance of this class allowed
    }
}
