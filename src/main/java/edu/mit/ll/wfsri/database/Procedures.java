package edu.mit.ll.wfsri.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Statements shared by the database packages. Values are always bound as parameters; only
 * identifiers checked by {@link #identifier(String, int)} are written into SQL text.
 */
final class Procedures
{
   private Procedures()
   {
   }

   static int update(Connection conn, String sql, Object... args) throws SQLException
   {
      PreparedStatement ps = conn.prepareStatement(sql);
      try
      {
         for (int i = 0; i < args.length; i++)
         {
            ps.setObject(i + 1, args[i]);
         }
         return ps.executeUpdate();
      }
      finally
      {
         ps.close();
      }
   }

   /** The rows of a query, each an array of its column values. */
   static List<Object[]> rows(Connection conn, String sql, Object... args) throws SQLException
   {
      PreparedStatement ps = conn.prepareStatement(sql);
      try
      {
         for (int i = 0; i < args.length; i++)
         {
            ps.setObject(i + 1, args[i]);
         }
         ResultSet rs = ps.executeQuery();
         int n = rs.getMetaData().getColumnCount();
         List<Object[]> rows = new ArrayList<Object[]>();
         while (rs.next())
         {
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++)
            {
               row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
         }
         return rows;
      }
      finally
      {
         ps.close();
      }
   }

   /** An application error, as RAISE_APPLICATION_ERROR reports it: "ORA-2xxxx: message". */
   static SQLException error(int code, String message)
   {
      return new SQLException(String.format("ORA-%05d: %s", code, message), "72000", code);
   }

   /** A name that may be written into SQL as an unquoted identifier, in upper case. */
   static String identifier(String name, int code) throws SQLException
   {
      if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_$#]{0,127}"))
      {
         throw error(code, "invalid name " + name);
      }
      return name.toUpperCase();
   }
}
