/*
 * Stand-in for Oracle's oracle.jdbc.aq.AQMessage (Oracle database stand-in in stubs/, see README):
 * a message with an object-type payload.
 */
package oracle.jdbc.aq;

import java.sql.SQLException;

import oracle.sql.STRUCT;

public class AQMessage
{
  private final AQMessageProperties properties;
  private STRUCT payload;
  private byte[] messageId;

  AQMessage(AQMessageProperties properties)
  {
    this.properties = properties;
  }

  public AQMessageProperties getMessageProperties()
  {
    return properties;
  }

  public void setPayload(STRUCT payload) throws SQLException
  {
    this.payload = payload;
  }

  public STRUCT getSTRUCTPayload() throws SQLException
  {
    return payload;
  }

  public byte[] getMessageId()
  {
    return messageId;
  }

  /**
   * Oracle's AQMessage has no public setter for its id; here enqueue and dequeue set it.
   */
  public void setMessageId(byte[] messageId)
  {
    this.messageId = messageId;
  }

  public String toString()
  {
    return "AQMessage " + (messageId == null ? "" : new String(messageId)) + ": " + payload;
  }
}
