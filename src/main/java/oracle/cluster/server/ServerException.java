/*
 * Built either from a message id and its arguments, or around a cause whose message it reuses.
 */
package oracle.cluster.server;

import oracle.cluster.common.SoftwareModuleException;

/**
 * A server or node lookup failed.
 */
public class ServerException extends SoftwareModuleException
{
   public ServerException(String msgId, Object... args)
   {
      super(msgId, args);
   }

   public ServerException(Throwable cause)
   {
      super(cause);
   }
}
