package oracle.spatial.network.lod;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.network.NetworkDataException;
import oracle.spatial.network.NetworkManager;
import oracle.spatial.network.NetworkMetadata;
import oracle.spatial.network.lod.config.ConfigManager;
import oracle.spatial.util.Logger;

/**
 * Represents a network manager that provides static methods
 * for such purposes as creating LOD-specific objects and
 * fetching metadata for an LOD network.
 */
public class LODNetworkManager
{
  private final static Logger logger = Logger.getLogger(LODNetworkManager.class.getName());

  /**
   * This map is static, so it is shared by every caller in the JVM and keyed by ioName, not by
   * network name. This class never removes entries, so an instance stays reachable for later calls
   * with the same ioName. It is used only in static synchronized methods of this class.
   */
  private static HashMap<String, CachedNetworkIO> networkIOs =
    new HashMap<String, CachedNetworkIO>();

  /**
   * Metadata is cached by ioName. This class only writes an entry on a miss, so a stored entry is
   * never refreshed from the database here. It is used only in a static synchronized method.
   */
  private static HashMap<String, NetworkMetadata> metadatas =
    new HashMap<String, NetworkMetadata>();

  private LODNetworkManager()
  {
  }

  /**
   * Logs into and returns an Oracle database connection.
   *
   * @param url  JDBC URL for ID.
   * @param id   User ID.
   * @param pwd  password.
   * @return The Oracle database connection.
   * @exception SQLException
   */
  public static OracleConnection getConnection(String url, String id, String pwd)
      throws SQLException
  {
    OracleDataSource ods = new OracleDataSource();
    ods.setURL(url);
    ods.setUser(id);
    ods.setPassword(pwd);
    OracleConnection conn = (OracleConnection) ods.getConnection();
    // Auto-commit is off, so the caller must commit or roll back any changes made on this
    // connection.
    conn.setAutoCommit(false);

    return conn;
  }

  /**
   * Returns a network analyst that has shortest path methods and other
   * capabilities for analyzing an LOD network.
   *
   * @param networkIO
   * The network I/O object (for example, CachedNetworkIO) for the network.
   * @return A NetworkAnalyst object.
   * @exception <code>LODNetworkException</code> occurs when there is a 
   * low-level error when performing an operation within a network.
   */
  public static NetworkAnalyst getNetworkAnalyst(NetworkIO networkIO)
      throws LODNetworkException
  {
    return new NetworkAnalyst(networkIO);
  }

  /**
   * Gets the metadata for an LOD network, using
   * the cache to avoid unnecessary reads of metadata.
   * Metadata associated with networks is treated as static by the
   * LOD network framework.
   * It is recommended that the LOD networks have unique names
   * (even across different users, but excluding the subfix numeric levels).
   *
   * @param networkAdaptor The network adaptor.
   * @param networkName  The network name.
   * @param ioName  The network I/O name.
   * @return A NetworkMetadata object.
   * @exception <code>LODNetworkException</code> occurs when there is a 
   * low-level error when performing an operation within a network.
   */
  protected static synchronized NetworkMetadata getNetworkMetadata(LODNetworkAdaptor networkAdaptor,
      String networkName, String ioName)
      throws LODNetworkException
  {
    // lookup the cache
    NetworkMetadata networkMetadata = null;

    // A null ioName bypasses the cache entirely, and the metadata is read from the adaptor on
    // every call.
    if (ioName != null)
      networkMetadata = metadatas.get(ioName);

    // cache miss or no caching or new metadata
    if (networkMetadata == null)
    {
      networkMetadata = networkAdaptor.readMetadata(networkName);
      if (ioName != null)
        metadatas.put(ioName, networkMetadata);
    }
    return networkMetadata;
  }

  /**
   * Gets the metadata for an LOD network, using
   * the cache to avoid unnecessary reads of metadata.
   * Metadata associated with networks is treated as static by the
   * LOD network framework.
   * It is recommended that the LOD networks have unique names
   * (even across different users, but excluding the subfix numeric levels).
   *
   * @param conn A connection to an Oracle spatial table.
   * @param name  The network name.
   * @param ioName  The network I/O name.
   * @return A NetworkMetadata object.
   * @exception <code>LODNetworkException</code> occurs when there is a 
   * low-level error when performing an operation within a network.
   */
  public static NetworkMetadata getNetworkMetadata(Connection conn,
      String name, String ioName) throws LODNetworkException
  {
    // A new adaptor is built on every call, even when the metadata then comes from the cache.
    return getNetworkMetadata(new LODNetworkAdaptorSDO(conn), name, ioName);
  }

  /**
  * Gets a NetworkIO ojbect that represents an in-memory network AND
  * SHOULD NOT BE used in a multi-threaded environment, i.e., the application
  * should be single threaded
  *
  * @param partitions
  * Partitions of a network to be stored in memory. If null, load
  * the whole network.
  * @return The NetworkIO object.
  */
  public static NetworkIO getNetworkIOForInMemoryNetwork(LogicalBasicNetwork[] partitions)
  {
    // not thread safe; cannot use cache
    return new NetworkIOForInMemoryNetwork(partitions);
  }

  /**
  * Gets a NetworkIO object that can store metadata about -- and
  * partitions of -- a network.
  *
  * @param conn
  * A connection to a spatial table.
  * @param name  A unique name for the network.
  * @param ioName A unique name to indicate where the 
   * NetworkIO is stored.  
   * (For a diskCached network, this is the schema.directory where 
   * the DBDirectory-type network is created.)
  * The ioName and name can be the same.  
   * The ioName should be different from the name if multiple networks are managed
  * in the ioName store (for example, if multiple networks are managed under the 
  * same schema).  
  * If null, the name is used.
  * @return A NetworkIO object that manages the network for a connection.
  * @exception <code>LODNetworkException</code> occurs when there is a 
  * low-level error when performing an operation within a network.
  */
  public static NetworkIO getNetworkIO(Connection conn,
                                       String name,
                                       String ioName,
                                       NetworkMetadata metadata)
      throws LODNetworkException
  {
    // The user data I/O is built after the NetworkIO so that it receives ret's metadata rather
    // than the metadata argument, which may be null.
    NetworkIO ret = getNetworkIO(conn, name, ioName, metadata, null);
    ret.setUserDataIOs(
        new LODUserDataIO[] {new LODUserDataIOSDO(conn, ret.getNetworkMetadata(), 0)});
    return ret;
  }

  /**
  * Gets a NetworkIO object that can store metadata data about -- and
  * partitions of -- a network.
  *
  * @param conn
  * A connection to a spatial table.
  * @param name  A unique name for the network.
  * @param ioName A unique name to indicate where the 
   * NetworkIO is stored.  
   * (For a diskCached network, this is the schema.directory where 
   * the DBDirectory-type network is created.)
  * The ioName and name can be the same.  
   * The ioName should be different from the name if multiple networks are managed
  * in the ioName store (for example, if multiple networks are managed under the 
  * same schema).  
  * If null, the name is used.
  * @param dataIOs An array of LODUserDataIO objects that can read and write 
  * the user data associated with links, nodes, and paths.
  * If more than one user data type is possible, specify multiple dataIOs.
  * @return A NetworkIO object that manages the network for a connection.
  * @exception <code>LODNetworkException</code> occurs when there is a 
  * low-level error when performing an operation within a network.
  */
  public static NetworkIO getNetworkIO(Connection conn, String name,
                                       String ioName,
                                       NetworkMetadata metadata,
                                       LODUserDataIO[] dataIOs)
      throws LODNetworkException
  {
    if (conn == null)
      throw new LODNetworkException("Connection cannot be null");
    if (name == null)
      throw new LODNetworkException("Network name cannot be null");
    // A null ioName defaults to the network name.
    if (ioName == null)
      ioName = name;

    LODNetworkAdaptorSDO networkAdaptorSDO = new LODNetworkAdaptorSDO(conn);
    // This variant does not consult or fill the networkIOs cache, so each call creates a new
    // instance.
    return new NetworkIOImpl(networkAdaptorSDO, name, ioName, metadata,
                             dataIOs);
  }

  /**
  * Gets a cached NetworkIO (that is, a NetworkIO with a cache)
  * for an existing
  * DBDirectory or DBDiskCached network.
  * The user data I/O of the returned NetworkIO is set to an
  * LODUserDataIOSDO for the connection.
  *
  * @param conn A connection to a spatial table.
  * @param name  The network name.
     * @param ioName A unique name to indicate where the 
     * NetworkIO is stored.  
     * (For a diskCached network, this is the schema.directory where 
     * the DBDirectory-type network is created.)
     * The ioName and name can be the same.  
     * The ioName should be different from the name if multiple networks are managed
     * in the ioName store (for example, if multiple networks are managed under the 
     * same schema).  
     * The LOD package uses the ioName to help determine whether to return
     * a cached CachedNetworkIO.
  * @param metadata  Metadata for the network.
  * If null, current metadata will be read when metadata is needed.
  * @return A NetworkIO object that manages the network for a connection.
  * @exception <code>LODNetworkException</code> occurs when there is a 
  * low-level error when performing an operation within a network.
  */
  public static CachedNetworkIO getCachedNetworkIO(Connection conn, String name,
                                                   String ioName,
                                                   NetworkMetadata metadata)
      throws LODNetworkException
  {
    // On a cache hit, the inner call first clears dataIOs to null, and the next statement replaces
    // them on the shared instance.
    CachedNetworkIO ret = getCachedNetworkIO(conn, name, ioName, metadata, null);
    ret.setUserDataIOs(
        new LODUserDataIO[] {new LODUserDataIOSDO(conn, ret.getNetworkMetadata(), 0)});
    return ret;
  }

  /**
  * Gets a cached NetworkIO (that is, a NetworkIO with a cache)
  * for an existing
  * DBDirectory or DBDiskCached network.  The NetworkIO handles
  * partitioned
  * networks (for example, partitionManager.loadNetworkPartition(), getPartition()).
  * Note that on one hand,
  * one NetworkIO instance can be shared among multiple connections;
  * on the other hand, one user and network can have multiple NetworkIO objects.
  * (For example, the connections can be from different sources, such as
  * connection pooling.)
  * In most cases, the ioName is the same as the name.
  * Developers of applications using the
  * DBDiskCached network package need to better understand this.
  * However, if multiple LOD packages (SDO, EnterpriseManagerWebServices, and others)
  * are used in the same application,
  * a unique ioName should be given to avoid conflict.
  *
  * @param conn A connection to a spatial table.
  * @param name  The network name.
     * @param ioName A unique name to indicate where the 
     * NetworkIO is stored.  
     * (For a diskCached network, this is the schema.directory where 
     * the DBDirectory-type network is created.)
     * The ioName and name can be the same.  
     * The ioName should be different from the name if multiple networks are managed
     * in the ioName store (for example, if multiple networks are managed under the 
     * same schema).  
     * The LOD package uses the ioName to help determine whether to return
     * a cached CachedNetworkIO.
  * @param metadata  Metadata for the network (can be null).
  * If null, current metadata will be read when metadata is needed.
  * @param dataIOs An array that has one instance for each tableName.  
  * The tableName indicates where user data is stored.. 
  * Usually, one LODUserDataIO object is used for all LOD tables including the node
  * and link tables, but
  * you may want to store different kinds of user data in different locations.
  * The tableName for each array element can help identify the storage location of the
  * user data.
  * Each dataIOs array element is not necessary different from the others; this really 
  * depends on how the class was designed.  
  * Only one LODUserDataIO is necessary for all tables; in fact, this may be
  * preferable for performance reasons, although this depends on where your 
  * user data is actually stored.
  * @return A CachedNetworkIO object that manages the network for a connection.
  * @exception <code>LODNetworkException</code> occurs when there is a 
  * low-level error when performing an operation within a network.
  */
  public static synchronized CachedNetworkIO getCachedNetworkIO(Connection conn,
                                                   String name,
                                                   String ioName,
                                                   NetworkMetadata metadata,
                                                   LODUserDataIO[] dataIOs)
      throws LODNetworkException
  {
    if (conn == null)
      throw new LODNetworkException("Connection cannot be null");
    if (name == null)
      throw new LODNetworkException("Network name cannot be null");
    if (ioName == null)
      ioName = name;

    // A hit is decided by ioName alone; the network name is not compared, so two networks with the
    // same ioName get the same instance.
    CachedNetworkIO cachedNetworkIO = networkIOs.get(ioName);

    if (cachedNetworkIO != null)
    {
      // The cached instance is shared, so the connection from the latest caller replaces the one
      // every other holder was using.
      cachedNetworkIO.getNetworkAdaptor().setConnection(conn);
      // dataIOs are replaced even when the argument is null.
      cachedNetworkIO.setUserDataIOs(dataIOs);
      // Metadata on a cached instance is only replaced when a non-null value is given.
      if (metadata != null)
      {
        cachedNetworkIO.setNetworkMetadata(metadata);
      }
    }
    else
    {
      LODNetworkAdaptorSDO networkAdaptorSDO = new LODNetworkAdaptorSDO(conn);
      cachedNetworkIO =
          new CachedNetworkIOImpl(networkAdaptorSDO, name, ioName, metadata,
                                  dataIOs);
      networkIOs.put(ioName, cachedNetworkIO);
    }
    return cachedNetworkIO;
  }

  /**
  * Gets a cached CachedNetworkIOWM  
  * (with a cache) for an existing
  * DBDirectory or DBDiskCached network.  As it is used, reads additional links and 
  * nodes to continue the search, 
   * up to a specified number of link levels.
  * This does NOT handle partitioned networks.
  * This variant should NOT be used if user data, or particularly if user-defined 
  * constraints, are used.
  * The NetworkIO may be a new instance 
  * or it may be cached (shared), depending upon the ioName 
  * and whether a NetworkIO was previously created.
  * In most cases, the ioName is the same as the name.
  * Developers of applications using the
  * DBDiskCached network package need to better understand this.  
  * However, if multiple LOD packages (SDO, EnterpriseManagerWebServices, and others)
  * are used in the same application,
  * a unique ioName should be given to avoid conflict.
  *
  * @param conn Connection to an Oracle spatial table.
  * @param name  Network name.
     * @param ioName A unique name to indicate where the 
     * NetworkIO is stored.  
     * (For a diskCached network, this is the schema.directory where 
     * the DBDirectory-type network is created.)
     * The ioName and name can be the same, or similar, when there is only
     * one network in a given location.  
     * The ioName should be different (and unique) from the name if 
     * multiple networks are managed
     * in the ioName store, such as multiple networks under the 
     * same user, schema, or directory. 
     * The LOD package uses the ioName to help determine whether to return
     * a cached CachedNetworkIOWM
  * @param metadata  Metadata for the network.
  * If null, current metadata will be read when metadata is needed.
  * This metadata specifies which link tables and node tables are considered.
  * @return A CachedNetworkIOWM object (with a working metadata) that manages 
  * the network for a connection.
  * @exception <code>LODNetworkException</code> occurs when there is a 
  * low-level error when performing an operation within a network.
  */
  public static CachedNetworkIOWM getCachedNetworkIOWM(Connection conn,
                                                       String name,
                                                       String ioName,
                                                       NetworkMetadata metadata)
      throws LODNetworkException
  {
    // The metadata argument, possibly null, goes straight into the user data I/O. The dataIOs
    // built here are applied only when a new instance is created.
    return getCachedNetworkIOWM(conn, name, ioName, metadata, new LODUserDataIO[] {new LODUserDataIOSDO(conn, metadata, 0)
        });
  }

  /**
  * Gets a cached CachedNetworkIOWM  
  * (with a cache) for an existing
  * DBDirectory or DBDiskCached network.  As it is used, reads additional links and 
  * nodes to continue the search, 
   * up to a specified number of link levels.
  * This does NOT handle partitioned networks.
  * This is for use when user data, or user-defined 
  * constraints, are used.
  * The NetworkIO may be a new instance 
  * or it may be cached (shared), depending upon the ioName 
  * and whether a NetworkIO was previously created.
  * In most cases, the ioName is the same as the name.
  * Developers of applications using the
  * DBDiskCached network package need to better understand this.  
  * However, if multiple LOD packages (SDO, EnterpriseManagerWebServices, and others)
  * are used in the same application,
  * a unique ioName should be given to avoid conflict.
  *
  * @param conn Connection to an Oracle spatial table.
  * @param name  Network name.
     * @param ioName A unique name to indicate where the 
     * NetworkIO is stored.  
     * (For a diskCached network, this is the schema.directory where 
     * the DBDirectory-type network is created.)
     * The ioName and name can be the same, or similar, when there is only
     * one network in a given location.  
     * The ioName should be different (and unique) from the name if 
     * multiple networks are managed
     * in the ioName store, such as multiple networks under the 
     * same user, schema, or directory. 
     * The LOD package uses the ioName to help determine whether to return
     * a cached CachedNetworkIOWM
  * @param metadata  Metadata for the network.
  * If null, current metadata will be read when metadata is needed.
  * This metadata specifies which link tables and node tables are considered.
  * @param dataIOs An array that has one instance for each tableName.  
  * The tableName indicates where user data is stored.. 
  * Usually, one LODUserDataIO object is used for all LOD tables including the node
  * and link tables, but
  * you may want to store different kinds of user data in different locations.
  * The tableName for each array element can help identify the storage location of the
  * user data.
  * Each dataIOs array element is not necessary different from the others; this really 
  * depends on how the class was designed.  
  * Only one LODUserDataIO is necessary for all tables; in fact, this may be
  * preferable for performance reasons, although this depends on where your 
  * user data is actually stored (for example, it may actually be stored in one
  * another user's table).
  * @return A CachedNetworkIOWM object (with a working metadata) that manages 
  * the network for a connection.
  * @exception <code>LODNetworkException</code> occurs when there is a 
  * low-level error when performing an operation within a network.
  */
  public static synchronized CachedNetworkIOWM getCachedNetworkIOWM(Connection conn,
                                                       String name,
                                                       String ioName,
                                                       NetworkMetadata metadata,
                                                       LODUserDataIO[] dataIOs)
      throws LODNetworkException
  {
    if (conn == null)
      throw new LODNetworkException("Connection cannot be null");
    if (name == null)
      throw new LODNetworkException("Network name cannot be null");
    if (ioName == null)
      ioName = name;

    // An adaptor is created on every call; on a hit it replaces the cached instance's whole
    // adaptor, not just its connection.
    LODNetworkAdaptorSDO networkAdaptorSDO = new LODNetworkAdaptorWM(conn);

    CachedNetworkIO cachedNetworkIO = networkIOs.get(ioName);

    // An entry under this ioName that is not a CachedNetworkIOWM is replaced in the map by a new
    // instance. Earlier holders keep the old object.
    if ((cachedNetworkIO != null) && 
        (cachedNetworkIO instanceof CachedNetworkIOWM))
    {
      cachedNetworkIO.setNetworkAdaptor(networkAdaptorSDO);
      // On a hit, the dataIOs argument is not applied; the cached instance keeps its own.
      if (metadata!= null)
      {
        cachedNetworkIO.setNetworkMetadata(metadata);      
      }
    }
    else
    {
      cachedNetworkIO =
          new CachedNetworkIOWMImpl(networkAdaptorSDO, name, ioName, metadata,
                                  dataIOs);
      networkIOs.put(ioName, cachedNetworkIO);
    }
    return (CachedNetworkIOWM) cachedNetworkIO;
  }

  /**
   * Returns an instance of a supported PartitionBlobTranslator given the
   * name of the pre-defined configuration and returns it to the user.
   * @param nameOfPartitionBlobTranslator  A unique name of the
   *                                       PartitionBlobTranslator implementation.
   * @return The translator, or null if it cannot be created.
   *
   * @see PartitionBlobTranslator
   */
  public static PartitionBlobTranslator getPartitionBlobTranslator(
      String nameOfPartitionBlobTranslator)
  {
    // The configuration name is resolved through the ConfigManager to a class name, which is then
    // loaded reflectively.
    String className =
      LODNetworkManager.getConfigManager().getConfig(nameOfPartitionBlobTranslator).
      getPartitionBlobTranslator();
    return getPartitionBlobTranslatorByClassName(className);
  }

  /**
   * Returns an instance of a supported PartitionBlobTranslator
   * @param fullyQualifiedClassName  The fully qualified class name of the
   *                                 preferred implementation.
   * @return The translator obtained from the class's static
   *         getPartitionBlobTranslator method, or null if it cannot be created.
   *
   * @see PartitionBlobTranslator
   */
  public static PartitionBlobTranslator getPartitionBlobTranslatorByClassName(String fullyQualifiedClassName)
  {
    PartitionBlobTranslator translator = null;
    try
    {
      Class clazz = Class.forName(fullyQualifiedClassName);
      // The class must declare a public static no-argument getPartitionBlobTranslator; the null
      // receiver in invoke works only for a static method.
      Method m = clazz.getMethod("getPartitionBlobTranslator", (Class[])null);
      translator = (PartitionBlobTranslator) m.invoke(null, (Object[])null);
    }
    catch (Exception ex)
    {
      // Any failure is logged and turned into a null result, including a missing class or method,
      // or a result that is not a PartitionBlobTranslator.
      logger.error(ex);
      translator = null;
    }
    return translator;
  }

  /**
  * Gets an instance of a supported UserDataIO and returns it to the user.
  *
   * @param nameOfUserDataIO  A unique name of the UserDataIO  
   * implementation.
   * @return The user data I/O, or null if it cannot be created.
   */
  public static LODUserDataIO getUserDataIO(String nameOfUserDataIO)
  {
    String className = LODNetworkManager.getConfigManager().getConfig(nameOfUserDataIO).getUserDataIO();
    return getUserDataIOByClassName(className);
  }

  /**
  * Gets an instance of a supported UserDataIO and returns it to the user.
  *
  * @param fullyQualifiedClassName       The fully qualified class name of the
  *                                      preferred implementation.
  * @return The user data I/O, or null if it cannot be created.
  */
  public static LODUserDataIO getUserDataIOByClassName(String fullyQualifiedClassName)
  {
    LODUserDataIO dataIO = null;
    try
    {
      // The class needs an accessible no-argument constructor. Any failure, including a failed
      // cast, is logged and yields null.
      dataIO =
          (LODUserDataIO) Class.forName(fullyQualifiedClassName).newInstance();
    }
    catch (Exception ex)
    {
      logger.error(ex);
      dataIO = null;
    }
    return dataIO;
  }



  public static ConfigManager getConfigManager()
  {
    return ConfigManager.getConfigManager();  
  }

  public static Object readNetworkConstraint(Connection conn, String tableName)
      throws SQLException, NetworkDataException,
             ClassNotFoundException, InstantiationException,
             IllegalAccessException
  {
    return NetworkManager.readNetworkConstraintObject(conn, tableName);
  }

  public static Object readJavaObject(Connection conn, String tableName)
      throws SQLException, NetworkDataException,
             ClassNotFoundException, InstantiationException,
             IllegalAccessException
  {
    return NetworkManager.readJavaObject(conn, tableName);
  }
}
