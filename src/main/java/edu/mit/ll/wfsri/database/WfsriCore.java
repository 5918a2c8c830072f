/*
 * Keeps the producer, feature-type and subscriber tables in step with the message queues that
 * feature types publish to. A producer is stored with a hashed password and gets a schema of its
 * own name. A feature type is checked against its table and columns, then gets a queue table and
 * queue in the producer's schema whose callback is storeMessage. storeMessage maps a queue name
 * back to its feature table and inserts each payload as a row, converting the typed values it
 * carries. Active subscriptions are also queue subscribers named from a sequence, so pause, resume
 * and remove change the queue and the wfs_subscriber row together.
 */
package edu.mit.ll.wfsri.database;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

/**
 * The database package wfsri_core: producers, feature types with their queues, the queue callback
 * that stores published features in their tables, and the subscribers of those queues.
 */
public class WfsriCore
{
   /** The procedure registered as the callback of every feature type's queue. */
   static final String CALLBACK = "WFSRI_CORE.STOREMESSAGE";

   public static Integer registerProducer(Connection conn, String producerName, String producerPassword)
         throws SQLException
   {
      // The name is checked and upper-cased first, so the duplicate test, the stored name, the
      // password hash and the schema all use the same form; for example north_1 is stored as
      // NORTH_1.
      String name = Procedures.identifier(producerName, 20023);
      if (!Procedures.rows(conn, "SELECT 1 FROM wfs_producer WHERE producername = ?", name).isEmpty())
      {
         throw Procedures.error(20026, "producer " + name + " already exists");
      }
      // The producer's database user name is its own name, and the row starts active (1), which
      // authenticate requires before it accepts a login.
      Procedures.update(conn, "INSERT INTO wfs_producer (producername, dbusername, produceractive, passwordhash) VALUES (?, ?, 1, ?)",
            name, name, WfsriUtil.hash(name, producerPassword));
      // The producer's schema holds its feature tables and owns its queues.
      conn.createStatement().execute("CREATE SCHEMA IF NOT EXISTS " + name);
      // The id is assigned by the table, so it is read back by the name just inserted.
      return ((Number) Procedures.rows(conn, "SELECT producer_id FROM wfs_producer WHERE producername = ?", name).get(0)[0]).intValue();
   }

   public static void unregisterProducer(Connection conn, Integer producerId) throws SQLException
   {
      Procedures.update(conn, "DELETE FROM wfs_producer WHERE producer_id = ?", producerId);
   }

   /**
    * Registers a feature type served from a producer's table, and creates its queue: queue table
    * TABLE_QTABLE and queue TABLE_QUEUE owned by the producer, whose callback stores each published
    * feature in the table.
    */
   public static Integer registerFeatureType(Connection conn, Integer producerId, String featuretypeName,
         String featuretypeURL, String featuretypeAlias, String featuretypeDesc, String describeFeatureType,
         String schemaLocation, String schemaName, String tableName, String pKeyCol, String[] columnInfo,
         String pSpatialCol, String featureMemberNS, String featureMemberName, String srsNS, String srsNsAlias,
         String[] mandatoryColInfo, Integer isGML31, Integer reuse, Integer sharer) throws SQLException
   {
      // The producer's name, read from its id, becomes the owner of the queue table and queue
      // created below.
      List<Object[]> producer = Procedures.rows(conn, "SELECT producername FROM wfs_producer WHERE producer_id = ?", producerId);
      if (producer.isEmpty())
      {
         throw Procedures.error(20021, "invalid producer id " + producerId);
      }
      String owner = (String) producer.get(0)[0];
      // The SRS namespace must already be listed in MDSYS.SRSNAMESPACE_TABLE; nothing here adds to
      // it.
      if (Procedures.rows(conn, "SELECT 1 FROM MDSYS.SRSNAMESPACE_TABLE WHERE srsnamespace = ?", srsNS).isEmpty())
      {
         throw Procedures.error(20029, "unknown srs name " + srsNS);
      }
      // Schema and table go through identifier, so they are matched in upper case against
      // INFORMATION_SCHEMA, and the queue names below are built from the upper-case table name.
      String schema = Procedures.identifier(schemaName, 20023);
      String table = Procedures.identifier(tableName, 20023);
      if (Procedures.rows(conn, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE table_schema = ? AND table_name = ?", schema, table).isEmpty())
      {
         throw Procedures.error(20023, "no table " + schema + "." + table);
      }
      // Key and spatial columns are optional: a null one skips its check, and a given one is
      // compared upper-cased against the table's columns.
      String column = "SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE table_schema = ? AND table_name = ? AND column_name = UPPER(?)";
      if (pKeyCol != null && Procedures.rows(conn, column, schema, table, pKeyCol).isEmpty())
      {
         throw Procedures.error(20024, "no primary key column " + pKeyCol + " in " + table);
      }
      if (pSpatialCol != null && Procedures.rows(conn, column, schema, table, pSpatialCol).isEmpty())
      {
         throw Procedures.error(20025, "no spatial column " + pSpatialCol + " in " + table);
      }
      List<Object[]> existing = Procedures.rows(conn,
            "SELECT featuretypeid FROM wfs_featuretype WHERE featuretypename = ? AND namespaceurl = ?", featuretypeName, featuretypeURL);
      int id;
      // An existing type with the same name and namespace URL is an error unless reuse is exactly
      // 1; then its id is kept and its stored description is left as it was, while a new queue and
      // producer link are still made below.
      if (!existing.isEmpty() && !Integer.valueOf(1).equals(reuse))
      {
         throw Procedures.error(20022, "feature type " + featuretypeName + " of " + featuretypeURL + " is registered");
      }
      else if (!existing.isEmpty())
      {
         id = ((Number) existing.get(0)[0]).intValue();
      }
      else
      {
         Procedures.update(conn, "INSERT INTO wfs_featuretype (featuretypename, namespaceurl, featuretypealias, featuredesc,"
               + " describefeaturetype, schemalocation, featureMemberNS, featureMemberName, isgml31) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
               featuretypeName, featuretypeURL, featuretypeAlias, featuretypeDesc, describeFeatureType, schemaLocation,
               featureMemberNS, featureMemberName, isGML31);
         // Read back by name and URL, the same pair the existing-type lookup uses.
         id = ((Number) Procedures.rows(conn, "SELECT featuretypeid FROM wfs_featuretype WHERE featuretypename = ? AND namespaceurl = ?",
               featuretypeName, featuretypeURL).get(0)[0]).intValue();
      }
      // For table ROADS the queue table is ROADS_QTABLE and the queue ROADS_QUEUE, both qualified
      // by the producer name, for example NORTH_1.ROADS_QUEUE.
      String queueTable = table + "_QTABLE";
      String queue = table + "_QUEUE";
      Procedures.update(conn, "CALL DBMS_AQADM.CREATE_QUEUE_TABLE(?, 'WFSRI_01200.WFS_MESSAGE', TRUE, 'TRANSACTIONAL')", owner + "." + queueTable);
      Procedures.update(conn, "CALL DBMS_AQADM.CREATE_QUEUE(?, ?)", owner + "." + queue, owner + "." + queueTable);
      Procedures.update(conn, "CALL DBMS_AQADM.START_QUEUE(?)", owner + "." + queue);
      Procedures.update(conn, "CALL DBMS_AQ.REGISTER(?, ?)", owner + "." + queue, "plsql://" + CALLBACK);
      // The link row keeps queue name and owner apart; storeMessage and addSubscriber find the
      // queue again as producername || '.' || queuename through wfs_featureproducer.
      Procedures.update(conn, "INSERT INTO wfs_featuretypeproducer (featuretypeid, producer_id, schemaname, tablename, pkeycol, spatialcol,"
            + " srsns, srsnsalias, queuename, queuetableschemaname, queuetablename, callbackname) VALUES (?, ?, ?, ?, UPPER(?), UPPER(?), ?, ?, ?, ?, ?, ?)",
            id, producerId, schema, table, pKeyCol, pSpatialCol, srsNS, srsNsAlias, queue, owner, queueTable, CALLBACK);
      return id;
   }

   /**
    * The callback of the feature queues: stores a published WFS_MESSAGE as a row of the feature
    * table of its queue (the XML message, the geometry, the typed columns named in its data
    * arrays, and the time it was stored).
    */
   public static void storeMessage(Connection conn, String queue, String messageId, Object payload) throws SQLException
   {
      // The queue name is upper-cased before it is compared with OWNER.QUEUE as built at
      // registration.
      List<Object[]> target = Procedures.rows(conn,
            "SELECT schemaname, tablename FROM wfs_featureproducer WHERE producername || '.' || queuename = UPPER(?)", queue);
      if (target.isEmpty())
      {
         throw Procedures.error(20032, "no feature table for queue " + queue);
      }
      // Names read from the table are checked again before they are written into the INSERT text.
      String schema = Procedures.identifier((String) target.get(0)[0], 20023);
      String table = Procedures.identifier((String) target.get(0)[1], 20023);
      // The payload's attributes are used by position: 0 the XML message, 1 the geometry, and 2 to
      // 4 the data arrays that value reads.
      Object[] message = ((STRUCT) payload).getAttributes();
      Map<String, Object> values = new HashMap<String, Object>();
      // Each metadata row names a column and its flag: flag 1 takes the geometry as it is, and
      // other flags go through value, which yields null when nothing matches.
      for (Object[] column : Procedures.rows(conn, "SELECT f.columninfo.colname, f.columninfo.datatypeflag"
            + " FROM wfs_featuretablemetadata f WHERE schema_name = ? AND table_name = ?", schema, table))
      {
         String name = Procedures.identifier((String) column[0], 20023);
         int flag = ((Number) column[1]).intValue();
         values.put(name, flag == 1 ? message[1] : value(message, name, flag));
      }
      // MESSAGE and TXNTIME always come first; TXNTIME is filled by the database at insert time
      // rather than bound.
      StringBuilder columns = new StringBuilder("MESSAGE, TXNTIME");
      StringBuilder marks = new StringBuilder("?, CURRENT_TIMESTAMP");
      // keySet and values of the unchanged HashMap iterate in the same order, so each added column
      // lines up with the value bound for it from position 2 on.
      for (String name : values.keySet())
      {
         columns.append(", ").append(name);
         marks.append(", ?");
      }
      PreparedStatement ps = conn.prepareStatement("INSERT INTO " + schema + "." + table + " (" + columns + ") VALUES (" + marks + ")");
      try
      {
         // Position 1 is MESSAGE; CURRENT_TIMESTAMP takes no parameter, so the column values start
         // at 2.
         ps.setObject(1, message[0]);
         int i = 2;
         for (Object value : values.values())
         {
            ps.setObject(i++, value);
         }
         ps.executeUpdate();
      }
      finally
      {
         ps.close();
      }
   }

   /** A typed column's value from the message's data arrays: 2 time, 3 numeric, 4 text. */
   private static Object value(Object[] message, String column, int flag) throws SQLException
   {
      // Flag 2 reads array 3 (time) and flag 3 reads array 4 (numbers); every other flag picks
      // array 2, but those outside 2 to 4 return null below, so only flag 4 reads text.
      Object data = message[flag == 2 ? 3 : flag == 3 ? 4 : 2];
      if (data == null || flag < 2 || flag > 4)
      {
         return null;
      }
      // Each element is a name/value pair; the first pair whose name matches the column
      // case-insensitively and has a value decides the result.
      for (Object element : (Object[]) ((ARRAY) data).getArray())
      {
         Object[] pair = ((STRUCT) element).getAttributes();
         if (column.equalsIgnoreCase((String) pair[0]) && pair[1] != null)
         {
            // Text is trimmed before conversion; for example " 12.50 " with flag 3 gives the
            // BigDecimal 12.50, and a flag 2 xsd:dateTime becomes a Timestamp of the same instant.
            String text = ((String) pair[1]).trim();
            try
            {
               return flag == 3 ? new BigDecimal(text)
                     : flag == 2 ? new Timestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(text).toGregorianCalendar().getTimeInMillis())
                     : text;
            }
            catch (Exception e)
            {
               // Any parse failure, including one from DatatypeFactory, becomes application error
               // 20033 naming the value and column.
               throw Procedures.error(20033, "value " + text + " of column " + column + ": " + e.getMessage());
            }
         }
      }
      return null;
   }

   /**
    * Stores a subscription and, when it is active, makes it a subscriber of its feature type's
    * queue with the filter as its rule. Returns the subscriber name.
    */
   public static String addSubscriber(Connection conn, String uuid, String featureName, String namespaceurl, String filter,
         String transformation, String subscAddr, String subscProtocol, Integer topic, String destinationName,
         Integer isDestNameGenerated, Integer isActive, String relatesTo, String subscriptionPolicy, String terminationTime)
         throws SQLException
   {
      // The second column is the OWNER.QUEUE name; when a type has more than one producer link,
      // only the first row returned is used.
      List<Object[]> featuretype = Procedures.rows(conn,
            "SELECT featuretypeid, producername || '.' || queuename FROM wfs_featureproducer WHERE featuretypename = ? AND namespaceurl = ?",
            featureName, namespaceurl);
      if (featuretype.isEmpty())
      {
         throw Procedures.error(20031, "no feature type " + featureName + " of " + namespaceurl);
      }
      // A fresh name such as WFS_SUB_42 is drawn on every call, active or not, so the stored row
      // always has a name.
      String name = subscriberName(conn);
      // Only when isActive is exactly 1 is the subscriber added to the queue, with filter as its
      // rule; otherwise it exists only as a row until resumed.
      if (Integer.valueOf(1).equals(isActive))
      {
         Procedures.update(conn, "CALL DBMS_AQADM.ADD_SUBSCRIBER(?, ?, ?)", featuretype.get(0)[1], name, filter);
      }
      // The uuid text is stored as raw bytes through UTL_RAW.CAST_TO_RAW, and each lookup by uuid
      // in this class converts it the same way.
      Procedures.update(conn, "INSERT INTO wfs_subscriber (subscribername, uuid, featuretypeid, topic, destinationname, isdestnamegenerated,"
            + " isactive, filter, transformation, address, protocol, relatesto, subscriptionpolicy, terminationtime)"
            + " VALUES (?, UTL_RAW.CAST_TO_RAW(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            name, uuid, featuretype.get(0)[0], topic, destinationName, isDestNameGenerated, isActive, filter, transformation,
            subscAddr, subscProtocol, relatesTo, subscriptionPolicy, terminationTime);
      return name;
   }

   public static void removeSubscriber(Connection conn, String uuid) throws SQLException
   {
      // Pausing first takes the subscription off its queues, so only the row is left to delete.
      pauseSubscription(conn, uuid);
      Procedures.update(conn, "DELETE FROM wfs_subscriber WHERE uuid = UTL_RAW.CAST_TO_RAW(?)", uuid);
   }

   /** Takes the subscription's subscribers off their queues; what is published meanwhile is not kept for them. */
   public static void pauseSubscription(Connection conn, String uuid) throws SQLException
   {
      // subscribers joins on feature type, so a type with several producer links yields one row,
      // and one queue removal, per queue.
      for (Object[] subscriber : subscribers(conn, uuid))
      {
         Procedures.update(conn, "CALL DBMS_AQADM.REMOVE_SUBSCRIBER(?, ?)", subscriber[1], subscriber[0]);
      }
      // Marks every row of the uuid inactive, whether or not any queue subscriber was removed.
      Procedures.update(conn, "UPDATE wfs_subscriber SET isactive = 0 WHERE uuid = UTL_RAW.CAST_TO_RAW(?)", uuid);
   }

   /** Puts the subscription back on its queue under a new subscriber name, which it returns. */
   public static String resumeSubscription(Connection conn, String uuid) throws SQLException
   {
      // name stays null only when the uuid has no rows, which is reported as error 20034.
      String name = null;
      for (Object[] subscriber : subscribers(conn, uuid))
      {
         // A new name is drawn for each queue subscription, and the row found by its old name
         // takes the new one with isactive set to 1.
         name = subscriberName(conn);
         Procedures.update(conn, "CALL DBMS_AQADM.ADD_SUBSCRIBER(?, ?, ?)", subscriber[1], name, subscriber[2]);
         Procedures.update(conn, "UPDATE wfs_subscriber SET subscribername = ?, isactive = 1 WHERE subscribername = ?", name, subscriber[0]);
      }
      if (name == null)
      {
         throw Procedures.error(20034, "no subscription " + uuid);
      }
      return name;
   }

   /** Subscriber name, queue and rule of each subscriber of a subscription. */
   private static List<Object[]> subscribers(Connection conn, String uuid) throws SQLException
   {
      // The queue is rebuilt as OWNER.QUEUE, matching how storeMessage and addSubscriber name it.
      return Procedures.rows(conn, "SELECT s.subscribername, p.producername || '.' || p.queuename, s.filter"
            + " FROM wfs_subscriber s, wfs_featureproducer p WHERE s.uuid = UTL_RAW.CAST_TO_RAW(?) AND p.featuretypeid = s.featuretypeid", uuid);
   }

   private static String subscriberName(Connection conn) throws SQLException
   {
      // NEXT VALUE FOR draws a new number from wfs_subscriber_seq on each call, appended to
      // WFS_SUB_.
      return "WFS_SUB_" + Procedures.rows(conn, "SELECT NEXT VALUE FOR wfs_subscriber_seq").get(0)[0];
   }
}
