package oracle.cluster.util;

import oracle.cluster.common.SoftwareModuleException;

/**
 * The entity to start runs already where it was asked to start.
 */
public class AlreadyRunningException extends Exception
{
   public AlreadyRunningException(String msgId, Object... args)
   {
      super(SoftwareModuleException.getMessage(msgId, args));
   }
}
