package oracle.ops.mgmt.nls;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of one facility, read from the bundle oracle/ops/mgmt/nls/<facility>.properties.
 */
public class MessageBundle
{
  private final String m_facility;
  private final ResourceBundle m_bundle;

  private MessageBundle(String facility)
  {
    m_facility = facility;
    m_bundle = ResourceBundle.getBundle(MessageBundle.class.getPackageName() + "." + facility);
  }

  public static MessageBundle getMessageBundle(String facility)
  {
    return new MessageBundle(facility);
  }

  /**
   * The text of id filled with args. With prefix, the id goes in front, as in "PRKC-1164 : ...".
   */
  public String getMessage(String id, boolean prefix, String... args)
  {
    String text = MessageFormat.format(m_bundle.getString(id), (Object[]) args);
    return prefix ? m_facility.toUpperCase() + "-" + id + " : " + text : text;
  }
}
