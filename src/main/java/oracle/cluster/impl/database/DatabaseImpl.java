package oracle.cluster.impl.database;

import java.util.List;
import java.util.Map;

import oracle.cluster.crs.CRSException;
import oracle.cluster.database.Database;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.RACOneNodeService;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.impl.crs.CRSResource;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.util.AlreadyExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * A database of the cluster, and where its one-node services are created, found and modified. The
 * database's own resource is "<db>.db"; its services are "<db>.<service>.svc".
 */
public class DatabaseImpl implements Database
{
   // attribute of the database's resource that names its server pool
   public static final String SERVER_POOL = "SERVER_POOL";

   private final String m_dbName;

   public DatabaseImpl(String dbName)
   {
      m_dbName = dbName;
   }

   public String getUserAssignedName()
   {
      return m_dbName;
   }

   public String getResourceName()
   {
      return m_dbName + ".db";
   }

   /**
    * Resource names of this database's services with the given management policy.
    */
   public List<String> getServices(ManagementPolicy mgmtPolicy)
   {
      return CRSResource.list(Map.of(CardinalServiceImpl.DATABASE, m_dbName,
                                     CardinalServiceImpl.MANAGEMENT_POLICY, mgmtPolicy.toString()));
   }

   public ServerGroup serverGroup() throws ServerException
   {
      String pool;
      try
      {
         pool = new CRSResource(getResourceName()).getAttribute(SERVER_POOL);
      }
      catch (CRSException e)
      {
         throw new ServerException(e);
      }
      if (pool == null)
         throw new ServerException(PrCdMsgID.DB_NO_SERVER_POOL, m_dbName);
      return new ServerGroup(pool);
   }

   public RACOneNodeService createRACOneNodeService(String serviceName, ServiceTAF tafPolicy,
                                                    ServiceArgs svcArgs, Version dbVersion)
      throws AlreadyExistsException, ServiceException
   {
      RACOneNodeServiceImpl service =
         new RACOneNodeServiceImpl(serviceNameAttr(serviceName), serviceName);
      service.create(this, tafPolicy, svcArgs, dbVersion);
      return service;
   }

   /**
    * An existing one-node service of this database; ServiceException when it is not registered.
    */
   public RACOneNodeService getRACOneNodeService(String serviceName) throws ServiceException
   {
      return new RACOneNodeServiceImpl(serviceNameAttr(serviceName));
   }

   public void modifyRACOneNodeService(String serviceName, ServiceArgs svcArgs)
      throws ServiceException
   {
      new RACOneNodeServiceImpl(serviceNameAttr(serviceName)).modify(svcArgs);
   }

   private ResourceAttribute serviceNameAttr(String serviceName)
   {
      return new ResourceAttribute("NAME", m_dbName + "." + serviceName + ".svc");
   }
}
