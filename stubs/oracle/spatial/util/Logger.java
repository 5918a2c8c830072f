/*
 * Stand-in for Oracle Spatial's oracle.spatial.util.Logger (stubs/, see README): the logger the
 * network library (oracle.spatial.network.lod) writes through, handed on to commons-logging. The optional second and
 * third arguments name the class and the method that log.
 */
package oracle.spatial.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Logger
{
  private final Log log;

  private Logger(String name)
  {
    log = LogFactory.getLog(name);
  }

  public static Logger getLogger(String name)
  {
    return new Logger(name);
  }

  /** 0 when the finest messages are logged, 1 for debug, 2 for errors only. */
  public int getLevel()
  {
    return log.isTraceEnabled() ? 0 : log.isDebugEnabled() ? 1 : 2;
  }

  public void finest(String message)
  {
    log.trace(message);
  }

  public void finest(String message, String className, String methodName)
  {
    log.trace(className + "." + methodName + ": " + message);
  }

  public void debug(String message)
  {
    log.debug(message);
  }

  public void debug(String message, String className, String methodName)
  {
    log.debug(className + "." + methodName + ": " + message);
  }

  public void error(String message)
  {
    log.error(message);
  }

  public void error(String message, String className, String methodName)
  {
    log.error(className + "." + methodName + ": " + message);
  }

  public void error(Exception exception)
  {
    log.error(exception.getMessage(), exception);
  }
}
