package oracle.cluster.database;

/**
 * A database managed by the cluster.
 */
public interface Database
{
   String getUserAssignedName();
}
