package edu.mit.ll.wfsri.wfs.transaction;

import edu.mit.ll.wfsri.admin.AdministratorConstants;
import edu.mit.ll.wfsri.common.GeometryUtil;
import edu.mit.ll.wfsri.wfs.transaction.jpub.DataArray;
import edu.mit.ll.wfsri.wfs.transaction.jpub.WfsMessage;
import edu.mit.ll.wfsri.wfs.transaction.jpub.XmlRelData;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoGeometry;
import edu.mit.ll.wfsri.wfs.transaction.jpub.sdo.SdoPointType;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

import oracle.AQ.AQDriverManager;
import oracle.AQ.AQException;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQFactory;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.sql.STRUCT;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Provides delegation for an embedded use case (no J2EE container). Otherwise, methods contained in this class would normally be called
 * by the TransactionBean itself.
 * 
 * The setupMessage method is the XML-specific version. Again, interface compability within the WFS are maintained i.e. XMLType payload
 * field mapping to the Oracle Types table (using JPublisher).
 * 
 */
public class TransactionDelegater
{

   /** The logger */
   private static final Log logger = LogFactory.getLog(TransactionDelegater.class);

   /**
    * Stays null until setupPublisher or setPublisher runs. publish, enqueueMessage(s) and
    * commitTransaction all dereference it.
    */
   private DataSource datasource = null;
   private Publisher publisher = null;

   /**
    * Constructor
    * 
    * @param datasource -
    *           The datasource object.
    */
   public TransactionDelegater(DataSource datasource)
   {
      this.datasource = datasource;
   }

   /**
    * provides a simple way to create a Publisher; sets up the session to the publisher and the queue
    */
   public void setupPublisher(String queueName, String producerName) throws Exception
   {

      // Order matters: setupSession stores the connection and session on this publisher, and
      // setupQueue then reads the producer name and session, so both must be set first.
      publisher = new Publisher();

      // setup the producer name in the publisher
      publisher.setProducerName(producerName);

      // setup the session
      setupSession();

      // set up the queue
      setupQueue(queueName);
   }

   /**
    * Builds the WFS payload and wraps it in an AQ message, which is returned for enqueueMessage or
    * enqueueMessages.
    */
   public AQMessage publish(XmlFeatureTable table) throws Exception
   {
      /* prepare a message and the message properties */

      long msgBegin = System.nanoTime();
      WfsMessage msg = setupMessage(table);
      long msgEnd = System.nanoTime();
      // setupMessage has logged why there is no message
      if (msg == null)
      {
         throw new Exception("insert-failure");
      }

      if (logger.isDebugEnabled())
      {
         logger.debug("publish(XmlFeatureTable) - Message construction: " + (msgEnd - msgBegin));
      }

      try
      {
         final AQMessageProperties msgprop = AQFactory.createAQMessageProperties();

         /* let the message expire after 600 seconds */
         msgprop.setExpiration(600);

         AQMessage aq_msg = AQFactory.createAQMessage(msgprop);

         long convBegin = System.nanoTime();
         // The STRUCT is built against the publisher's open connection, so the publisher must
         // already be set up.
         STRUCT paystruct = (STRUCT) msg.toDatum(publisher.getConn());
         long convEnd = System.nanoTime();

         long payBegin = System.nanoTime();

         // put the object in the message
         aq_msg.setPayload(paystruct);

         long payEnd = System.nanoTime();

         if (logger.isDebugEnabled())
         {
            logger.debug("publish(XmlFeatureTable) - Payload Conversion Time: " + (convEnd - convBegin));
            logger.debug("publish(XmlFeatureTable) - Set Payload Time: " + (payEnd - payBegin));
         }

         final AQEnqueueOptions enqueue_opts = new AQEnqueueOptions();

         // this is the default
         enqueue_opts.setDeliveryMode(AQEnqueueOptions.DeliveryMode.PERSISTENT);
         // With ON_COMMIT, the message is visible to consumers only after the enqueuing connection
         // commits. See enqueueMessages and commitTransaction.
         enqueue_opts.setVisibility(AQEnqueueOptions.VisibilityOption.ON_COMMIT);

         final String queueName = publisher.getProducerName() + "." + publisher.getQueue().getName();

         return aq_msg;
      }
      catch (AQException e)
      {
         logger.error("publish(XmlFeatureTable)", e);
         throw e;

      }
   }

   /**
    * A SQLException from the enqueue is logged and not rethrown, so the caller gets no failure
    * signal.
    */
   public void enqueueMessage(String queueName, AQEnqueueOptions enqueue_opts, AQMessage aq_msg)
   {
      long enqBegin = System.nanoTime();
      try
      {
         ((OracleConnection) publisher.getConn()).enqueue(queueName, enqueue_opts, aq_msg);
      }
      catch (SQLException e)
      {
         logger.error(" enqueue error: " + e);
      }

      long enqEnd = System.nanoTime();

   }

   /**
    * Enqueues every message in one transaction on the publisher's connection. The queue name is
    * producer and queue joined by a dot, e.g. "prod" and "q1" give "prod.q1". The raw list must
    * hold only AQMessage objects. On any exception the transaction is rolled back, autocommit is
    * restored and the exception is logged and rethrown.
    */
   public void enqueueMessages(AQEnqueueOptions enqueue_opts, ArrayList aqmsgs) throws SQLException
   {
      try
      {

         String queueName = publisher.getProducerName() + "." + publisher.getQueue().getName();

         OracleConnection conn = (OracleConnection) publisher.getConn();

         // need to force Oracle to use a default batch of 1 and then to
         // commit the messages.
         conn.setDefaultExecuteBatch(1);
         conn.setAutoCommit(false);

         // An empty list still commits, with nothing enqueued.
         for (int i = 0; i < aqmsgs.size(); i++)
         {
            AQMessage aq_msg = (AQMessage) aqmsgs.get(i);
            conn.enqueue(queueName, enqueue_opts, aq_msg);
         }

         conn.commit();
         // Restores autocommit on the shared connection for later callers.
         conn.setAutoCommit(true);

      }
      catch (Exception e)
      {
         logger.error(" enqueue error: " + e);
         publisher.getConn().rollback();
         publisher.getConn().setAutoCommit(true);
         throw e;
      }
   }

   /**
    * Closes the session and the connection of the publisher.
    */
   public synchronized void teardown() throws SQLException
   {
      // The session is closed before its underlying connection. publisher is cleared only if the
      // connection closes cleanly. After that, setupPublisher or setPublisher is needed before any
      // publish. A publisher that setupPublisher never set up, or left half set up when it failed,
      // is released as far as it was set up.
      if (publisher == null || publisher.getConn() == null)
      {
         return;
      }
      if (publisher.getSess() != null)
      {
         publisher.getSess().close();
      }
      try
      {
         publisher.getConn().close();
      }
      catch (SQLException e)
      {
         logger.error("teardown()", e);
         throw e;
      }
      publisher = null;
   }

   /**
    * Advanced Queuing specific.
    */
   private void setupSession() throws Exception
   {
      // obtain a connection (Oracle specific). The JDBC Integration is not
      // used.
      Connection conn = datasource.getConnection();

      // keep a reference to the connection
      publisher.setConn(conn);

      // presume we're using Oracle
      try
      {
         // Loads the AQ driver so AQDriverManager can create a session. A missing driver is
         // rethrown to abort setup.
         Class.forName("oracle.AQ.AQOracleDriver");
      }
      catch (ClassNotFoundException e)
      {
         logger.error("setupSession()", e);
         throw e;
      }

      // create a session to use in AQ requests
      try
      {
         // The session is bound to the same connection kept in the publisher, so both close in
         // teardown.
         publisher.setSess(AQDriverManager.createAQSession(publisher.getConn()));
      }
      catch (AQException e)
      {
         logger.error("setupSession()", e);
         throw e;
      }

   }

   private void setupQueue(String queueName) throws Exception
   {
      String query = "SELECT enqueue_enabled FROM WFS_FEATUREPRODUCER WHERE queueName = ?";
      if (logger.isDebugEnabled())
      {
         logger.debug("setupQueue(String) - Looking for: " + queueName);
      }

      // check to see if the enqueue is enabled
      JdbcTemplate jdbctemplate = new JdbcTemplate(datasource);

      // queryForInt expects exactly one row. With no registered row or several rows, JdbcTemplate
      // throws before the checks below.
      int enabled = jdbctemplate.queryForInt(query, new Object[] { queueName });

      if (logger.isDebugEnabled())
      {
         logger.debug("setupQueue(String) - Enabled: " + enabled);
      }

      if (enabled < 0)
      {
         throw new Exception("Eeek! There was a SQLException or the queue " + queueName + " does not exist. Get the Producer to register for the latter case.");
      }

      // if enabled is 0, then enqueue has been disabled and its time to
      // break
      // otherwise, everything is fine!
      if (enabled == 0)
      {
         throw new Exception("Eeek! Queue " + queueName + " is disabled. Get the Producer to re-register.");
      }

      // get a reference to the queue
      try
      {
         // The queue is looked up under the producer name as owner, so setProducerName must
         // already have run.
         publisher.setQueue(publisher.getSess().getQueue(publisher.getProducerName(), queueName));
      }
      catch (AQException e)
      {
         logger.error("setupQueue(String)", e);
         throw e;
      }
   }

   /**
    * This method should not depend on any Oracle specific dependencies. However, the JPublisher open source tool was used to create
    * the out objects that are enqueued.
    * 
    */
   public WfsMessage setupMessage(XmlFeatureTable table)
   {

      // Returns null on any SQLException or unusable geometry, so callers must check. Columns of
      // other datatypes are dropped with only a debug log.
      WfsMessage msg = new WfsMessage();

      try
      {
         msg.setMessage(table.getXml());
      }
      catch (SQLException e)
      {
         logger.error("setupMessage(XmlFeatureTable)", e);
         return null;
      }

      ArrayList<XmlFeatureTableColumn> columns = table.getColumns();

      ArrayList<XmlRelData> timedata = new ArrayList<XmlRelData>();
      ArrayList<XmlRelData> numericdata = new ArrayList<XmlRelData>();
      ArrayList<XmlRelData> stringdata = new ArrayList<XmlRelData>();

      for (XmlFeatureTableColumn column : columns)
      {

         // special case is for sdoGeometry
         if (column.getColumnDatatype() == AdministratorConstants.SPATIAL)
         {
            SdoGeometry sgeom = null;
            if (column.getXsdValue() == null)
            { // create default
               // A column with no value still yields a geometry, so the message always carries
               // one.
               sgeom = createDefaultGeometry();
            }
            else
            {
               sgeom = convertGeometryFragment(column.getXsdValue());

            }
            // A null result here, from conversion or transform, aborts the whole message.
            sgeom = (sgeom == null) ? null : transformGeometry(sgeom, table); // transform srid
            if (sgeom == null)
            {
               return null;
            }

            try
            {
               msg.setGeometry(sgeom);
            }
            catch (SQLException e)
            {
               if (logger.isErrorEnabled())
               {
                  logger.error("setupMessage(XmlFeatureTable)", e); //$NON-NLS-1$
               }
               return null;
            }
         }
         else
         {

            XmlRelData columndata = new XmlRelData();
            try
            {
               columndata.setColname(column.getColumnName());
               columndata.setColvalue(column.getXsdValue());
            }
            catch (SQLException e)
            {
               if (logger.isErrorEnabled())
               {
                  logger.error("setupMessage(XmlFeatureTable)", e); //$NON-NLS-1$
               }
               return null;
            }

            // need to find the correct datarray for this column
            // (timestamp, numeric, varchar)
            if (column.getColumnDatatype() == AdministratorConstants.TEMPORAL)
            {
               timedata.add(columndata);
            }
            else if (column.getColumnDatatype() == AdministratorConstants.NUMERIC)
            {
               numericdata.add(columndata);
            }
            else if (column.getColumnDatatype() == AdministratorConstants.CHARACTER)
            {
               stringdata.add(columndata);
            }
            else
            {
               if (logger.isDebugEnabled())
               {
                  logger.debug("setupMessage(XmlFeatureTable) - Unsupported Datatype: " + column.getColumnDatatype());
               }
            }

         } // end else

      }// end for

      // setup the data arrays
      DataArray timeDataArray = new DataArray();
      DataArray numericDataArray = new DataArray();
      DataArray stringDataArray = new DataArray();

      try
      {
         // arrays
         timeDataArray.setArray(timedata.toArray(new XmlRelData[timedata.size()]));
         numericDataArray.setArray(numericdata.toArray(new XmlRelData[numericdata.size()]));
         stringDataArray.setArray(stringdata.toArray(new XmlRelData[stringdata.size()]));

         msg.setTimedata(timeDataArray);
         msg.setNumericdata(numericDataArray);
         msg.setStringdata(stringDataArray);

         return msg;

      }
      catch (SQLException e)
      {
         if (logger.isErrorEnabled())
         {
            logger.error("setupMessage(XmlFeatureTable)", e); //$NON-NLS-1$
         }
         return null;
      }
   }

   /**
    * Default Geometry if the value is a null.
    * 
    * @return SdoGeometry
    */
   private SdoGeometry createDefaultGeometry()
   {
      try
      {

         SdoGeometry sgeom = new SdoGeometry();
         // default
         sgeom.setSdoSrid(new BigDecimal(4326));
         sgeom.setSdoGtype(new BigDecimal(2001));

         SdoPointType sdoPoint = new SdoPointType();

         // defaults to a fixed point in Latitude/Longitude (4326)
         sdoPoint.setX(new BigDecimal(38.611629486083984));
         sdoPoint.setY(new BigDecimal(-81.6015625));
         sdoPoint.setZ(null);

         sgeom.setSdoPoint(sdoPoint);

         logger.debug("createDefaultGeometry() - Default Geomery: " + sgeom.toString()); //$NON-NLS-1$

         return sgeom;
      }
      catch (SQLException e)
      {
         if (logger.isErrorEnabled())
         {
            logger.error("createDefaultGeometry()", e); //$NON-NLS-1$
         }
         return null;
      }

   }

   /**
    * Parses a GML fragment and creates a SDO_GEOMETRY type from its first node
    */
   private SdoGeometry convertGeometryFragment(String xml)
   {
      // this has to be Oracle XDB specific in order to get this to work
      DOMParser parser = new DOMParser();
      // Every external entity resolves to empty input, so no DTD or entity is ever fetched while
      // parsing.
      parser.setEntityResolver(new EntityResolver()
      {
         public InputSource resolveEntity(String publicId, String systemId)
         {
            return new InputSource(new StringReader(""));
         }
      });
      try
      {
         // getBytes uses the platform default charset. A parse error gives no geometry.
         parser.parse(new ByteArrayInputStream(xml.getBytes()));
      }
      catch (Exception e)
      {
         logger.error("convertGeometryFragment(String)", e); //$NON-NLS-1$
         return null;
      }
      XMLDocument doc = parser.getDocument();
      // Only the document's first child is converted. With no child the result is null.
      Node node = doc.getFirstChild();

      GeometryUtil util = new GeometryUtil(datasource);

      SdoGeometry sgeom = null;

      if (node != null)
      {
         sgeom = util.createSdoGeometry(node);
      }
      if (logger.isDebugEnabled())
      {
         logger.debug("convertGeometryFragment(String) - SDO Geometry: " + sgeom); //$NON-NLS-1$
      }
      return sgeom;

   }

   /**
    * Transforms the original srid to the target srid.
    */
   private SdoGeometry transformGeometry(SdoGeometry origGeom, XmlFeatureTable table)
   {
      // transform the geometry
      TransactionDatabaseUtil util = new TransactionDatabaseUtil(datasource);
      BigDecimal targetSrid = null;
      try
      {
         // compareSrids decides the result. null aborts the message. Returning the BigDecimal.ZERO
         // constant keeps the original geometry. Any other value is used as the target srid via
         // intValue().
         targetSrid = util.compareSrids(origGeom.getSdoSrid(), table);
      }
      catch (SQLException e)
      {
         if (logger.isDebugEnabled())
         {
            logger.error("transformGeometry(SdoGeometry,String)", e); //$NON-NLS-1$
         }
         return null;
      }
      if (targetSrid == null)
      {
         return null;
      }
      else if (targetSrid != BigDecimal.ZERO)
      {
         return (util.transformGeometrySrid(origGeom, targetSrid.intValue()));
      }
      return origGeom;

   }

   /**
    * This commit is needed to commit the transaction referenced above after the message is enqueued. For some reason autocommit(false)
    * doesn't work like we think but this method does
    */
   public void commitTransaction()
   {
      try
      {
         // Makes ON_COMMIT messages enqueued on this connection visible. A failure is logged with
         // its cause only, never rethrown.
         publisher.getConn().commit();
      }
      catch (SQLException e)
      {
         if (logger.isErrorEnabled())
         {
            logger.error("publisher Commit Transaction ", e.getCause());
         }
      }
   }

   /**
    * Sets the publisher.
    * 
    * @param publisher -
    *           the publisher to use
    */
   public void setPublisher(Publisher publisher)
   {
      // Replaces the current publisher without closing its session or connection.
      this.publisher = publisher;
   }

}
