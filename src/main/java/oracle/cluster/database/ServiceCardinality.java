package oracle.cluster.database;

/**
 * On how many nodes a service runs: one, all, or the count that COUNTED carries.
 */
public enum ServiceCardinality
{
   SINGLETON, UNIFORM, COUNTED;

   private int m_count = 1;

   public int getCount()
   {
      return m_count;
   }

   public void setCount(int count)
   {
      m_count = count;
   }
}
