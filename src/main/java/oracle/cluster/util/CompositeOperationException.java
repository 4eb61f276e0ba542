package oracle.cluster.util;

import oracle.cluster.common.SoftwareModuleException;

/**
 * An operation on several nodes failed on some of them; the message gathers each failure.
 */
public class CompositeOperationException extends Exception
{
   public CompositeOperationException(String msgId, Object... args)
   {
      super(SoftwareModuleException.getMessage(msgId, args));
   }
}
