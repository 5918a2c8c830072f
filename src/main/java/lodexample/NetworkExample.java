/*
 * Runs the Oracle Spatial network library end to end. It loads the example network into a JDBC
 * database from a SQL script, builds the metadata, cached network IO and analyst in that order,
 * then prints four results: a shortest path, a minimum spanning tree, a closed TSP tour and the
 * cached partition counts. Each later object is built from the one before it, and the connection
 * is closed however the run ends.
 */
package lodexample;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Scanner;

import oracle.jdbc.OracleConnection;
import oracle.spatial.network.NetworkMetadata;
import oracle.spatial.network.lod.CachedNetworkIO;
import oracle.spatial.network.lod.DefaultLinkCostCalculator;
import oracle.spatial.network.lod.DefaultNodeCostCalculator;
import oracle.spatial.network.lod.DefaultPairwiseCostCalculator;
import oracle.spatial.network.lod.DefaultPairwiseShortestPaths;
import oracle.spatial.network.lod.LODNetworkManager;
import oracle.spatial.network.lod.LeveledNetworkCache;
import oracle.spatial.network.lod.LinkCostCalculator;
import oracle.spatial.network.lod.LogicalSubPath;
import oracle.spatial.network.lod.NetworkAnalyst;
import oracle.spatial.network.lod.NetworkExplorer;
import oracle.spatial.network.lod.NodeCostCalculator;
import oracle.spatial.network.lod.PointOnNet;
import oracle.spatial.network.lod.TSP;
import oracle.spatial.network.lod.TspOp2;
import oracle.spatial.network.lod.TspPath;

/**
 * The example of the network library: creates the example network (network.sql, a resource beside
 * this class) in a database of the Oracle stand-in, reads it through LODNetworkManager, and prints a
 * shortest path, the minimum spanning tree, a TSP tour and the partitions the cache holds.
 * Arguments, both optional: the JDBC URL (default: the database ./data/lod/network) and the SQL file.
 */
public class NetworkExample
{
  public static void main(String[] args) throws Exception
  {
    // The default URL opens an H2 file database in Oracle mode, so the Oracle-style SQL in the
    // script runs there.
    String url = args.length > 0 ? args[0] : "jdbc:h2:file:./data/lod/network;MODE=Oracle";
    String sqlFile = args.length > 1 ? args[1] : "src/main/resources/lodexample/network.sql";
    OracleConnection conn = LODNetworkManager.getConnection(url, "sa", "");
    try
    {
      // The tables must exist before the metadata is read on the next line, so the script runs
      // first on every start.
      createNetwork(conn, new File(sqlFile));
      NetworkMetadata metadata = LODNetworkManager.getNetworkMetadata(conn, "LOD_NET", "LOD_NET");
      CachedNetworkIO io = LODNetworkManager.getCachedNetworkIO(conn, "LOD_NET", "LOD_NET", metadata);
      NetworkAnalyst analyst = LODNetworkManager.getNetworkAnalyst(io);

      // points(n)[0] is a one-element array holding a PointOnNet for node n, which is the form
      // shortestPath takes for each end.
      LogicalSubPath path = analyst.shortestPath(points(1)[0], points(8)[0], null);
      System.out.println("Shortest path 1 -> 8: nodes " + Arrays.toString(path.getReferencePath().getNodeIds())
          + ", links " + Arrays.toString(path.getReferencePath().getLinkIds()) + ", cost " + path.getCosts()[0]);

      System.out.println("Minimum spanning tree from node 1: links " + Arrays.toString(analyst.minimumSpanningTree(1, null)));

      LinkCostCalculator[] lccs = {new DefaultLinkCostCalculator()};
      NodeCostCalculator[] nccs = {new DefaultNodeCostCalculator()};
      // The pairwise calculator reuses the same link and node cost calculators as the tour, so leg
      // costs and tour costs are measured alike.
      TspOp2 tsp = new TspOp2(lccs, nccs, analyst, new DefaultPairwiseCostCalculator(
          new DefaultPairwiseShortestPaths(new NetworkExplorer(io), lccs, nccs, analyst)));
      PointOnNet[][] stops = points(1, 3, 6, 8);
      TspPath tour = tsp.tspPath(stops, TSP.TourFlag.CLOSED, 0, null);
      StringBuilder text = new StringBuilder("Closed TSP tour of nodes 1, 3, 6, 8: ");
      // getTspOrder holds indexes into stops, not node ids. An order of {0, 2, 1, 3}, for example,
      // prints nodes 1, 6, 3, 8. An arrow and leg cost follow a stop only while a path exists at
      // that index.
      for (int i = 0; i < tour.getTspOrder().length; i++)
      {
        text.append(stops[tour.getTspOrder()[i]][0].getNodeId());
        if (i < tour.getPaths().length)
          text.append(" -(").append(tour.getPaths()[i].getCosts()[0]).append(")-> ");
      }
      System.out.println(text);

      LeveledNetworkCache cache = io.getNetworkCache();
      // Link levels are counted from 1, so the loop runs from 1 up to and including the number of
      // levels.
      for (int level = 1; level <= cache.getNumberOfLinkLevels(); level++)
        System.out.println("Partitions cached at link level " + level + ": " + cache.getNumberOfPartitions(level));
    }
    finally
    {
      conn.close();
    }
  }

  /** One point set for each node. */
  private static PointOnNet[][] points(long... nodeIds)
  {
    PointOnNet[][] points = new PointOnNet[nodeIds.length][];
    for (int i = 0; i < nodeIds.length; i++)
      points[i] = new PointOnNet[] {new PointOnNet(nodeIds[i])};
    return points;
  }

  /** Runs the statements of the file, each ending with ";" at the end of a line. */
  public static void createNetwork(Connection conn, File sqlFile) throws Exception
  {
    // A statement ends only at a ";" followed by optional whitespace and then a line break or the
    // end of the file. A semicolon in the middle of a line does not split the statement.
    Scanner script = new Scanner(sqlFile, "UTF-8").useDelimiter(";\\s*(\\r?\\n|$)");
    Statement s = conn.createStatement();
    try
    {
      while (script.hasNext())
      {
        // In multiline mode, whole lines that start with "--" are removed. A chunk made only of
        // comments trims to empty and is skipped.
        String sql = script.next().replaceAll("(?m)^--.*$", "").trim();
        if (!sql.isEmpty())
          s.execute(sql);
      }
    }
    finally
    {
      s.close();
      script.close();
    }
  }
}
