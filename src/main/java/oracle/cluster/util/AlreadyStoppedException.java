package oracle.cluster.util;

import oracle.cluster.common.SoftwareModuleException;

/**
 * The entity to stop does not run where it was asked to stop.
 */
public class AlreadyStoppedException extends Exception
{
   public AlreadyStoppedException(String msgId, Object... args)
   {
      super(SoftwareModuleException.getMessage(msgId, args));
   }
}
