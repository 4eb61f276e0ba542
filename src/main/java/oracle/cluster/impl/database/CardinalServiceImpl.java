/*
 * Keeps a service's state only as attributes of one cluster resource, named by the attribute given
 * at construction. create() writes the database, name, TAF, cardinality and policy attributes, and
 * setTAF and modify() rewrite single attributes. Every start or stop funnels into runOnNodes after
 * checking the resource's running nodes. Node-list calls validate every node before touching any,
 * while runOnNodes tries each node and throws once at the end with all failure messages. Resource
 * manager errors surface as a ServiceException wrapping the CRSException, except inside
 * runOnNodes, where they are gathered into a CompositeOperationException.
 */
package oracle.cluster.impl.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CardinalityException;
import oracle.cluster.database.Database;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.CRSResource;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.Version;

/**
 * A database service registered as a cluster resource and run on a number of nodes. The resource
 * manager does the starting and stopping; the rules of where and on how many nodes live here.
 */
public class CardinalServiceImpl
{
   // attributes of a service's resource
   static final String DATABASE          = "DATABASE";
   /**
    * Holds the user-assigned name, which the first constructor reads back into m_userAssignedName.
    */
   static final String SERVICE_NAME      = "SERVICE_NAME";
   static final String TAF_POLICY        = "TAF_POLICY";
   /**
    * Written as the enum constant's name, so COUNTED's count is not stored.
    */
   static final String CARDINALITY       = "CARDINALITY";
   static final String MANAGEMENT_POLICY = "MANAGEMENT_POLICY";

   /**
    * Handle to the service's resource; the object keeps no running state of its own, so every
    * check re-reads the resource.
    */
   protected CRSResource m_crsResource;
   protected String m_userAssignedName;

   /**
    * An existing service: its name is read from its resource.
    */
   protected CardinalServiceImpl(ResourceAttribute nameAttr) throws ServiceException
   {
      m_crsResource = new CRSResource(nameAttr.getValue());
      try
      {
         // When the resource manager can't return the attribute, this fails with a
         // ServiceException wrapping the CRSException.
         m_userAssignedName = m_crsResource.getAttribute(SERVICE_NAME);
      }
      catch (CRSException e)
      {
         throw new ServiceException(e);
      }
   }

   /**
    * A service that create() will register.
    */
   protected CardinalServiceImpl(ResourceAttribute nameAttr, String serviceName)
   {
      // No resource manager call is made here, so the resource exists only after create()
      // registers it.
      m_crsResource = new CRSResource(nameAttr.getValue());
      m_userAssignedName = serviceName;
   }

   public String getName()
   {
      return m_crsResource.getName();
   }

   public String getUserAssignedName()
   {
      return m_userAssignedName;
   }

   public Database database() throws ServiceException
   {
      try
      {
         return new DatabaseImpl(m_crsResource.getAttribute(DATABASE));
      }
      catch (CRSException e)
      {
         throw new ServiceException(e);
      }
   }

   public boolean isRunning()
   {
      return !m_crsResource.getRunningNodes().isEmpty();
   }

   /**
    * Registers the service. Without svcArgs or their values it is a SINGLETON AUTOMATIC service.
    */
   void create(Database database, ServiceTAF tafPolicy, ServiceArgs svcArgs, Version dbVersion,
               boolean hasListener) throws AlreadyExistsException, ServiceException
   {
      // Refuses a second registration under the same resource name, and names the service and its
      // database in the message.
      if (m_crsResource.exists())
      {
         throw new AlreadyExistsException(PrCdMsgID.SERVICE_EXISTS, m_userAssignedName,
                                          database.getUserAssignedName());
      }
      ServiceCardinality cardinality = (svcArgs != null) ? svcArgs.getServiceCardinality() : null;
      ManagementPolicy mgmtPolicy = (svcArgs != null) ? svcArgs.getMgmtPolicy() : null;
      Map<String, String> attributes = new HashMap<String, String>();
      attributes.put(DATABASE, database.getUserAssignedName());
      attributes.put(SERVICE_NAME, m_userAssignedName);
      attributes.put(TAF_POLICY, String.valueOf(tafPolicy));
      // Defaults apply field by field: svcArgs with only a policy still gets SINGLETON, and null
      // svcArgs gets SINGLETON and AUTOMATIC.
      attributes.put(CARDINALITY,
                     String.valueOf((cardinality != null) ? cardinality : ServiceCardinality.SINGLETON));
      attributes.put(MANAGEMENT_POLICY,
                     String.valueOf((mgmtPolicy != null) ? mgmtPolicy : ManagementPolicy.AUTOMATIC));
      try
      {
         m_crsResource.register(attributes);
      }
      catch (CRSException e)
      {
         throw new ServiceException(e);
      }
   }

   /**
    * Starts the service on each node of nodeList, or on one node that the resource manager
    * chooses when nodeList is null. force is not used here; every caller passes false.
    */
   protected void startHelper(boolean force, List<Node> nodeList, StartOptions[] startOptions)
      throws AlreadyRunningException, CompositeOperationException
   {
      // The running list is read once, so a node listed twice in nodeList passes the check both
      // times and is started twice.
      List<String> running = m_crsResource.getRunningNodes();
      List<String> nodes = new ArrayList<String>();
      // With no node list the service must run nowhere; if it runs on any node, the start is
      // refused and the first running node is named.
      if (nodeList == null)
      {
         if (!running.isEmpty())
         {
            throw new AlreadyRunningException(PrCdMsgID.SERVICE_RUNNING, m_userAssignedName,
                                              running.get(0));
         }
         // One null entry makes runOnNodes call start once, with a null node.
         nodes.add(null);
      }
      else
      {
         // All nodes are checked before runOnNodes is called, so one running node refuses the
         // whole list and nothing is started.
         for (Node node : nodeList)
         {
            if (running.contains(node.getName()))
            {
               throw new AlreadyRunningException(PrCdMsgID.SERVICE_RUNNING, m_userAssignedName,
                                                 node.getName());
            }
            nodes.add(node.getName());
         }
      }
      runOnNodes(true, nodes, false, startOptions);
   }

   /**
    * Starts the service on count more nodes, taken from those it does not run on yet.
    */
   public void start(int count) throws CompositeOperationException, CardinalityException
   {
      // Free nodes are the cluster's nodes minus the running ones, in cluster order. With nodes n1
      // and n2 and n2 running, free is [n1], so start(1) starts n1 and start(2) throws
      // NOT_ENOUGH_NODES with 2 and 1.
      List<String> free = new ArrayList<String>(CRSResource.getClusterNodes());
      free.removeAll(m_crsResource.getRunningNodes());
      if (free.size() < count)
      {
         throw new CardinalityException(PrCdMsgID.NOT_ENOUGH_NODES, "start", m_userAssignedName,
                                        count, free.size());
      }
      // A count of 0 starts nothing; a negative count passes the check above and makes subList
      // throw IndexOutOfBoundsException.
      runOnNodes(true, free.subList(0, count), false, null);
   }

   /**
    * Stops the service on count of the nodes it runs on.
    */
   public void stop(int count, boolean force) throws CompositeOperationException, CardinalityException
   {
      List<String> running = m_crsResource.getRunningNodes();
      if (running.size() < count)
      {
         throw new CardinalityException(PrCdMsgID.NOT_ENOUGH_NODES, "stop", m_userAssignedName,
                                        count, running.size());
      }
      // Stops the first count nodes in the order the resource reports them: with [n1, n2] running,
      // count 1 stops n1 and leaves n2.
      runOnNodes(false, running.subList(0, count), force, null);
   }

   public void stop(boolean disconnect, List<Node> nodeList)
      throws AlreadyStoppedException, CompositeOperationException, ServiceException
   {
      // disconnect is passed on as the force flag of each stop.
      stopOnNodes(disconnect, nodeList, null);
   }

   public void stop(boolean disconnect, List<Node> nodeList, StopOptions[] stopOptions)
      throws AlreadyStoppedException, CompositeOperationException, ServiceException
   {
      stopOnNodes(disconnect, nodeList, stopOptions);
   }

   private void stopOnNodes(boolean disconnect, List<Node> nodeList, StopOptions[] stopOptions)
      throws AlreadyStoppedException, CompositeOperationException
   {
      List<String> running = m_crsResource.getRunningNodes();
      List<String> nodes = new ArrayList<String>();
      // Every node must be running before any is stopped, so one stopped node refuses the whole
      // list; a null nodeList throws NullPointerException here.
      for (Node node : nodeList)
      {
         if (!running.contains(node.getName()))
         {
            throw new AlreadyStoppedException(PrCdMsgID.SERVICE_NOT_RUNNING, m_userAssignedName,
                                              node.getName());
         }
         nodes.add(node.getName());
      }
      runOnNodes(false, nodes, disconnect, stopOptions);
   }

   public void setTAF(ServiceTAF tafPolicy) throws ServiceException
   {
      // Writes the policy without checking it; a null policy is stored as the text null.
      setAttribute(TAF_POLICY, String.valueOf(tafPolicy));
   }

   /**
    * Writes the cardinality and management policy that serviceArgs gives.
    */
   void modify(ServiceArgs serviceArgs) throws ServiceException
   {
      // Only fields that are set are written, each as a separate attribute write, so if the policy
      // write fails the new cardinality stays; the server group is not read.
      if (serviceArgs.getServiceCardinality() != null)
         setAttribute(CARDINALITY, serviceArgs.getServiceCardinality().toString());
      if (serviceArgs.getMgmtPolicy() != null)
         setAttribute(MANAGEMENT_POLICY, serviceArgs.getMgmtPolicy().toString());
   }

   private void setAttribute(String name, String value) throws ServiceException
   {
      try
      {
         // A CRSException becomes a ServiceException that carries it as cause and reuses its
         // message.
         m_crsResource.setAttribute(name, value);
      }
      catch (CRSException e)
      {
         throw new ServiceException(e);
      }
   }

   /**
    * Starts or stops the resource on each node, going on past failures and reporting them all.
    */
   private void runOnNodes(boolean start, List<String> nodes, boolean force, Object[] options)
      throws CompositeOperationException
   {
      // A failure does not stop the loop, and nodes already started or stopped stay that way.
      // Failure texts are joined with "; ", so errors A and B give "A; B" in the message.
      List<String> failures = new ArrayList<String>();
      for (String node : nodes)
      {
         try
         {
            // options go to the resource manager as given; the count-based calls pass null.
            if (start)
               m_crsResource.start(node, options);
            else
               m_crsResource.stop(node, force, options);
         }
         catch (CRSException e)
         {
            failures.add(e.getMessage());
         }
      }
      if (!failures.isEmpty())
      {
         throw new CompositeOperationException(PrCdMsgID.SERVICE_OPERATION_FAILED,
                                               start ? "start" : "stop", m_userAssignedName,
                                               String.join("; ", failures));
      }
   }
}
