package edu.mit.ll.wfs.xmlbeans.profiles.v1;

/**
 * An XML RuleType.
 *
 * This is a complex type.
 */
public interface RuleType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when this interface is first initialized, by looking up the named type system
     * through RuleType's own class loader. The handle must name a type in that system; if the
     * lookup fails, the failure surfaces the first time RuleType is touched.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(RuleType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("ruletypeb1dftype");
    
    /**
     * Gets the "FeatureType" element
     */
    java.lang.String getFeatureType();
    
    /**
     * Gets (as xml) the "FeatureType" element
     */
    org.apache.xmlbeans.XmlString xgetFeatureType();
    
    /**
     * Sets the "FeatureType" element
     */
    void setFeatureType(java.lang.String featureType);
    
    /**
     * Sets (as xml) the "FeatureType" element
     */
    void xsetFeatureType(org.apache.xmlbeans.XmlString featureType);
    
    /**
     * Gets the "References" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType getReferences();
    
    /**
     * Sets the "References" element
     */
    void setReferences(edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType references);
    
    /**
     * Appends and returns a new empty "References" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.ReferencesType addNewReferences();
    
    /**
     * Gets the "DataType" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType.Enum getDataType();
    
    /**
     * Gets (as xml) the "DataType" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType xgetDataType();
    
    /**
     * Sets the "DataType" element
     */
    void setDataType(edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType.Enum dataType);
    
    /**
     * Sets (as xml) the "DataType" element
     */
    void xsetDataType(edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType dataType);
    
    /**
     * Gets the "Action" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action.Enum getAction();
    
    /**
     * Gets (as xml) the "Action" element
     */
    edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action xgetAction();
    
    /**
     * Sets the "Action" element
     */
    void setAction(edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action.Enum action);
    
    /**
     * Sets (as xml) the "Action" element
     */
    void xsetAction(edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action action);
    
    /**
     * Gets the "Value" element
     */
    java.lang.String getValue();
    
    /**
     * Gets (as xml) the "Value" element
     */
    org.apache.xmlbeans.XmlString xgetValue();
    
    /**
     * Sets the "Value" element
     */
    void setValue(java.lang.String value);
    
    /**
     * Sets (as xml) the "Value" element
     */
    void xsetValue(org.apache.xmlbeans.XmlString value);
    
    /**
     * Gets the "FailMessage" element
     */
    java.lang.String getFailMessage();
    
    /**
     * Gets (as xml) the "FailMessage" element
     */
    org.apache.xmlbeans.XmlString xgetFailMessage();
    
    /**
     * Sets the "FailMessage" element
     */
    void setFailMessage(java.lang.String failMessage);
    
    /**
     * Sets (as xml) the "FailMessage" element
     */
    void xsetFailMessage(org.apache.xmlbeans.XmlString failMessage);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * All factory methods go through the current thread's context type loader, so that loader
         * must be able to see the type system named in RuleType.type. Passing RuleType.type fixes
         * the schema type of the result, which is what makes the cast hold.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType newInstance() {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        /**
         * Same as newInstance() with options applied to creation; null means the defaults, which
         * is what the overload above passes.
         */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Reads the text as a single RuleType; badly formed XML raises XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Read failures on the file surface as IOException, and malformed content as
          // XmlException.
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /** @param u the url from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /** @param is the inputstream from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /** @param r the reader from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /** @param sr an xmlstream reader from which to load an xml document */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /** @param node a node to read (as xml) */
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        /**
         * Wraps xis so that its events are checked against RuleType as they are read, rather than
         * only after a complete parse.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
    
    /**
     * An XML Action.
     *
     * This is an atomic type that is a restriction of a string type.
     */
    public interface Action extends org.apache.xmlbeans.XmlString
    {
        /**
         * Resolved from the same type system as RuleType.type under its own handle, so both must
         * come from the same schema type system.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Action.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("action81bdelemtype");
        
        /**
         * enumValue() gives the table entry matching the element's current text; set(e) writes the
         * text of e into the element.
         */
        org.apache.xmlbeans.StringEnumAbstractBase enumValue();
        void set(org.apache.xmlbeans.StringEnumAbstractBase e);
        
        /**
         * Calling Enum.forString initializes Enum, and so builds its table, before these constants
         * are read. A spelling missing from the table would leave the constant null.
         */
        static final Enum EQUALS = Enum.forString( "Equals" );
        static final Enum UNEQUALS = Enum.forString( "Unequals" );
        static final Enum CONSTRAIN_RANGE = Enum.forString( "ConstrainRange" );
        static final Enum CONSTRAIN_LOWER_BOUND = Enum.forString( "ConstrainLowerBound" );
        static final Enum CONSTRAIN_UPPER_BOUND = Enum.forString( "ConstrainUpperBound" );
        
        /**
         * Compile-time copies of the Enum codes, so code that switches on enumValue().intValue()
         * can use Action.INT_EQUALS as a case label.
         */
        static final int INT_EQUALS = Enum.INT_EQUALS;
        static final int INT_UNEQUALS = Enum.INT_UNEQUALS;
        static final int INT_CONSTRAIN_RANGE = Enum.INT_CONSTRAIN_RANGE;
        static final int INT_CONSTRAIN_LOWER_BOUND = Enum.INT_CONSTRAIN_LOWER_BOUND;
        static final int INT_CONSTRAIN_UPPER_BOUND = Enum.INT_CONSTRAIN_UPPER_BOUND;
        
        /**
         * Enumeration value class for edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType$Action.
         * These enum values can be used as follows:
         * <pre>
         * enum.toString(); // returns the string value of the enum
         * enum.intValue(); // returns an int value, useful for switches
         * // e.g., case Enum.INT_EQUALS
         * Enum.forString(s); // returns the enum value for a string
         * Enum.forInt(i); // returns the enum value for an int
         * </pre>
         * Enumeration objects are immutable singleton objects that
         * can be compared using == object equality. They have no
         * public constructor. See the constants defined within this
         * class for all the valid values.
         */
        static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase
        {
            /**
             * Returns the enum value for a string, or null if none.
             */
            public static Enum forString(java.lang.String s)
                { return (Enum)table.forString(s); }
            /**
             * Returns the enum value corresponding to an int, or null if none.
             */
            public static Enum forInt(int i)
                { return (Enum)table.forInt(i); }
            
            /**
             * Private, so the instances in table are the only ones, and == comparison depends on
             * that.
             */
            private Enum(java.lang.String s, int i)
                { super(s, i); }
            
            /**
             * forInt looks values up by these codes, so each must be distinct. Codes 1 to 5 are
             * taken; forInt(0) or forInt(6) returns null.
             */
            static final int INT_EQUALS = 1;
            static final int INT_UNEQUALS = 2;
            static final int INT_CONSTRAIN_RANGE = 3;
            static final int INT_CONSTRAIN_LOWER_BOUND = 4;
            static final int INT_CONSTRAIN_UPPER_BOUND = 5;
            
            /**
             * Lists each allowed value once, pairing its exact text with its code. forString
             * matches the text exactly, so "equals" finds nothing and returns null, while "Equals"
             * returns EQUALS.
             */
            public static final org.apache.xmlbeans.StringEnumAbstractBase.Table table =
                new org.apache.xmlbeans.StringEnumAbstractBase.Table
            (
                new Enum[]
                {
                    new Enum("Equals", INT_EQUALS),
                    new Enum("Unequals", INT_UNEQUALS),
                    new Enum("ConstrainRange", INT_CONSTRAIN_RANGE),
                    new Enum("ConstrainLowerBound", INT_CONSTRAIN_LOWER_BOUND),
                    new Enum("ConstrainUpperBound", INT_CONSTRAIN_UPPER_BOUND),
                }
            );
            /**
             * Kept fixed so serialized values still read back after this class is rebuilt.
             */
            private static final long serialVersionUID = 1L;
            /**
             * Deserialization creates a fresh object; returning the table entry for the same code
             * keeps a single instance per value, so == comparison still works after a round trip.
             */
            private java.lang.Object readResolve() { return forInt(intValue()); } 
        }
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Converts obj through the schema type itself rather than through the thread's context
             * type loader.
             */
            public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action newValue(java.lang.Object obj) {
              return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action) type.newValue( obj ); }
            
            /**
             * Creates an empty Action through the thread's context type loader, which must see the
             * same type system.
             */
            public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action newInstance() {
              return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action.type, null ); }
            
            public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.Action.type, options ); }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * An XML DataType.
     *
     * This is an atomic type that is a restriction of a string type.
     */
    public interface DataType extends org.apache.xmlbeans.XmlString
    {
        /**
         * Resolved from the same type system as RuleType.type, under the data type's own handle.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(DataType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sFC7A8330D72110CDB831F795E45606ED").resolveHandle("datatype6f2felemtype");
        
        org.apache.xmlbeans.StringEnumAbstractBase enumValue();
        void set(org.apache.xmlbeans.StringEnumAbstractBase e);
        
        /**
         * As with Action, these lookups initialize Enum and its table first; a misspelled text
         * would give null.
         */
        static final Enum DOUBLE = Enum.forString( "Double" );
        static final Enum INTEGER = Enum.forString( "Integer" );
        static final Enum STRING = Enum.forString( "String" );
        static final Enum DATE_TIME = Enum.forString( "DateTime" );
        static final Enum BOOLEAN = Enum.forString( "Boolean" );
        
        /**
         * Case labels for a switch on the data type's intValue().
         */
        static final int INT_DOUBLE = Enum.INT_DOUBLE;
        static final int INT_INTEGER = Enum.INT_INTEGER;
        static final int INT_STRING = Enum.INT_STRING;
        static final int INT_DATE_TIME = Enum.INT_DATE_TIME;
        static final int INT_BOOLEAN = Enum.INT_BOOLEAN;
        
        /**
         * Enumeration value class for edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType$DataType.
         * These enum values can be used as follows:
         * <pre>
         * enum.toString(); // returns the string value of the enum
         * enum.intValue(); // returns an int value, useful for switches
         * // e.g., case Enum.INT_DOUBLE
         * Enum.forString(s); // returns the enum value for a string
         * Enum.forInt(i); // returns the enum value for an int
         * </pre>
         * Enumeration objects are immutable singleton objects that
         * can be compared using == object equality. They have no
         * public constructor. See the constants defined within this
         * class for all the valid values.
         */
        static final class Enum extends org.apache.xmlbeans.StringEnumAbstractBase
        {
            /**
             * Returns the enum value for a string, or null if none.
             */
            public static Enum forString(java.lang.String s)
                { return (Enum)table.forString(s); }
            /**
             * Returns the enum value corresponding to an int, or null if none.
             */
            public static Enum forInt(int i)
                { return (Enum)table.forInt(i); }
            
            private Enum(java.lang.String s, int i)
                { super(s, i); }
            
            /**
             * Example: forString("DateTime").intValue() is 4, and forInt(4) returns that same
             * instance, so codes and texts must pair one to one.
             */
            static final int INT_DOUBLE = 1;
            static final int INT_INTEGER = 2;
            static final int INT_STRING = 3;
            static final int INT_DATE_TIME = 4;
            static final int INT_BOOLEAN = 5;
            
            public static final org.apache.xmlbeans.StringEnumAbstractBase.Table table =
                new org.apache.xmlbeans.StringEnumAbstractBase.Table
            (
                new Enum[]
                {
                    new Enum("Double", INT_DOUBLE),
                    new Enum("Integer", INT_INTEGER),
                    new Enum("String", INT_STRING),
                    new Enum("DateTime", INT_DATE_TIME),
                    new Enum("Boolean", INT_BOOLEAN),
                }
            );
            private static final long serialVersionUID = 1L;
            /**
             * Maps a deserialized copy back to the table's instance, keeping == comparison valid.
             */
            private java.lang.Object readResolve() { return forInt(intValue()); } 
        }
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Builds a DataType from obj through the schema type, without the context type loader.
             */
            public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType newValue(java.lang.Object obj) {
              return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType) type.newValue( obj ); }
            
            public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType newInstance() {
              return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType.type, null ); }
            
            public static edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( edu.mit.ll.wfs.xmlbeans.profiles.v1.RuleType.DataType.type, options ); }
            
            private Factory() { } // No instance of this class allowed
        }
    }
}
