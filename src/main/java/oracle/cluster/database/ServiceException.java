package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;

/**
 * A service operation was refused or failed.
 */
public class ServiceException extends SoftwareModuleException
{
   public ServiceException(String msgId, Object... args)
   {
      super(msgId, args);
   }

   public ServiceException(Throwable cause)
   {
      super(cause);
   }
}
