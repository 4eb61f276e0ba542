package oracle.ops.mgmt.command;

import oracle.ops.mgmt.nativesystem.NativeResult;

/**
 * The outcome of a command: whether it could be run (status), whether it succeeded (boolean
 * result), its output (OS string) and the exception that stopped it, if any.
 */
public class CommandResult extends NativeResult
{
  private boolean   m_booleanResult = true;
  private Exception m_exception;

  public CommandResult(String result)
  {
    super(result);
  }

  public void setStatus(boolean status)
  {
    m_status = status;
  }

  public void setBooleanResult(boolean booleanResult)
  {
    m_booleanResult = booleanResult;
  }

  public boolean getBooleanResult()
  {
    return m_booleanResult;
  }

  public void setException(Exception exception)
  {
    m_exception = exception;
  }

  public Exception getException()
  {
    return m_exception;
  }

  /**
   * The exception's message when there is one, else the OS string.
   */
  public String getErrorString()
  {
    return (m_exception != null) ? m_exception.getMessage() : m_osString;
  }
}
