package oracle.ops.mgmt.trace;

/**
 * Trace output for the management classes. Lines go to stderr only while the system property
 * mgmt.trace is true.
 */
public class Trace
{
  public static void out(String msg)
  {
    if (Boolean.getBoolean("mgmt.trace"))
      System.err.println("[trace] " + msg);
  }

  public static void out(Throwable t)
  {
    out(String.valueOf(t));
  }
}
