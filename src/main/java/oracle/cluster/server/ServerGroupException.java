/*
 * Built either from a formatted message id with arguments or around a cause, keeping that cause's
 * message.
 */
package oracle.cluster.server;

import oracle.cluster.common.SoftwareModuleException;

/**
 * A server group lookup failed.
 */
public class ServerGroupException extends SoftwareModuleException
{
   public ServerGroupException(String msgId, Object... args)
   {
      super(msgId, args);
   }

   public ServerGroupException(Throwable cause)
   {
      super(cause);
   }
}
