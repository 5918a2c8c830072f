/*
 * Part of the Oracle database stand-in in stubs/ (see README): Oracle Advanced Queuing on H2.
 * Queue tables, queues, subscribers with their rules, registered callbacks and messages are rows of
 * the SYS.AQ$_* tables of dictionary.sql, so enqueue and dequeue take part in the connection's
 * transaction: a rollback drops what it enqueued, a commit publishes it.
 * - A message goes to each subscriber of its queue whose rule holds for it at enqueue. A rule is a
 *   SQL condition over "tab.user_data", the payload object, whose attributes are named in
 *   ALL_TYPE_ATTRS.
 * - Messages enqueued in one transaction form one group. A dequeue removes the consumer's next
 *   message of its current group; NEXT_MESSAGE past the last of the group fails with ORA-25235,
 *   and with no message left a dequeue fails with ORA-25228 (the stand-in never waits).
 * - After a commit, each callback registered on a queue (DBMS_AQ.REGISTER) is called, on the same
 *   connection and in a transaction of its own, for each message the transaction enqueued there:
 *   the procedure the callback names is called as (connection, queue, message id, payload).
 * The DBMS_AQADM and DBMS_AQ procedures are the SQL functions of dictionary.sql.
 */
package oracle.jdbc.driver;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQFactory;
import oracle.jdbc.aq.AQMessage;
import oracle.sql.STRUCT;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AdvancedQueuing
{
  private static final Log logger = LogFactory.getLog(AdvancedQueuing.class);

  private static final AtomicLong GROUPS = new AtomicLong(System.currentTimeMillis() * 1000);

  private AdvancedQueuing()
  {
  }

  /** Advanced Queuing's state of one connection. */
  static final class State
  {
    /** The group of the messages the open transaction enqueues. */
    Long group;
    /** The messages the open transaction enqueued: queue owner, queue name, message id. */
    final List<Object[]> enqueued = new ArrayList<Object[]>();
    /** The current group of each queue and consumer that dequeued. */
    final Map<String, Long> positions = new HashMap<String, Long>();

    void endTransaction()
    {
      group = null;
      enqueued.clear();
    }
  }

  static void enqueue(ConnectionHandler conn, String queueName, AQEnqueueOptions options, AQMessage message)
      throws SQLException
  {
    String[] queue = split(queueName);
    Connection h2 = conn.h2;
    if (!exists(h2, "SELECT 1 FROM SYS.AQ$_QUEUES WHERE owner = ? AND name = ? AND enqueue_enabled", queue[0], queue[1]))
    {
      throw new SQLException("ORA-25207: enqueue failed, queue " + queueName + " is disabled or does not exist", "72000", 25207);
    }
    boolean autoCommit = h2.getAutoCommit();
    if (conn.queuing.group == null || autoCommit) conn.queuing.group = GROUPS.incrementAndGet();
    int expiration = message.getMessageProperties().getExpiration();
    STRUCT payload = message.getSTRUCTPayload();
    PreparedStatement ps = h2.prepareStatement(
        "INSERT INTO SYS.AQ$_MESSAGES (owner, queue, txn_group, expiration, payload) VALUES (?, ?, ?, ?, ?)",
        Statement.RETURN_GENERATED_KEYS);
    long id;
    try
    {
      ps.setString(1, queue[0]);
      ps.setString(2, queue[1]);
      ps.setLong(3, conn.queuing.group);
      ps.setTimestamp(4, expiration < 0 ? null : new Timestamp(System.currentTimeMillis() + expiration * 1000L));
      ps.setObject(5, payload);
      ps.executeUpdate();
      ResultSet keys = ps.getGeneratedKeys();
      keys.next();
      id = keys.getLong(1);
    }
    finally
    {
      ps.close();
    }
    message.setMessageId(Long.toString(id).getBytes());
    for (String[] subscriber : rows(h2, "SELECT name, rule FROM SYS.AQ$_SUBSCRIBERS WHERE owner = ? AND queue = ?", queue[0], queue[1]))
    {
      if (matches(h2, subscriber[1], payload))
      {
        update(h2, "INSERT INTO SYS.AQ$_DELIVERIES (msgid, consumer) VALUES (?, ?)", id, subscriber[0]);
      }
    }
    conn.queuing.enqueued.add(new Object[] { queue[0], queue[1], id });
    if (autoCommit) committed(conn);
  }

  static AQMessage dequeue(ConnectionHandler conn, String queueName, AQDequeueOptions options) throws SQLException
  {
    String[] queue = split(queueName);
    String consumer = options.getConsumerName() == null ? null : options.getConsumerName().toUpperCase();
    String position = queueName.toUpperCase() + ":" + consumer;
    Long current = conn.queuing.positions.get(position);
    AQDequeueOptions.NavigationOption navigation = options.getNavigation();
    String condition = navigation == AQDequeueOptions.NavigationOption.NEXT_MESSAGE && current != null
        ? " AND m.txn_group = " + current
        : navigation == AQDequeueOptions.NavigationOption.NEXT_TRANSACTION && current != null ? " AND m.txn_group > " + current : "";
    Connection h2 = conn.h2;
    while (true)
    {
      PreparedStatement ps = h2.prepareStatement("SELECT m.msgid, m.txn_group, m.payload FROM SYS.AQ$_MESSAGES m, SYS.AQ$_DELIVERIES d"
          + " WHERE d.msgid = m.msgid AND m.owner = ? AND m.queue = ? AND d.consumer = ?"
          + " AND (m.expiration IS NULL OR m.expiration > CURRENT_TIMESTAMP)" + condition
          + " ORDER BY m.txn_group, m.msgid FETCH FIRST ROW ONLY");
      try
      {
        ps.setString(1, queue[0]);
        ps.setString(2, queue[1]);
        ps.setString(3, consumer);
        ResultSet rs = ps.executeQuery();
        if (!rs.next())
        {
          if (condition.contains("=")) throw new SQLException("ORA-25235: fetched all messages in current transaction from " + queueName, "72000", 25235);
          throw new SQLException("ORA-25228: timeout or end-of-fetch during message dequeue from " + queueName, "72000", 25228);
        }
        long id = rs.getLong(1);
        if (update(h2, "DELETE FROM SYS.AQ$_DELIVERIES WHERE msgid = ? AND consumer = ?", id, consumer) == 0) continue;
        update(h2, "DELETE FROM SYS.AQ$_MESSAGES m WHERE msgid = ? AND NOT EXISTS (SELECT 1 FROM SYS.AQ$_DELIVERIES d WHERE d.msgid = m.msgid)", id);
        conn.queuing.positions.put(position, rs.getLong(2));
        AQMessage message = AQFactory.createAQMessage(AQFactory.createAQMessageProperties());
        message.setPayload((STRUCT) rs.getObject(3));
        message.setMessageId(Long.toString(id).getBytes());
        return message;
      }
      finally
      {
        ps.close();
      }
    }
  }

  /** After a commit: the transaction's messages go to the callbacks registered on their queues. */
  static void committed(ConnectionHandler conn) throws SQLException
  {
    List<Object[]> enqueued = new ArrayList<Object[]>(conn.queuing.enqueued);
    conn.queuing.endTransaction();
    Connection h2 = conn.h2;
    for (Object[] m : enqueued)
    {
      for (String[] callback : rows(h2, "SELECT callback FROM SYS.AQ$_CALLBACKS WHERE owner = ? AND queue = ?", m[0], m[1]))
      {
        boolean autoCommit = h2.getAutoCommit();
        h2.setAutoCommit(false);
        try
        {
          PreparedStatement ps = h2.prepareStatement("SELECT payload FROM SYS.AQ$_MESSAGES WHERE msgid = ?");
          ps.setLong(1, (Long) m[2]);
          ResultSet rs = ps.executeQuery();
          Object payload = rs.next() ? rs.getObject(1) : null;
          ps.close();
          callbackMethod(h2, callback[0]).invoke(null, conn.proxy, m[0] + "." + m[1], String.valueOf(m[2]), payload);
          h2.commit();
        }
        catch (Exception e)
        {
          h2.rollback();
          logger.error("callback " + callback[0] + " failed for message " + m[2] + " of " + m[0] + "." + m[1], e);
        }
        finally
        {
          h2.setAutoCommit(autoCommit);
        }
      }
      update(h2, "DELETE FROM SYS.AQ$_MESSAGES m WHERE msgid = ? AND NOT EXISTS (SELECT 1 FROM SYS.AQ$_DELIVERIES d WHERE d.msgid = m.msgid)", m[2]);
    }
  }

  /** The Java method behind the SQL procedure a callback names. */
  private static Method callbackMethod(Connection h2, String procedure) throws Exception
  {
    String[] name = split(procedure.replaceFirst("(?i)^plsql://", ""));
    List<String[]> routine = rows(h2, "SELECT EXTERNAL_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?", name[0], name[1]);
    if (routine.isEmpty()) throw new SQLException("ORA-06550: procedure " + procedure + " does not exist");
    String external = routine.get(0)[0];
    int dot = external.lastIndexOf('.');
    for (Method method : Class.forName(external.substring(0, dot)).getMethods())
    {
      if (method.getName().equals(external.substring(dot + 1)) && method.getParameterTypes().length == 4) return method;
    }
    throw new SQLException("ORA-06550: " + procedure + " is not a callback (connection, queue, message id, payload)");
  }

  /** Whether a subscriber's rule holds for a payload; no rule holds for every message. */
  private static boolean matches(Connection h2, String rule, STRUCT payload) throws SQLException
  {
    if (rule == null || rule.trim().isEmpty()) return true;
    List<String[]> attributes = rows(h2,
        "SELECT attr_name, attr_type_name FROM ALL_TYPE_ATTRS WHERE owner || '.' || type_name = ? ORDER BY attr_no",
        payload.getSQLTypeName());
    Object[] values = payload.getAttributes();
    StringBuilder row = new StringBuilder();
    StringBuilder type = new StringBuilder();
    List<Object> bound = new ArrayList<Object>();
    for (int i = 0; i < attributes.size(); i++)
    {
      String h2Type = h2Type(attributes.get(i)[1]);
      Object value = i < values.length ? OracleSql.toDatabase(values[i], h2) : null;
      bound.add(h2Type.equals("VARCHAR") && value instanceof Object[] ? null : value);
      row.append(i == 0 ? "" : ", ").append('?');
      type.append(i == 0 ? "" : ", ").append(attributes.get(i)[0]).append(' ').append(h2Type);
    }
    PreparedStatement ps = h2.prepareStatement("SELECT COUNT(*) FROM (SELECT CAST(ROW(" + row + ") AS ROW(" + type
        + ")) AS user_data) tab WHERE " + OracleSql.rewrite(rule));
    try
    {
      for (int i = 0; i < bound.size(); i++) ps.setObject(i + 1, bound.get(i));
      ResultSet rs = ps.executeQuery();
      rs.next();
      return rs.getInt(1) > 0;
    }
    finally
    {
      ps.close();
    }
  }

  private static String h2Type(String oracleType)
  {
    String t = oracleType.toUpperCase();
    if (t.endsWith("XMLTYPE")) return "CLOB";
    if (t.endsWith("SDO_GEOMETRY")) return "GEOMETRY";
    if (t.startsWith("NUMBER")) return "NUMERIC";
    if (t.startsWith("TIMESTAMP") || t.equals("DATE")) return "TIMESTAMP";
    return "VARCHAR";
  }

  /* DBMS_AQADM and DBMS_AQ, the SQL functions of dictionary.sql */

  public static void createQueueTable(Connection h2, String queueTable, String payloadType, boolean multipleConsumers,
      String messageGrouping) throws SQLException
  {
    String[] t = split(queueTable);
    update(h2, "MERGE INTO SYS.AQ$_QUEUE_TABLES (owner, name, payload_type, multiple_consumers, message_grouping) KEY (owner, name) VALUES (?, ?, ?, ?, ?)",
        t[0], t[1], payloadType.toUpperCase(), multipleConsumers, messageGrouping);
  }

  public static void createQueue(Connection h2, String queueName, String queueTable) throws SQLException
  {
    String[] q = split(queueName);
    String[] t = split(queueTable);
    if (!exists(h2, "SELECT 1 FROM SYS.AQ$_QUEUE_TABLES WHERE owner = ? AND name = ?", t[0], t[1]))
    {
      throw new SQLException("ORA-24002: QUEUE_TABLE " + queueTable + " does not exist", "72000", 24002);
    }
    update(h2, "MERGE INTO SYS.AQ$_QUEUES (owner, name, queue_table, enqueue_enabled, dequeue_enabled) KEY (owner, name) VALUES (?, ?, ?, FALSE, FALSE)",
        q[0], q[1], t[1]);
  }

  public static void startQueue(Connection h2, String queueName) throws SQLException
  {
    String[] q = split(queueName);
    update(h2, "UPDATE SYS.AQ$_QUEUES SET enqueue_enabled = TRUE, dequeue_enabled = TRUE WHERE owner = ? AND name = ?", q[0], q[1]);
  }

  /** Adds a subscriber with its rule; a rule that does not evaluate is refused as Oracle refuses it. */
  public static void addSubscriber(Connection h2, String queueName, String subscriber, String rule) throws SQLException
  {
    String[] q = split(queueName);
    List<String[]> type = rows(h2, "SELECT t.payload_type FROM SYS.AQ$_QUEUES q, SYS.AQ$_QUEUE_TABLES t"
        + " WHERE q.owner = ? AND q.name = ? AND t.owner = q.owner AND t.name = q.queue_table", q[0], q[1]);
    if (type.isEmpty()) throw new SQLException("ORA-24010: QUEUE " + queueName + " does not exist", "72000", 24010);
    try
    {
      matches(h2, rule, new STRUCT(type.get(0)[0], new Object[0]));
    }
    catch (SQLException e)
    {
      throw new SQLException("ORA-25448: rule " + rule + " has errors: " + e.getMessage(), "72000", 25448, e);
    }
    update(h2, "MERGE INTO SYS.AQ$_SUBSCRIBERS (owner, queue, name, rule) KEY (owner, queue, name) VALUES (?, ?, ?, ?)",
        q[0], q[1], subscriber.toUpperCase(), rule);
  }

  public static void removeSubscriber(Connection h2, String queueName, String subscriber) throws SQLException
  {
    String[] q = split(queueName);
    update(h2, "DELETE FROM SYS.AQ$_DELIVERIES WHERE consumer = ? AND msgid IN (SELECT msgid FROM SYS.AQ$_MESSAGES WHERE owner = ? AND queue = ?)",
        subscriber.toUpperCase(), q[0], q[1]);
    update(h2, "DELETE FROM SYS.AQ$_SUBSCRIBERS WHERE owner = ? AND queue = ? AND name = ?", q[0], q[1], subscriber.toUpperCase());
  }

  public static void register(Connection h2, String queueName, String callback) throws SQLException
  {
    String[] q = split(queueName);
    update(h2, "MERGE INTO SYS.AQ$_CALLBACKS (owner, queue, callback) KEY (owner, queue, callback) VALUES (?, ?, ?)", q[0], q[1], callback);
  }

  /* helpers */

  private static String[] split(String qualifiedName) throws SQLException
  {
    String[] parts = qualifiedName.toUpperCase().split("\\.");
    if (parts.length != 2) throw new SQLException("ORA-24010: QUEUE " + qualifiedName + " must be named owner.name", "72000", 24010);
    return parts;
  }

  private static int update(Connection h2, String sql, Object... args) throws SQLException
  {
    PreparedStatement ps = h2.prepareStatement(sql);
    try
    {
      for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
      return ps.executeUpdate();
    }
    finally
    {
      ps.close();
    }
  }

  private static boolean exists(Connection h2, String sql, Object... args) throws SQLException
  {
    return !rows(h2, sql, args).isEmpty();
  }

  /** The rows of a query, as text. */
  private static List<String[]> rows(Connection h2, String sql, Object... args) throws SQLException
  {
    PreparedStatement ps = h2.prepareStatement(sql);
    try
    {
      for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
      ResultSet rs = ps.executeQuery();
      List<String[]> rows = new ArrayList<String[]>();
      int n = rs.getMetaData().getColumnCount();
      while (rs.next())
      {
        String[] row = new String[n];
        for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1);
        rows.add(row);
      }
      return rows;
    }
    finally
    {
      ps.close();
    }
  }
}
