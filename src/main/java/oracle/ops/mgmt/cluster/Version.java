package oracle.ops.mgmt.cluster;

/**
 * A software version, as its dotted string.
 */
public class Version
{
  private final String m_version;

  public Version(String version)
  {
    m_version = version;
  }

  @Override
  public String toString()
  {
    return m_version;
  }
}
