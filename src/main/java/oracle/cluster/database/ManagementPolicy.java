package oracle.cluster.database;

/**
 * Whether the cluster starts a service by itself (AUTOMATIC) or only when asked (MANUAL).
 */
public enum ManagementPolicy
{
   AUTOMATIC, MANUAL
}
