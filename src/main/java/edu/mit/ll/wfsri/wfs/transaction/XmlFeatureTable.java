/*
 * Carries one feature insert: an integer SRID, the XML document and a list of columns holding XSD
 * string values, which setupMessage in TransactionDelegater reads to build the queued message.
 */
package edu.mit.ll.wfsri.wfs.transaction;

import edu.mit.ll.wfsri.common.featuretable.FeatureTable;

import java.util.ArrayList;

import oracle.xdb.XMLType;

public class XmlFeatureTable extends FeatureTable
{
   private int srid;
   private XMLType xml;
   /**
    * Starts empty, so toString and setupMessage loop over nothing until columns are added or set.
    */
   private ArrayList<XmlFeatureTableColumn> columns = new ArrayList<XmlFeatureTableColumn>();

   /**
    * Return the Srid of this table.
    */
   public int getSrid()
   {
      return srid;
   }

   public void setSrid(int srid)
   {
      this.srid = srid;
   }

   public XMLType getXml()
   {
      return xml;
   }

   public void setXml(XMLType xml)
   {
      this.xml = xml;
   }

   /**
    * Returns the field itself, not a copy, so callers that add to it change this table.
    */
   public ArrayList<XmlFeatureTableColumn> getColumns()
   {
      return columns;
   }

   public void setColumns(ArrayList<XmlFeatureTableColumn> columns)
   {
      this.columns = columns;
   }

   @Override
   public String toString()
   {
      String s = super.toString();
      s += "SRID = " + getSrid() + "\n";
      s += "XML = " + getXml() + "\n";
      for (XmlFeatureTableColumn c : getColumns())
      {
         s += c.toString();
      }
      return s;
   }

}
