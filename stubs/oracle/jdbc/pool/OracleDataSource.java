/*
 * Stand-in for Oracle's oracle.jdbc.pool.OracleDataSource (Oracle database stand-in in stubs/, see
 * README). Its URL is an H2 URL, e.g.
 *   jdbc:h2:file:/var/wfs/db;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:/install.sql'
 * On the first connection to a URL in this JVM it installs the stand-in's own dictionary (MDSYS,
 * XMLType, AQ and dictionary views: dictionary.sql), then runs the URL's INIT statements (the product's
 * install script), which must therefore be idempotent. Like Oracle, a connection's default schema is
 * the user's schema when one exists.
 */
package oracle.jdbc.pool;

import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.driver.ConnectionHandler;

public class OracleDataSource implements DataSource
{
  private static final Set<String> INSTALLED = Collections.synchronizedSet(new HashSet<String>());

  private String url;
  private String user;
  private String password;

  public void setURL(String url)
  {
    this.url = url;
  }

  public String getURL()
  {
    return url;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public Connection getConnection() throws SQLException
  {
    return getConnection(user, password);
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    int init = url.toUpperCase().indexOf(";INIT=");
    Connection conn = DriverManager.getConnection(init < 0 ? url : url.substring(0, init), user, password);
    synchronized (INSTALLED)
    {
      if (!INSTALLED.contains(url))
      {
        install(conn, init < 0 ? null : url.substring(init + 6).replace("\\;", ";"));
        INSTALLED.add(url);
      }
    }
    Statement s = conn.createStatement();
    try
    {
      ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = UPPER(USER())");
      rs.next();
      if (rs.getInt(1) > 0)
      {
        s.execute("SET SCHEMA " + user.toUpperCase());
        s.execute("SET SCHEMA_SEARCH_PATH " + user.toUpperCase() + ", PUBLIC");
      }
    }
    finally
    {
      s.close();
    }
    return ConnectionHandler.wrap(conn);
  }

  private static void install(Connection conn, String init) throws SQLException
  {
    InputStream in = OracleDataSource.class.getResourceAsStream("/oracle/jdbc/driver/dictionary.sql");
    Scanner script = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\r?\\n|$)");
    Statement s = conn.createStatement();
    try
    {
      while (script.hasNext())
      {
        String sql = script.next().trim();
        if (!sql.isEmpty()) s.execute(sql);
      }
      if (init != null) s.execute(init);
    }
    finally
    {
      s.close();
      script.close();
    }
  }

  public PrintWriter getLogWriter()
  {
    return null;
  }

  public void setLogWriter(PrintWriter out)
  {
  }

  public void setLoginTimeout(int seconds)
  {
  }

  public int getLoginTimeout()
  {
    return 0;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public <T> T unwrap(Class<T> type) throws SQLException
  {
    throw new SQLException("not a wrapper");
  }

  public boolean isWrapperFor(Class<?> type)
  {
    return false;
  }
}
