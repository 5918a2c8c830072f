package edu.mit.ll.wfsri.wfs.transaction;

import edu.mit.ll.wfsri.common.featuretable.FeatureTableColumn;

/**
 * Feature table column carrying an XSD value. Check the toString to see the values associated with this column.
 * 
 */
public class XmlFeatureTableColumn extends FeatureTableColumn
{
   /**
    * For geometry columns, null makes setupMessage use a default point. Other columns pass it
    * through as colvalue.
    */
   private String xsdValue;

   /**
    * Return the xsdValue (this is java.lang.String type)
    */
   public String getXsdValue()
   {
      return xsdValue;
   }

   public void setXsdValue(String xsdValue)
   {
      this.xsdValue = xsdValue;
   }

   @Override
   public String toString()
   {
      String s = super.toString();
      s += "XSD Value = " + getXsdValue() + "\n";
      return s;
   }
}
