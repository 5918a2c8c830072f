/*
 * Stand-in for Oracle's oracle.jdbc.OracleConnection (Oracle database stand-in in stubs/, see
 * README): a connection of the stand-in database, with Advanced Queuing's enqueue and dequeue.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;

public interface OracleConnection extends Connection
{
  void enqueue(String queueName, AQEnqueueOptions options, AQMessage message) throws SQLException;

  AQMessage dequeue(String queueName, AQDequeueOptions options, String typeName) throws SQLException;

  void setDefaultExecuteBatch(int batch) throws SQLException;
}
