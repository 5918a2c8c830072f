/*
 * Checks producer logins against the salted SHA-256 hashes that producer registration stores, and
 * computes those hashes.
 */
package edu.mit.ll.wfsri.database;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The database package wfsri_util.
 */
public class WfsriUtil
{
   /**
    * Accepts an active producer with its password; raises otherwise.
    */
   public static void authenticate(Connection conn, String producerName, String password) throws SQLException
   {
      // The name is upper-cased both in the query and in hash, so logins ignore the case of the
      // producer name.
      List<Object[]> rows = Procedures.rows(conn,
            "SELECT passwordhash, produceractive FROM wfs_producer WHERE producername = UPPER(?)", producerName);
      // An unknown producer and a wrong password give the same error, reported as ORA-01017.
      if (rows.isEmpty() || !rows.get(0)[0].equals(hash(producerName, password)))
      {
         throw Procedures.error(1017, "invalid username/password; logon denied");
      }
      // The active flag is checked only after the password matches, so a locked account is
      // reported only to a caller who gives its password.
      if (((Number) rows.get(0)[1]).intValue() != 1)
      {
         throw Procedures.error(28000, "the account is locked");
      }
   }

   /** The stored form of a producer's password. */
   static String hash(String producerName, String password) throws SQLException
   {
      try
      {
         // The upper-cased name and a colon are put before the password, so one password hashes
         // differently for different producers.
         byte[] digest = MessageDigest.getInstance("SHA-256").digest(
               (producerName.toUpperCase() + ":" + password).getBytes(StandardCharsets.UTF_8));
         StringBuilder hex = new StringBuilder();
         for (byte b : digest)
         {
            // A negative byte formats as its unsigned value, for example -1 as ff, so the 32 bytes
            // give 64 characters.
            hex.append(String.format("%02x", b));
         }
         return hex.toString();
      }
      catch (NoSuchAlgorithmException e)
      {
         // SHA-256 is required of every Java platform; the checked exception is wrapped to fit the
         // SQLException signature.
         throw new SQLException(e);
      }
   }
}
