package oracle.cluster.common;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A cluster software operation failed. The message is the text of a PrCc or PrCd message id,
 * filled with its arguments, behind the id.
 */
public class SoftwareModuleException extends Exception
{
   private static final ResourceBundle s_bundle =
      ResourceBundle.getBundle("oracle.cluster.resources.Messages");

   public SoftwareModuleException(String msgId, Object... args)
   {
      super(getMessage(msgId, args));
   }

   public SoftwareModuleException(Throwable cause)
   {
      super(cause.getMessage(), cause);
   }

   /**
    * The text of msgId filled with args, as in "PRCD-1001 : ...".
    */
   public static String getMessage(String msgId, Object... args)
   {
      return msgId + " : " + MessageFormat.format(s_bundle.getString(msgId), args);
   }
}
