package oracle.cluster.resources;

/**
 * Message ids of the cluster's common and resource manager messages; texts in Messages.properties.
 */
public interface PrCcMsgID
{
   String INVALID_PARAM_VALUE = "PRCC-1001";
   String RESOURCE_NOT_FOUND  = "PRCC-1002";
   String RESOURCE_EXISTS     = "PRCC-1003";
   String RESOURCE_RUNNING    = "PRCC-1004";
   String NODE_NOT_IN_CLUSTER = "PRCC-1005";
   String NO_NODE_AVAILABLE   = "PRCC-1006";
}
