package edu.mit.ll.wfsri.admin;

import edu.mit.ll.wfsri.common.featuretable.FeatureTableColumn;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.SqlTypeValue;

/**
 * Helpers shared by the administrators: reading a description file into a String and binding a
 * Java array to a database collection parameter of a stored procedure.
 */
public class AdminUtil {

  private static final Log logger = LogFactory.getLog(AdminUtil.class);

  /**
   * Database object type of one COLUMN_ARRAY element: the column information of a feature table
   * column (colname, coltype, colxmltype, colxmlname, attrorelement, datatypeflag), the same
   * object read back as wfs_featuretablemetadata.columninfo.
   */
  private static final String COLUMN_INFO_TYPE = "COLUMN_INFO";

  /**
   * Reads the whole stream as UTF-8 text and closes it.
   * 
   * @param instream the stream to read, such as a description file
   * @return the text of the stream
   * @throws IOException if the stream cannot be read
   */
  public String inputStreamAsString(InputStream instream) throws IOException {
    StringBuilder text = new StringBuilder();
    Reader reader = new InputStreamReader(instream, StandardCharsets.UTF_8);
    try {
      char[] buffer = new char[4096];
      int length;
      while ((length = reader.read(buffer)) != -1) {
        text.append(buffer, 0, length);
      }
    } finally {
      reader.close();
    }
    return text.toString();
  }

  /**
   * Binds its elements as an oracle.sql.ARRAY of the collection type named by the parameter
   * declaration, such as WFS_ARRAY (Strings) or COLUMN_ARRAY (FeatureTableColumns, each turned
   * into a column information object). A null array is accepted and bound as it is.
   */
  public class WfsArrayValue implements SqlTypeValue {

    private Object[] elements = null;

    public WfsArrayValue(Object[] elements) {
      this.elements = elements;
    }

    public void setTypeValue(PreparedStatement ps, int colIndx, int sqlType, String typeName)
          throws SQLException {
      Connection conn = ps.getConnection();
      Object[] values = null;
      if (elements != null) {
        values = new Object[elements.length];
        for (int i = 0; i < elements.length; i++) {
          values[i] = toValue(elements[i]);
        }
      }
      if (logger.isDebugEnabled()) {
        logger.debug("setTypeValue(PreparedStatement, int, int, String) - " + typeName + ": "
              + (values == null ? "null" : values.length + " element(s)"));
      }
      ARRAY array = new ARRAY(ArrayDescriptor.createDescriptor(typeName, conn), conn, values);
      ps.setObject(colIndx, array);
    }

    /**
     * A FeatureTableColumn becomes a column information object with its attributes in declaration
     * order; attrorelement is 'Y' for an attribute and 'N' for an element. Anything else is bound
     * as it is.
     */
    private Object toValue(Object element) {
      if (!(element instanceof FeatureTableColumn)) {
        return element;
      }
      FeatureTableColumn column = (FeatureTableColumn) element;
      return new STRUCT(COLUMN_INFO_TYPE, new Object[] {
            column.getColumnName(),
            column.getXsdSqlDatatype(),
            column.getXsdDatatype(),
            column.getXsdName(),
            column.isXsdAttribute() ? "Y" : "N",
            Integer.valueOf(column.getColumnDatatype()) });
    }
  }
}
