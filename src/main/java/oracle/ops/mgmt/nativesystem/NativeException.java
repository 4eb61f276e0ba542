package oracle.ops.mgmt.nativesystem;

/**
 * A call into the node layer failed.
 */
public class NativeException extends Exception
{
  public NativeException(String msg)
  {
    super(msg);
  }
}
