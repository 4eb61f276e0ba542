package oracle.ops.mgmt.cluster;

/**
 * Cluster command helper. RemoteExecCommand only creates one; it holds nothing yet.
 */
public class ClusterCmd
{
}
