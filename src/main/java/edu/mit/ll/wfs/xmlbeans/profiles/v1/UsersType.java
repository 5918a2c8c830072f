package edu.mit.ll.wfs.xmlbeans.profiles.v1;

/**
 * An XML UsersType.
 *
 * This is a complex type.
 */
public interface UsersType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved from the same type system as RuleType.type. Users are held as strings in document
     * order, and indices run from 0 to sizeOfUserArray() - 1. The plain methods take and return
     * java.lang.String, while the x-prefixed ones work with XmlString values for the same
     * elements. insertUser(i, s) moves the user at i and later ones up by one; removeUser(i) moves
     * later ones down, so remove several users from the highest index down. Example: with users a,
     * b, c, removeUser(0) leaves b at index 0 and c at index 1. setUserArray(array) replaces every
     * user at once.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(UsersType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("userstype08f9type");
    
    /**
     * Gets a List of all "User" elements
     */
    java.util.List<java.lang.String> getUserList();
    
    /**
     * Gets array of all "User" elements
     */
    java.lang.String[] getUserArray();
    
    /**
     * Gets ith "User" element
     */
    java.lang.String getUserArray(int i);
    
    /**
     * Gets (as xml) a List of all "User" elements
     */
    java.util.List<org.apache.xmlbeans.XmlString> xgetUserList();
    
    /**
     * Gets (as xml) array of all "User" elements
     */
    org.apache.xmlbeans.XmlString[] xgetUserArray();
    
    /**
     * Gets (as xml) ith "User" element
     */
    org.apache.xmlbeans.XmlString xgetUserArray(int i);
    
    /**
     * Returns number of "User" element
     */
    int sizeOfUserArray();
    
    /**
     * Sets array of all "User" element
     */
    void setUserArray(java.lang.String[] userArray);
    
    /**
     * Sets ith "User" element
     */
    void setUserArray(int i, java.lang.String user);
    
    /**
     * Sets (as xml) array of all "User" element
     */
    void xsetUserArray(org.apache.xmlbeans.XmlString[] userArray);
    
    /**
     * Sets (as xml) ith "User" element
     */
    void xsetUserArray(int i, org.apache.xmlbeans.XmlString user);
    
    /**
     * Inserts the value as the ith "User" element
     */
    void insertUser(int i, java.lang.String user);
    
    /**
     * Appends the value as the last "User" element
     */
    void addUser(java.lang.String user);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "User" element
     */
    org.apache.xmlbeans.XmlString insertNewUser(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "User" element
     */
    org.apache.xmlbeans.XmlString addNewUser();
    
    /**
     * Removes the ith "User" element
     */
    void removeUser(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * The new instance has no user elements; sizeOfUserArray() is 0 until addUser, insertUser,
         * addNewUser or insertNewUser is called. Every method here goes through the thread's
         * context type loader, which must see this type system.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType newInstance() {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        /**
         * A null options argument means the defaults, which is what newInstance() passes.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Each user element in the text becomes one string, in document order; badly formed XML
          // raises XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Read failures on the file surface as IOException, and malformed content as
          // XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /** @param u the url from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /** @param is the inputstream from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /** @param r the reader from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /** @param sr an xmlstream reader from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /** @param node a node to read (as xml) */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        /**
         * Returns a stream that checks the events of xis against UsersType as they are read,
         * instead of after a complete parse.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.UsersType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
