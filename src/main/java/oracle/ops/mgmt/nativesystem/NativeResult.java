package oracle.ops.mgmt.nativesystem;

/**
 * The outcome of a native call, parsed from its result string: "0" is success, anything else is
 * "<code>:<text>" with the OS error code and its text.
 */
public class NativeResult
{
  protected boolean m_status;
  protected int     m_osErrCode;
  protected String  m_osString;

  public NativeResult(String result)
  {
    m_status = "0".equals(result);
    if (!m_status && result != null)
    {
      int colon = result.indexOf(':');
      m_osString = (colon < 0) ? result : result.substring(colon + 1);
      try
      {
        m_osErrCode = Integer.parseInt((colon < 0) ? result : result.substring(0, colon));
      }
      catch (NumberFormatException nfe)
      {
        m_osErrCode = -1;
      }
    }
  }

  public boolean getStatus()
  {
    return m_status;
  }

  public int getOSErrCode()
  {
    return m_osErrCode;
  }

  public String getOSString()
  {
    return m_osString;
  }

  public void setOSString(String osString)
  {
    m_osString = osString;
  }
}
