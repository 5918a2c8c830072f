/*
 * Tests LODNetworkManager and the network IO classes against a database: each test gets a fresh H2
 * file database in Oracle mode under a temporary folder and loads the example network from its SQL
 * script. The folder name serves as the ioName, so objects the manager keeps per ioName do not
 * carry over between tests. The tests cover metadata lookup, NetworkIO reads by level, cache
 * flushing, workspace updates, in-memory analysis of partitions read from the database, and
 * objects created by class name. execute commits after its statements because the connection does
 * not auto-commit.
 */
package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;

import lodexample.NetworkExample;
import oracle.spatial.network.NetworkDataException;
import oracle.spatial.network.NetworkMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The network library on the example network (src/main/resources/lodexample/network.sql) in a
 * database of the Oracle stand-in, through LODNetworkManager.
 */
public class NetworkDatabaseTest
{
  /**
   * Each test gets a new folder, removed after it.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Connection conn;
  /** ioName of this test: the manager keeps NetworkIOs and metadata by ioName for the whole run */
  private String io;

  @Before
  public void createNetwork() throws Exception
  {
    // The manager opens the connection; MODE=Oracle makes H2 accept the Oracle-style SQL of the
    // script.
    conn = LODNetworkManager.getConnection("jdbc:h2:file:" + folder.getRoot() + "/db;MODE=Oracle", "sa", "");
    NetworkExample.createNetwork(conn, new File("src/main/resources/lodexample/network.sql"));
    // A unique name per test, used as the ioName in every manager call.
    io = folder.getRoot().getName();
  }

  @After
  public void close() throws Exception
  {
    conn.close();
  }

  /**
   * Commits explicitly; the connection is not auto-committing, as the next test asserts.
   */
  private void execute(String... statements) throws Exception
  {
    Statement s = conn.createStatement();
    for (String sql : statements)
      s.execute(sql);
    s.close();
    conn.commit();
  }

  private static PointOnNet[] at(long nodeId)
  {
    return new PointOnNet[] {new PointOnNet(nodeId)};
  }

  @Test
  public void metadataIsReadOncePerIoNameAndAnUnknownNetworkIsAnError() throws Exception
  {
    assertFalse(conn.getAutoCommit());
    // Asked for in lower case, the network still yields partition table LOD_PART.
    NetworkMetadata metadata = LODNetworkManager.getNetworkMetadata(conn, "lod_net", io);
    assertEquals("LOD_PART", metadata.getPartitionTableName());
    assertTrue(metadata.isDirected());
    // An upper-case name with the same ioName must return the identical object.
    assertSame(metadata, LODNetworkManager.getNetworkMetadata(conn, "LOD_NET", io));
    try
    {
      // An unknown network fails even when no ioName is given.
      LODNetworkManager.getNetworkMetadata(conn, "NO_SUCH_NET", null);
      fail("an unknown network was read");
    }
    catch (LODNetworkException expected)
    {
      assertEquals("Network NO_SUCH_NET does not exist", expected.getMessage());
    }
  }

  @Test
  public void networkIOReadsPartitionsNodesAndLinksByLevel() throws Exception
  {
    // The cast reaches read methods used below.
    NetworkIOImpl networkIO = (NetworkIOImpl)LODNetworkManager.getNetworkIO(conn, "LOD_NET", io, null);
    assertEquals(2, networkIO.readMaximumLinkLevel());
    assertArrayEquals(new int[] {1, 2}, networkIO.readPartitionIds(1));
    assertArrayEquals(new int[] {1}, networkIO.readPartitionIds(2));
    assertEquals(8, networkIO.readNumberOfNodes(1));
    assertEquals(2, networkIO.readNumberOfNodes(2));
    assertEquals(2, networkIO.readNodePartitionId(8, 1));
    // Node 8 has no level-2 link, so at level 2 it lies in no partition and the answer is -1.
    assertEquals(-1, networkIO.readNodePartitionId(8, 2));
    // Link 201 has an end in each level-1 partition.
    assertArrayEquals(new int[] {1, 2}, networkIO.readLinkPartitionIds(201, 1));

    // partition 2 of level 1: its nodes 3, 4, 7, 8, and 2, 6 and 1 at the far end of its links; user data 0
    LogicalPartition partition = networkIO.readLogicalPartition(2, 1, new int[] {0});
    // Four nodes are owned by the partition; getNodes also returns the three foreign link ends.
    assertEquals(4, partition.getNumberOfNodes());
    assertEquals(7, partition.getNodes().length);
    assertEquals("C Ave", partition.getLink(109).getCategorizedUserData().getUserData(0).get("NAME"));
    // 7 -> 8 is one-way
    assertEquals(110, partition.getNode(8).getOutLinks(true)[0].getId());
    assertEquals(1, partition.getNode(8).getOutLinks(true).length);
    LogicalPartition high = networkIO.readLogicalPartition(1, 2, null);
    assertEquals(1, high.getLinks().length);
    assertEquals(2.5, high.getLink(201).getCost(), 0);

    SpatialPartition spatial = networkIO.readSpatialPartition(partition);
    assertArrayEquals(new double[] {3, 1}, spatial.getNodeGeometry(8).getPoint(), 0);
    assertArrayEquals(new double[] {2, 1, 3, 1}, spatial.getLinkGeometry(106).getOrdinatesArray(), 0);
    assertArrayEquals(new double[] {0, 1}, networkIO.readSpatialNode(5, null).getGeometry().getPoint(), 0);
    // An unknown id keeps its slot in the result, as null.
    LogicalLink[] links = networkIO.readLogicalLinks(new long[] {106, 999}, new int[] {0});
    assertFalse(links[0].isBidirected());
    assertEquals("Second St", links[0].getCategorizedUserData().getUserData(0).get("NAME"));
    assertNull(links[1]);
    try
    {
      // A null connection is rejected with LODNetworkException.
      LODNetworkManager.getNetworkIO(null, "LOD_NET", io, null);
      fail("a NetworkIO without connection");
    }
    catch (LODNetworkException expected)
    {
    }
  }

  @Test
  public void cachedNetworkIOKeepsPartitionsAndFlushesBeyondItsPolicy() throws Exception
  {
    // Copies the metadata and user-data rows of LOD_NET under the name LOD_SMALL, so its caching
    // policy can be changed without touching LOD_NET.
    execute("INSERT INTO USER_SDO_NETWORK_METADATA SELECT 'LOD_SMALL', LINK_DIRECTION, NO_OF_HIERARCHY_LEVELS, NODE_TABLE_NAME,"
        + " NODE_COST_COLUMN, NODE_GEOM_COLUMN, LINK_TABLE_NAME, LINK_COST_COLUMN, LINK_GEOM_COLUMN, PARTITION_TABLE_NAME"
        + " FROM USER_SDO_NETWORK_METADATA WHERE NETWORK = 'LOD_NET'",
        "INSERT INTO USER_SDO_NETWORK_USER_DATA SELECT 'LOD_SMALL', TABLE_TYPE, DATA_NAME, DATA_TYPE, CATEGORY_ID"
        + " FROM USER_SDO_NETWORK_USER_DATA WHERE NETWORK = 'LOD_NET'");
    // Caps the caching policy at key 1 to six nodes.
    LODNetworkManager.getConfigManager().getConfig("LOD_SMALL").getCachingPolicies().get(1).setMaxNumberOfNodes(6);
    CachedNetworkIOImpl cached = (CachedNetworkIOImpl)LODNetworkManager.getCachedNetworkIO(conn, "LOD_SMALL", io, null);
    // The same name and ioName return the same cached IO.
    assertSame(cached, LODNetworkManager.getCachedNetworkIO(conn, "LOD_SMALL", io, null));

    LogicalPartition first = cached.readLogicalPartition(1, 1, null);
    // A second read is served from the cache as the same object.
    assertSame(first, cached.readLogicalPartition(1, 1, null));
    // 4 + 4 nodes exceed 6: the least recently used partition 1 is flushed
    cached.readLogicalPartition(2, 1, null);
    LeveledNetworkCache cache = cached.getNetworkCache();
    assertEquals(1, cache.getNumberOfPartitions(1));
    assertNull(cache.getPartition(1, 1));
    assertNotNull(cache.getPartition(2, 1));

    // 8-4-1-5 is read through the cache, which must reload flushed partition 1.
    LogicalSubPath path = LODNetworkManager.getNetworkAnalyst(cached).shortestPath(at(8), at(5), null);
    assertArrayEquals(new long[] {8, 4, 1, 5}, path.getReferencePath().getNodeIds());
    LogicalHeavyPath heavy = cached.readLogicalHeavyPaths(new LogicalPath[] {path.getReferencePath()}, new int[] {0})[0];
    // Link index 1 of the path joins 4 and 1.
    assertEquals("Highway", heavy.getLinks()[1].getCategorizedUserData().getUserData(0).get("NAME"));
    assertEquals(5, heavy.getNodes()[3].getId());
  }

  @Test
  public void workspaceChangesUpdateTheCachedPartitions() throws Exception
  {
    CachedNetworkIOWM cached = LODNetworkManager.getCachedNetworkIOWM(conn, "LOD_NET", io, null);
    LogicalPartition partition = cached.readLogicalPartition(1, 1, null);
    assertNotNull(partition.getLink(104));
    // workspace W1, version 1: link 104 deleted, link 105 made dearer
    execute("DELETE FROM LOD_LINK WHERE LINK_ID = 104", "UPDATE LOD_LINK SET COST = 5 WHERE LINK_ID = 105",
        "INSERT INTO WM_NETWORK_CHANGES VALUES ('LOD_NET', 'W1', 1, 'LINK', 104), ('LOD_NET', 'W1', 1, 'LINK', 105),"
        + " ('LOD_NET', 'W1', 2, 'NODE', 8)");
    // The diff from version 0 of LIVE to version 1 of W1 covers only version-1 rows, so the
    // version-2 node 8 is absent from DiffNodes.
    assertArrayEquals(new long[] {104, 105}, cached.getNetworkDiff("0", "LIVE", "1", "W1").get("DiffLinks"));
    assertArrayEquals(new long[0], cached.getNetworkDiff("0", "LIVE", "1", "W1").get("DiffNodes"));

    cached.updateNetworkCacheForWorkspaceChange(1, "0", "LIVE", "1", "W1");
    partition = cached.readLogicalPartition(1, 1, null);
    assertNull(partition.getLink(104));
    assertEquals(5, partition.getLink(105).getCost(), 0);
    // Deleting 104 leaves node 5 one outgoing link.
    assertEquals(1, partition.getNode(5).getOutLinks(true).length);
  }

  @Test
  public void partitionsReadFromTheDatabaseAreAnalysedInMemory() throws Exception
  {
    NetworkIOImpl networkIO = (NetworkIOImpl)LODNetworkManager.getNetworkIO(conn, "LOD_NET", io, null);
    ArrayList<LogicalPartition> partitions = new ArrayList<LogicalPartition>();
    // Partitions of both levels go into one list, so the in-memory network keeps the level-2 link
    // 201.
    for (int level = 1; level <= 2; level++)
      for (LogicalPartition partition : networkIO.readLogicalPartitions(level, null))
        partitions.add(partition);
    NetworkAnalyst analyst = LODNetworkManager.getNetworkAnalyst(LODNetworkManager.getNetworkIOForInMemoryNetwork(
        partitions.toArray(new LogicalBasicNetwork[partitions.size()])));
    LogicalSubPath path = analyst.shortestPath(at(1), at(8), null);
    assertArrayEquals(new long[] {201, 110}, path.getReferencePath().getLinkIds());
    // Link 201 costs 2.5 and link 110 costs 1, for 3.5.
    assertEquals(3.5, path.getCosts()[0], 0);
    // from node 4, of link level 2, the tree still takes the level-1 links of cost 1
    assertEquals(7, analyst.minimumSpanningTree(4, null).length);
  }

  @Test
  public void configuredAndStoredObjectsAreCreatedByTheirClassNames() throws Exception
  {
    assertTrue(LODNetworkManager.getPartitionBlobTranslator("LOD_NET") instanceof TablePartitionBlobTranslator);
    // An unknown class name yields null instead of an exception.
    assertNull(LODNetworkManager.getPartitionBlobTranslatorByClassName("no.such.Translator"));
    assertTrue(LODNetworkManager.getUserDataIO("LOD_NET") instanceof LODUserDataIOSDO);
    // A class of the wrong type yields null as well.
    assertNull(LODNetworkManager.getUserDataIOByClassName("java.lang.String"));

    // STORED names one class in its JAVA_CLASS column; EMPTY has no rows.
    execute("CREATE TABLE STORED (JAVA_CLASS VARCHAR(200))", "CREATE TABLE EMPTY (JAVA_CLASS VARCHAR(200))",
        "INSERT INTO STORED VALUES ('java.util.ArrayList')");
    assertTrue(LODNetworkManager.readJavaObject(conn, "STORED") instanceof ArrayList);
    // The object is created from the stored class name even though it is no network constraint.
    assertTrue(LODNetworkManager.readNetworkConstraint(conn, "STORED") instanceof ArrayList);
    try
    {
      // A table with no row raises NetworkDataException.
      LODNetworkManager.readNetworkConstraint(conn, "EMPTY");
      fail("an object from an empty table");
    }
    catch (NetworkDataException expected)
    {
    }
  }
}
