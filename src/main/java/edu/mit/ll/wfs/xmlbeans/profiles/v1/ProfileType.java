package edu.mit.ll.wfs.xmlbeans.profiles.v1;

/**
 * An XML ProfileType.
 *
 * This is a complex type.
 */
public interface ProfileType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Schema type passed to every Factory method below. It is looked up by handle in the named
     * type system through this interface's class loader, so that type system must be reachable
     * from the same loader. It is resolved when the interface is first initialized, so a lookup
     * failure shows up on first use. Of the members, only "Users" has isSet and unset methods;
     * "Rules", "id" and "operation" have none.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ProfileType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("profiletypec25atype");
    
    /**
     * Gets the "id" attribute
     */
    java.lang.String getId();
    
    /**
     * Gets (as xml) the "id" attribute
     */
    org.apache.xmlbeans.XmlString xgetId();
    
    /**
     * Sets the "id" attribute
     */
    void setId(java.lang.String id);
    
    /**
     * Sets (as xml) the "id" attribute
     */
    void xsetId(org.apache.xmlbeans.XmlString id);
    
    /**
     * Gets the "operation" attribute
     */
    java.lang.String getOperation();
    
    /**
     * Gets (as xml) the "operation" attribute
     */
    org.apache.xmlbeans.XmlString xgetOperation();
    
    /**
     * Sets the "operation" attribute
     */
    void setOperation(java.lang.String operation);
    
    /**
     * Sets (as xml) the "operation" attribute
     */
    void xsetOperation(org.apache.xmlbeans.XmlString operation);
    
    /**
     * Gets the "Users" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType getUsers();
    
    /**
     * True if has "Users" element
     */
    boolean isSetUsers();
    
    /**
     * Sets the "Users" element
     */
    void setUsers(edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType users);
    
    /**
     * Appends and returns a new empty "Users" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType addNewUsers();
    
    /**
     * Unsets the "Users" element
     */
    void unsetUsers();
    
    /**
     * Gets the "Rules" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType getRules();
    
    /**
     * Sets the "Rules" element
     */
    void setRules(edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType rules);
    
    /**
     * Appends and returns a new empty "Rules" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType addNewRules();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType newInstance() {
          // Returns an empty ProfileType with no attributes and no child elements. Null options
          // means the loader's defaults.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType newInstance(org.apache.xmlbeans.XmlOptions options) {
          // Same as newInstance(), but the given options are handed to the loader.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // The argument is the XML text itself, not a file name. Malformed XML throws
          // XmlException. Content that breaks the schema still loads, so call validate() on the
          // result when that matters.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Same as parse(String), with the options applied while loading.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // An unreadable file throws IOException; bad XML in a readable file throws XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The content is fetched from the URL before parsing, so access or network errors
          // surface as IOException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The bytes are decoded using the encoding the XML declares.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The Reader already supplies characters, so an encoding named in the XML declaration is
          // not used to decode them.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Builds the instance from the events pulled from the reader.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the instance from an existing DOM node instead of raw text.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Takes the XMLBeans stream type, not the javax.xml.stream reader used by the overload
          // above.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns no instance. The result wraps the stream so its events are checked against
          // this type as they are read.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
