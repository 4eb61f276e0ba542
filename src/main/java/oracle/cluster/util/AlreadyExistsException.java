package oracle.cluster.util;

import oracle.cluster.common.SoftwareModuleException;

/**
 * The entity to create exists already.
 */
public class AlreadyExistsException extends Exception
{
   public AlreadyExistsException(String msgId, Object... args)
   {
      super(SoftwareModuleException.getMessage(msgId, args));
   }
}
