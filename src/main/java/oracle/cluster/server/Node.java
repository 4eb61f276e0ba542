package oracle.cluster.server;

/**
 * A cluster node, by name.
 */
public class Node
{
   private final String m_name;

   public Node(String name)
   {
      m_name = name;
   }

   public String getName()
   {
      return m_name;
   }
}
