package edu.mit.ll.wfs.xmlbeans.profiles.v1;

import org.apache.xmlbeans.XmlString;

/**
 * An XML ReferencesType.
 *
 * This is a complex type.
 */
public interface ReferencesType extends org.apache.xmlbeans.XmlObject
{
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ReferencesType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("referencestype14abtype");
    
    /**
     * Gets array of all "Reference" elements
     */
    java.lang.String[] getReferenceArray();
    
    /**
     * Gets ith "Reference" element
     */
    java.lang.String getReferenceArray(int i);
    
    /**
     * Gets (as xml) array of all "Reference" elements
     */
    org.apache.xmlbeans.XmlString[] xgetReferenceArray();
    
    /**
     * Gets (as xml) ith "Reference" element
     */
    org.apache.xmlbeans.XmlString xgetReferenceArray(int i);
    
    /**
     * Returns number of "Reference" element
     */
    int sizeOfReferenceArray();
    
    /**
     * Sets array of all "Reference" element
     */
    void setReferenceArray(java.lang.String[] referenceArray);
    
    /**
     * Sets ith "Reference" element
     */
    void setReferenceArray(int i, java.lang.String reference);
    
    /**
     * Sets (as xml) array of all "Reference" element
     */
    void xsetReferenceArray(org.apache.xmlbeans.XmlString[] referenceArray);
    
    /**
     * Sets (as xml) ith "Reference" element
     */
    void xsetReferenceArray(int i, org.apache.xmlbeans.XmlString reference);
    
    /**
     * Inserts the value as the ith "Reference" element
     */
    void insertReference(int i, java.lang.String reference);
    
    /**
     * Appends the value as the last "Reference" element
     */
    void addReference(java.lang.String reference);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Reference" element
     */
    org.apache.xmlbeans.XmlString insertNewReference(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Reference" element
     */
    org.apache.xmlbeans.XmlString addNewReference();
    
    /**
     * Removes the ith "Reference" element
     */
    void removeReference(int i);
    
    /**
     * Gets a List of "Reference" elements
     */
    java.util.List<String> getReferenceList();
    
    /**
     * Gets (as xml) a List of "Reference" elements
     */
    java.util.List<XmlString> xgetReferenceList();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType newInstance() {
          // A new instance holds no references, so sizeOfReferenceArray() is 0 and
          // getReferenceArray() is an empty array.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType newInstance(org.apache.xmlbeans.XmlOptions options) {
          // Same as newInstance(), but the given options are handed to the loader.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the text as ReferencesType content. Malformed XML throws XmlException, while
          // schema violations are only reported by validate().
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Same as parse(String), with the options applied while loading.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // IOException means the file could not be read; XmlException means its XML could not be
          // parsed.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The URL's content is fetched first, so fetch errors appear as IOException before any
          // parsing.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Bytes from the stream are decoded per the XML's declared encoding.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The Reader already provides characters, so no encoding declaration is applied.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // The reference values come from the events pulled through the stream reader.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Uses an existing DOM node as the source instead of text.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Accepts the XMLBeans stream type, not the javax.xml.stream reader.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Checks the stream's events against ReferencesType as they are consumed, without
          // building an instance.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
