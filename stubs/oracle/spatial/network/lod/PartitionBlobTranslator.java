/*
 * Stand-in for Oracle's oracle.spatial.network.lod.PartitionBlobTranslator (network library stand-in
 * in stubs/, see README): turns a partition BLOB into a partition. The BLOB format is Oracle's and
 * nothing here writes one: the stand-in reads partitions from the network tables (NetworkIOImpl).
 */
package oracle.spatial.network.lod;

public interface PartitionBlobTranslator
{
}
