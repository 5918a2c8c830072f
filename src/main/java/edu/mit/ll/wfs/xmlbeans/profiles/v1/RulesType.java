/*
 * Models the XML complex type whose content is an ordered, repeatable list of Rule elements
 * (RuleType), read by index, as a List or as an array, and changed through set, insert, add and
 * remove calls. The nested Factory is the only way shown to obtain instances. Each of its methods
 * hands the static `type` to the XmlBeans context type loader, so new or parsed content is bound
 * to this schema type, then casts the loader's generic result. Overloads differ only in the input
 * source and in whether XmlOptions are given; the one-argument forms pass null options.
 */
package edu.mit.ll.wfs.xmlbeans.profiles.v1;

/**
 * An XML RulesType.
 *
 * This is a complex type.
 */
public interface RulesType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is initialised, through this class's own class loader, a
     * fixed type-system name and a handle. Every Factory method reads it, so the compiled schema
     * resources must be reachable from that loader before any instance can be created or parsed.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(RulesType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("rulestypeb468type");
    
    /**
     * Gets a List of all "Rule" elements
     */
    java.util.List<edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType> getRuleList();
    
    /**
     * Gets array of all "Rule" elements
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType[] getRuleArray();
    
    /**
     * Gets ith "Rule" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType getRuleArray(int i);
    
    /**
     * Returns number of "Rule" element
     */
    int sizeOfRuleArray();
    
    /**
     * Sets array of all "Rule" element
     */
    void setRuleArray(edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType[] ruleArray);
    
    /**
     * Sets ith "Rule" element
     */
    void setRuleArray(int i, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType rule);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "Rule" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType insertNewRule(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "Rule" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType addNewRule();
    
    /**
     * Removes the ith "Rule" element
     */
    void removeRule(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Starts from empty content. Rule children are then built with addNewRule or insertNewRule
         * rather than assembled separately.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType newInstance() {
          // The context type loader resolves types through the current thread's context class
          // loader. The cast is needed because the loader returns a plain XmlObject.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same as the no-argument form, except that the caller's options go to the loader instead
         * of null.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Passing `type` tells the loader which schema type the document content must bind to.
          // Malformed XML surfaces as XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * The options are applied by the loader while parsing.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reading the file can fail with IOException, separately from XmlException for XML that
          // does not parse.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same file parse, with the caller's options applied.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /** @param u the url from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The document is fetched from the URL, so network or resource failures appear as
          // IOException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same URL load, with the caller's options applied.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /** @param is the inputstream from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The stream is read as raw bytes, so any character encoding is worked out by the parser
          // rather than the caller.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same byte-stream parse, with the caller's options applied.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /** @param r the reader from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The Reader already supplies characters, so no byte decoding takes place at this step.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same character-stream parse, with the caller's options applied.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /** @param sr an xmlstream reader from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Takes a StAX reader. Only XmlException is declared, because this overload does no I/O
          // of its own.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same StAX parse, with the caller's options applied.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /** @param node a node to read (as xml) */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the XmlBeans object from an existing DOM node rather than from text.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same DOM-based load, with the caller's options applied.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /**
         * XMLInputStream belongs to XmlBeans' own stream package, so its XMLStreamException is the
         * XmlBeans class and not the javax.xml.stream one.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // The cast and binding work as in every other parse overload; only the input form
          // differs.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same XmlBeans-stream parse, with the caller's options applied.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /**
         * Returns a wrapped stream, not a RulesType. The caller reads through it, and the content
         * is checked against `type` as the stream is consumed.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Uses the same context loader and schema type as the parse methods, so validation and
          // parsing agree on the type.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, null );
        }
        
        /**
         * Same validating wrapper, with the caller's options passed to the loader.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Null options are never substituted here; whatever the caller passes goes straight to
          // the loader.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RulesType.type, options );
        }
        
        /**
         * The private constructor keeps Factory a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}
