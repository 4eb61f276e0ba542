package oracle.cluster.database;

/**
 * How a stop is carried out; handed on to the resource manager.
 */
public enum StopOptions
{
   NORMAL, TRANSACTIONAL, IMMEDIATE, ABORT
}
