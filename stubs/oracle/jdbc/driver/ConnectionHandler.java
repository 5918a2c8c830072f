/*
 * Part of the Oracle database stand-in in stubs/ (see README): the connections, statements and result
 * sets it hands out are proxies over H2's, that rewrite the SQL and convert the values (OracleSql),
 * add Advanced Queuing's enqueue and dequeue to the connection (AdvancedQueuing) and getOPAQUE to the
 * result set.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

public final class ConnectionHandler implements InvocationHandler
{

  final Connection h2;
  final OracleConnection proxy;
  /** Advanced Queuing's state of this connection: its transaction group, its dequeue positions. */
  final AdvancedQueuing.State queuing = new AdvancedQueuing.State();

  private ConnectionHandler(Connection h2)
  {
    this.h2 = h2;
    this.proxy = (OracleConnection) Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
        new Class<?>[] { OracleConnection.class }, this);
  }

  public static OracleConnection wrap(Connection h2)
  {
    return new ConnectionHandler(h2).proxy;
  }

  public Object invoke(Object self, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if (name.equals("prepareStatement") || name.equals("prepareCall"))
    {
      args[0] = OracleSql.rewrite((String) args[0]);
      return StatementHandler.wrap((Statement) call(h2, method, args), this);
    }
    if (name.equals("createStatement")) return StatementHandler.wrap((Statement) call(h2, method, args), this);
    if (name.equals("enqueue"))
    {
      AdvancedQueuing.enqueue(this, (String) args[0], (AQEnqueueOptions) args[1], (AQMessage) args[2]);
      return null;
    }
    if (name.equals("dequeue")) return AdvancedQueuing.dequeue(this, (String) args[0], (AQDequeueOptions) args[1]);
    // Oracle's driver uses this value as the batch size of its own update batching, but this stub
    // ignores the call and leaves the statements' behaviour unchanged.
    if (name.equals("setDefaultExecuteBatch")) return null;
    if (name.equals("commit") || name.equals("setAutoCommit") && (Boolean) args[0] && !h2.getAutoCommit())
    {
      call(h2, method, args);
      AdvancedQueuing.committed(this);
      return null;
    }
    if (name.equals("rollback") && args == null)
    {
      h2.rollback();
      queuing.endTransaction();
      return null;
    }
    if (name.equals("unwrap")) return ((Class<?>) args[0]).isInstance(proxy) ? proxy : h2.unwrap((Class<?>) args[0]);
    if (name.equals("isWrapperFor")) return ((Class<?>) args[0]).isInstance(proxy) || h2.isWrapperFor((Class<?>) args[0]);
    if (name.equals("equals")) return self == args[0];
    if (name.equals("hashCode")) return System.identityHashCode(self);
    if (name.equals("toString")) return "OracleConnection(" + h2 + ")";
    // Only methods declared by java.sql.Connection, its super-interfaces or Object run here. Any
    // other OracleConnection method reaches Method.invoke with an H2 connection that is not an
    // OracleConnection, and Method.invoke then throws IllegalArgumentException, where Oracle's
    // driver would run the method.
    return call(h2, method, args);
  }

  static Object call(Object target, Method method, Object[] args) throws Throwable
  {
    try
    {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  /** Statements of the stand-in: SQL rewritten, parameters converted, result sets wrapped. */
  static final class StatementHandler implements InvocationHandler
  {
    private final Statement h2;
    private final ConnectionHandler conn;
    /** The out parameters the code registered for a call. */
    private final Set<Integer> outParameters = new HashSet<Integer>();
    /** The out parameter values of the last execute of a call. */
    private final Map<Integer, Object> outValues = new HashMap<Integer, Object>();

    private StatementHandler(Statement h2, ConnectionHandler conn)
    {
      this.h2 = h2;
      this.conn = conn;
    }

    static Statement wrap(Statement h2, ConnectionHandler conn)
    {
      Class<?> type = h2 instanceof CallableStatement ? CallableStatement.class
          : h2 instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
      return (Statement) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
          new StatementHandler(h2, conn));
    }

    public Object invoke(Object self, Method method, Object[] args) throws Throwable
    {
      String name = method.getName();
      Class<?>[] types = method.getParameterTypes();
      if (name.startsWith("execute") || name.equals("addBatch"))
      {
        if (types.length > 0 && types[0] == String.class) args[0] = OracleSql.rewrite((String) args[0]);
      }
      if (name.equals("execute") && args == null && h2 instanceof CallableStatement && !outParameters.isEmpty())
      {
        // Oracle answers a call through its out parameters, with no result set (H2 gives one, which
        // Spring reads as a result and so consumes the out values): read them at once
        outValues.clear();
        ((CallableStatement) h2).execute();
        for (Integer i : outParameters) outValues.put(i, ((CallableStatement) h2).getObject(i));
        return false;
      }
      if (name.equals("setObject") || name.equals("setArray"))
      {
        Object value = OracleSql.toDatabase(args[1], conn.proxy);
        if (isObjectCollection(value))
        {
          ((PreparedStatement) h2).setObject((Integer) args[0], value, Types.JAVA_OBJECT);
          return null;
        }
        if (types.length >= 3 && types[2] == int.class && isObjectType((Integer) args[2]) || name.equals("setArray"))
        {
          ((PreparedStatement) h2).setObject((Integer) args[0], value);
          return null;
        }
        args[1] = value;
      }
      if (name.equals("setNull") && isObjectType((Integer) args[1]))
      {
        ((PreparedStatement) h2).setNull((Integer) args[0], Types.NULL);
        return null;
      }
      if (name.equals("registerOutParameter") && types[0] == int.class)
      {
        outParameters.add((Integer) args[0]);
        if (isObjectType((Integer) args[1]))
        {
          ((CallableStatement) h2).registerOutParameter((Integer) args[0], Types.JAVA_OBJECT);
          return null;
        }
      }
      if (name.equals("getObject") && types.length == 1 && types[0] == int.class)
      {
        Object value = outValues.containsKey(args[0]) ? outValues.get(args[0]) : call(h2, method, args);
        return OracleSql.fromDatabase(value, conn.proxy);
      }
      if (name.equals("getConnection")) return conn.proxy;
      // The statement proxy implements only the java.sql interface, not Oracle's statement
      // interfaces. Unwrapping to OraclePreparedStatement or a like type therefore goes to H2 and
      // fails, while Oracle's driver returns its own statement.
      if (name.equals("unwrap")) return ((Class<?>) args[0]).isInstance(self) ? self : h2.unwrap((Class<?>) args[0]);
      if (name.equals("equals")) return self == args[0];
      if (name.equals("hashCode")) return System.identityHashCode(self);
      Object result = call(h2, method, args);
      return result instanceof ResultSet ? ResultSetHandler.wrap((ResultSet) result, conn) : result;
    }

    /** A collection of objects, which H2 takes as a Java object (SQL arrays hold scalars of one type). */
    private static boolean isObjectCollection(Object value)
    {
      if (value instanceof Object[])
      {
        for (Object element : (Object[]) value)
        {
          if (element instanceof Object[]) return true;
        }
      }
      return false;
    }

    private static boolean isObjectType(int type)
    {
      return type == Types.STRUCT || type == Types.ARRAY || type == Types.OTHER || type == OracleTypes.OPAQUE;
    }
  }

  /** Result sets of the stand-in: getOPAQUE reads an XMLType column; geometries read as SDO_GEOMETRY. */
  static final class ResultSetHandler implements InvocationHandler
  {
    private final ResultSet h2;
    private final ConnectionHandler conn;

    private ResultSetHandler(ResultSet h2, ConnectionHandler conn)
    {
      this.h2 = h2;
      this.conn = conn;
    }

    static ResultSet wrap(ResultSet h2, ConnectionHandler conn)
    {
      return (ResultSet) Proxy.newProxyInstance(OracleResultSet.class.getClassLoader(),
          new Class<?>[] { OracleResultSet.class }, new ResultSetHandler(h2, conn));
    }

    public Object invoke(Object self, Method method, Object[] args) throws Throwable
    {
      String name = method.getName();
      if (name.equals("getOPAQUE"))
      {
        String xml = args[0] instanceof Integer ? h2.getString((Integer) args[0]) : h2.getString((String) args[0]);
        return xml == null ? null : XMLType.createXML(new OPAQUE(xml));
      }
      if (name.equals("getObject") && args.length == 1) return OracleSql.fromDatabase(call(h2, method, args), conn.proxy);
      if (name.equals("unwrap")) return ((Class<?>) args[0]).isInstance(self) ? self : h2.unwrap((Class<?>) args[0]);
      if (name.equals("equals")) return self == args[0];
      if (name.equals("hashCode")) return System.identityHashCode(self);
      // The result set proxy handles only getOPAQUE and one-argument getObject itself. Any other
      // method that OracleResultSet adds to java.sql.ResultSet is invoked on H2's result set,
      // which does not implement it, so Method.invoke throws IllegalArgumentException. Oracle's
      // driver would answer such a call.
      return call(h2, method, args);
    }
  }
}
