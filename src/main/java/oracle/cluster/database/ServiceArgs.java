/*
 * Holds the optional cardinality, management policy and server group for creating or modifying a
 * service; each field starts null and each setter overwrites its field.
 */
package oracle.cluster.database;

import oracle.cluster.server.ServerGroup;

/**
 * The settings a service is created or modified with; null means not given.
 */
public class ServiceArgs
{
   private ServiceCardinality m_cardinality;
   private ManagementPolicy   m_mgmtPolicy;
   /**
    * CardinalServiceImpl.modify reads only the cardinality and the policy, so a server group set
    * here is not written by it.
    */
   private ServerGroup        m_serverGroup;

   public ServiceCardinality getServiceCardinality()
   {
      return m_cardinality;
   }

   public void setServiceCardinality(ServiceCardinality cardinality)
   {
      m_cardinality = cardinality;
   }

   public ManagementPolicy getMgmtPolicy()
   {
      return m_mgmtPolicy;
   }

   public void setMgmtPolicy(ManagementPolicy mgmtPolicy)
   {
      m_mgmtPolicy = mgmtPolicy;
   }

   public ServerGroup getServerGroup()
   {
      return m_serverGroup;
   }

   public void setServerGroup(ServerGroup serverGroup)
   {
      m_serverGroup = serverGroup;
   }
}
