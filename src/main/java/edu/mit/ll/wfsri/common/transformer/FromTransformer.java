/*
 * Supplies the query's type names as the from part. transform does nothing, and getSQLString
 * returns the list's toString form in either mode.
 */
package edu.mit.ll.wfsri.common.transformer;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FromTransformer extends FilterTransformer{
    
    private static final Log logger = LogFactory.getLog(FromTransformer.class);

    private List typeNames;
    
    public FromTransformer(List typeNames) {
        this.typeNames = typeNames;
    }

    @Override
    public void transform() {
    }
    
    @Override
    public String getSQLString(QueryMode mode) {
        return typeNames.toString();
    }
}
