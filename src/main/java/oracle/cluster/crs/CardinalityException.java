package oracle.cluster.crs;

import oracle.cluster.common.SoftwareModuleException;

/**
 * A service can't run on the number of nodes asked for.
 */
public class CardinalityException extends SoftwareModuleException
{
   public CardinalityException(String msgId, Object... args)
   {
      super(msgId, args);
   }
}
