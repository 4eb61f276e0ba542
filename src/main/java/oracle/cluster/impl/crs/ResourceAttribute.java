package oracle.cluster.impl.crs;

/**
 * One attribute of a cluster resource: a name and a value.
 */
public class ResourceAttribute
{
   private final String m_name;
   private final String m_value;

   public ResourceAttribute(String name, String value)
   {
      m_name = name;
      m_value = value;
   }

   public String getValue()
   {
      return m_value;
   }
}
