package oracle.cluster.database;

/**
 * How a start is carried out; handed on to the resource manager.
 */
public enum StartOptions
{
   OPEN, MOUNT, NOMOUNT
}
