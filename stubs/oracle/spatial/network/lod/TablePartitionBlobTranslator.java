/*
 * Part of the network library stand-in in stubs/ (see README): the partition BLOB translator the
 * default configuration names. Partitions are read from the network tables, so it translates
 * nothing.
 */
package oracle.spatial.network.lod;

public class TablePartitionBlobTranslator implements PartitionBlobTranslator
{
  private static final TablePartitionBlobTranslator INSTANCE = new TablePartitionBlobTranslator();

  public static PartitionBlobTranslator getPartitionBlobTranslator()
  {
    return INSTANCE;
  }
}
