package oracle.cluster.crs;

import oracle.cluster.common.SoftwareModuleException;

/**
 * The cluster's resource manager refused or failed an operation.
 */
public class CRSException extends SoftwareModuleException
{
   public CRSException(String msgId, Object... args)
   {
      super(msgId, args);
   }
}
