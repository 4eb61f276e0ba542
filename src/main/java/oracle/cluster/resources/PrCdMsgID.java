/*
 * Names keys of the oracle.cluster.resources.Messages bundle, which
 * SoftwareModuleException.getMessage formats into "PRCD-nnnn : text".
 */
package oracle.cluster.resources;

/**
 * Message ids of the database and service messages; texts in Messages.properties.
 */
public interface PrCdMsgID
{
   String INVALID_TAF_POLICY_FOR_RACONE         = "PRCD-1001";
   String INVALID_CARD_FOR_RACONE               = "PRCD-1002";
   String INVALID_MGMT_POLICY_FOR_RACONE_SVC    = "PRCD-1003";
   String RACONE_SERVICE_START_NODES            = "PRCD-1004";
   String API_NOT_SUPPORTED_RACONE              = "PRCD-1005";
   String REMOVE_RUNNING_RACONE_SVC             = "PRCD-1006";
   String LAST_AUTOMATIC_MGMT_POLICY_RACONE_SVC = "PRCD-1007";
   String CANNOT_MOD_SP_OF_RACONE_SVC           = "PRCD-1008";
   /**
    * CardinalServiceImpl uses PRCD-1009 to PRCD-1013 and DatabaseImpl uses PRCD-1014. Each value
    * must match a bundle key, or ResourceBundle.getString throws MissingResourceException.
    */
   String SERVICE_EXISTS                        = "PRCD-1009";
   String SERVICE_RUNNING                       = "PRCD-1010";
   String SERVICE_NOT_RUNNING                   = "PRCD-1011";
   String SERVICE_OPERATION_FAILED              = "PRCD-1012";
   String NOT_ENOUGH_NODES                      = "PRCD-1013";
   String DB_NO_SERVER_POOL                     = "PRCD-1014";
}
