/*
 * Base exception of the cluster management layer; RemoteDirException extends it.
 */
package oracle.ops.mgmt.cluster;

/**
 * A cluster operation failed.
 */
public class ClusterException extends Exception
{
  public ClusterException(String msg)
  {
    super(msg);
  }

  public ClusterException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
