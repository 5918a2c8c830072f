/*
 * Typed view of a sequence of "Profile" child elements, each a ProfileType, read and changed
 * through array, index, list, insert and remove accessors for that one repeating element. It is
 * the type of the root held by ProfilesDocument, so code normally reaches it through getProfiles()
 * there rather than by parsing it alone. The Factory methods create or parse standalone instances
 * bound to the `type` constant through the thread's context type loader. The overloads with
 * options forward them unchanged, and the others pass null.
 */
package edu.mit.ll.wfs.xmlbeans.profiles.v1;

/**
 * An XML ProfilesType.
 *
 * This is a complex type.
 */
public interface ProfilesType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Looked up by handle in the schema type system shared with the other types of this package,
     * using this interface's class loader. This happens once, when the interface is first
     * initialized, so a type system missing from that loader causes an error the first time
     * ProfilesType is used. Every Factory method below passes this value to the loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ProfilesType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("profilestypeb34dtype");
    
    /**
     * Gets array of all "Profile" elements
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType[] getProfileArray();
    
    /**
     * Gets ith "Profile" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType getProfileArray(int i);
    
    /**
     * Returns number of "Profile" element
     */
    int sizeOfProfileArray();
    
    /**
     * Sets array of all "Profile" element
     */
    void setProfileArray(edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType[] profileArray);
    
    /**
     * Sets ith "Profile" element
     */
    void setProfileArray(int i, edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType profile);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Profile" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType insertNewProfile(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Profile" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfileType addNewProfile();
    
    /**
     * Removes the ith "Profile" element
     */
    void removeProfile(int i);
    
    /**
     * Gets a List of "Profile" elements
     */
    java.util.List<ProfileType> getProfileList();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates a standalone ProfilesType with no Profile children, so sizeOfProfileArray() on
         * it returns 0 until addNewProfile() or insertNewProfile() adds one.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType newInstance() {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Same empty instance as newInstance(), with the given options applied only to creating
         * it.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the text as ProfilesType content. Malformed XML throws XmlException, but
          // profiles that break the schema are still loaded unless validate() is called.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /**
         * Same content rules as parse(String); the options affect only this single parse.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // As with the String form, the file's content is loaded as ProfilesType content; read
          // problems throw IOException and bad XML throws XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        /**
         * File form with options, which govern only this load.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /**
         * Fetches the URL and parses what it returns; failures to connect or read throw
         * IOException.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        /**
         * URL form with options for this fetch and parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * Raw bytes are decoded by the parser, which uses the XML declaration's encoding when one
         * is present.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        /**
         * InputStream form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * Text from a Reader is already decoded, so an encoding named in the XML declaration does
         * not change how it is read.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        /**
         * Reader form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /**
         * Builds the instance from StAX events; unlike the File, URL, stream and Reader forms,
         * this overload declares no IOException.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        /**
         * StAX form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /**
         * Builds the instance from the content of an existing DOM node.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        /**
         * DOM form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Reads the XmlBeans XMLInputStream type, not javax StAX, and failures of that stream
         * throw XMLStreamException.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        /**
         * XMLInputStream form with options for this parse only.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ProfilesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Both validating forms take and return the XmlBeans XMLInputStream type, so they pair
         * with the XMLInputStream parse overloads and not with the StAX ones.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Yields a stream whose events are checked against ProfilesType while being read. No
          // instance is created.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        /**
         * The options apply to the checks made as the returned stream is read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        /**
         * The private constructor together with the final class keeps Factory from being
         * instantiated or extended outside ProfilesType.
         */
        private Factory() { } // No instance of this class allowed
    }
}
