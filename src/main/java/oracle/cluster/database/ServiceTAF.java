package oracle.cluster.database;

/**
 * Transparent application failover policy of a service.
 */
public enum ServiceTAF
{
   NONE, BASIC, PRECONNECT
}
