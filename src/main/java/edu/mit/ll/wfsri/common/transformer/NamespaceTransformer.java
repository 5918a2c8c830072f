/*
 * Collects the XML namespace declarations in scope at the element that holds the query. It turns
 * them into one space-separated string of xmlns:prefix="uri" pairs, which the rule builders pass
 * to XMLType.existsNode. It must run before the rule transform that reads it.
 */
package edu.mit.ll.wfsri.common.transformer;

import java.util.HashMap;

import net.opengis.wfs.v2.QueryType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;

public class NamespaceTransformer extends RuleTransformer {
    
    private static final Log logger = LogFactory.getLog(NamespaceTransformer.class);
    
    public NamespaceTransformer(QueryType query) {
        this.query = query;
    }
    
    @Override
    public void transform() {
        XmlCursor cursor = query.newCursor();
        // Moves from the query to its parent element so that declarations made there are
        // collected.
        cursor.toParent();
        
        HashMap<String,String> namespaces = new HashMap<String,String>();
        cursor.getAllNamespaces(namespaces);
        if (logger.isDebugEnabled()) {
            logger.debug("transform() - Namespaces found: "
                    + namespaces.size());
        }
       
        // Build NS string.
        this.namespaces = "";
        
        // Pairs follow HashMap iteration order. For example, prefix ex and uri urn:ex add
        // xmlns:ex="urn:ex" followed by a space.
        for (String key : namespaces.keySet()) {
            this.namespaces = this.namespaces.concat("xmlns:");
            this.namespaces = this.namespaces.concat(key);
            this.namespaces = this.namespaces.concat("=\"");
            this.namespaces = this.namespaces.concat(namespaces.get(key));
            this.namespaces = this.namespaces.concat("\" ");
        }
        
        // Removes the trailing space; with no namespaces the result is the empty string.
        this.namespaces = this.namespaces.trim();

        if (logger.isDebugEnabled()) {
            logger.debug("transform() - Namespaces: " + this.namespaces);
        }
    }
}
