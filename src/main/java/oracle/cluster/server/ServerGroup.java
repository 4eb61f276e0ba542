package oracle.cluster.server;

/**
 * A server pool of the cluster, by name.
 */
public class ServerGroup
{
   private final String m_name;

   public ServerGroup(String name)
   {
      m_name = name;
   }

   public String getUserAssignedName()
   {
      return m_name;
   }
}
