package oracle.cluster.impl.database;

import java.util.Arrays;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CardinalityException;
import oracle.cluster.database.Database;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.RACOneNodeService;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCdMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.Version;

/**
 * A service variant that narrows CardinalServiceImpl. It allows single-node start and stop, counts
 * of 1 or 2, no PRECONNECT or missing TAF policy, and no removal of the database's last AUTOMATIC
 * service.
 */
public class RACOneNodeServiceImpl extends CardinalServiceImpl implements
      RACOneNodeService 
{

   protected RACOneNodeServiceImpl(ResourceAttribute nameAttr)
         throws ServiceException 
   {
      super(nameAttr);
   }

   protected RACOneNodeServiceImpl(ResourceAttribute nameAttr, 
                                              String serviceName)
   throws ServiceException
   {
      super(nameAttr,serviceName);
   }

   /**
    * Creates the service without checking the listener.
    */
   void create(Database database,ServiceTAF tafPolicy,
               ServiceArgs svcArgs,Version dbVersion)
   throws AlreadyExistsException, ServiceException 
   {
    create(database, tafPolicy, svcArgs, dbVersion, false); 
   }

   /**
    * Validates TAF, cardinality and management policy, then delegates. hasListener is passed
    * through unchanged.
    */
   void create(Database database,ServiceTAF tafPolicy,ServiceArgs svcArgs,Version dbVersion, boolean hasListener) throws AlreadyExistsException, ServiceException
   {
      // A null TAF policy is rejected as well as PRECONNECT. setTAF applies the same rule.
      if ((tafPolicy == null) || (tafPolicy == ServiceTAF.PRECONNECT)) 
      {
         throw new ServiceException(
                                     PrCdMsgID.INVALID_TAF_POLICY_FOR_RACONE,
                                     tafPolicy, this.getUserAssignedName());
      }
  
      // A null svcArgs or a null cardinality passes this check. COUNTED passes only with a count
      // of exactly 1, and UNIFORM never passes.
      ServiceCardinality serviceCardinality = 
         (svcArgs != null) ? svcArgs.getServiceCardinality() : null;
      // Validate serviceCardinality value.
      if (ServiceCardinality.UNIFORM == serviceCardinality || 
            (ServiceCardinality.COUNTED == serviceCardinality && 
             serviceCardinality.getCount() != 1))
    
      {
         throw new ServiceException(PrCdMsgID.INVALID_CARD_FOR_RACONE,
                                     serviceCardinality,this.getUserAssignedName());
      }
      
      ManagementPolicy mgmtPolicy = 
         (svcArgs != null) ? svcArgs.getMgmtPolicy() : null;
      // A service with MANUAL policy needs at least one service with
      // AUTOMATIC policy in the database.
      if (ManagementPolicy.MANUAL == mgmtPolicy)
      {
         // The AUTOMATIC services are read before super.create runs, so the list reflects only
         // services that already exist.
         List<String> autoServices = ((DatabaseImpl )database)
         .getServices(ManagementPolicy.AUTOMATIC);
         if (autoServices.size() == 0)
         {
            throw new ServiceException(
                                        PrCdMsgID.INVALID_MGMT_POLICY_FOR_RACONE_SVC,
                                        mgmtPolicy, this.getUserAssignedName());
         }
      }

      // This runs only after every check above has passed, so a rejected request creates nothing.
      super.create(database, tafPolicy, svcArgs, dbVersion, hasListener);
   }

   /**
    * Starts the service.
    * 
    * @throws AlreadyRunningException
    *            if the service is already started.
    * @throws SoftwareModuleException
    *            if the service failed to start.
    */
   public void start() throws AlreadyRunningException, SoftwareModuleException
   {
      try {
         // Passing null for nodes and options leaves the choice of node to startHelper.
         // CompositeOperationException is wrapped because this signature does not declare it.
         startHelper(false, null, null);
      } catch (CompositeOperationException e) {
         throw new SoftwareModuleException(e);
      }
   }

   /**
    * Starts the service on a single Node.
    * 
    * @param nodeList exactly one node should be specified.
    * @throws AlreadyRunningException if the service is already started.
    * @throws CompositeOperationException if the service failed to start on
    *            the specified node.
    * @throws ServiceException if the node list is empty or has more than
    *            one node.
    */
   public void start(List<Node> nodeList)
   throws CompositeOperationException, AlreadyRunningException, ServiceException
   {
      // The null and empty check must come first so that the size test below cannot hit a null
      // list. Empty and too-many lists get different messages.
      if (nodeList == null || nodeList.size() == 0)
      {
         throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, "nodeList");
      }
      
      if (nodeList.size() > 1)
      {
         throw new ServiceException(PrCdMsgID.RACONE_SERVICE_START_NODES,
               getUserAssignedName(), database().getUserAssignedName());
      }
      
      startHelper(false, nodeList, null);
   }
   
   /**
    * Starts the service on a single Node with the given start options.
    * 
    * @param nodeList exactly one node should be specified.
    * @throws AlreadyRunningException if the service is already started.
    * @throws CompositeOperationException if the service failed to start on
    *            the specified node.
    * @throws ServiceException if the node list is empty or has more than
    *            one node, or if no start options are given.
    */
   public void start(Node[] nodeList, StartOptions[] startupOptions)
   throws AlreadyRunningException, CompositeOperationException, ServiceException
   {
      if (nodeList == null || nodeList.length == 0)
      {
         throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, "nodeList");
      }
      
      if (nodeList.length > 1)
      {
         throw new ServiceException(PrCdMsgID.RACONE_SERVICE_START_NODES,
               getUserAssignedName(), database().getUserAssignedName());
      }
      
      // This overload requires at least one start option. The option array is not checked against
      // the node count.
      if (startupOptions == null || startupOptions.length == 0)
      {
         throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE, "startupOptions");
      }
      
      // Arrays.asList gives a fixed-size view backed by nodeList.
      startHelper(false, Arrays.asList(nodeList), startupOptions);
   }
   
   
   /**
    * Stops the service on only one Node.
    * 
    * @param nodeList
    *           list holding exactly one {@link Node}.
    * @param disconnect
    *           passed on to the stop operation.
    * @throws AlreadyStoppedException
    *            if the service is not running on the given node.
    * @throws CompositeOperationException
    *            if the service fails to stop on the specified node.
    * @throws ServiceException if the node list does not hold exactly one node.
    */
   public void stop(boolean disconnect, List<Node> nodeList)
         throws AlreadyStoppedException, CompositeOperationException, ServiceException 
   {
      // One check covers null, empty and more than one node, all with the same message. The null
      // test short-circuits before size() is called.
      if ((nodeList == null) || (nodeList.size() !=1))
         throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE,
                                    "nodeList");

      super.stop(disconnect, nodeList);
   }

   /**
    * Stops the service on only one Node with the given stop options.
    * 
    * @param nodeList
    *           list holding exactly one {@link Node}.
    * @param disconnect
    *           passed on to the stop operation.
    * @throws AlreadyStoppedException
    *            if the service is not running on the given node.
    * @throws CompositeOperationException
    *            if the service fails to stop on the specified node.
    * @throws ServiceException if the node list does not hold exactly one node,
    *            or if no stop options are given.
    */
   public void stop(boolean disconnect, List<Node> nodeList,StopOptions[] stopOptions)
         throws AlreadyStoppedException, CompositeOperationException, ServiceException 
   {
      if ((nodeList == null) || (nodeList.size() != 1))
         throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE,
                                    "nodeList");
    
      // The node list is checked before the options, so a bad list is reported first.
      if (stopOptions == null || stopOptions.length == 0)
      {
         throw new ServiceException(PrCcMsgID.INVALID_PARAM_VALUE,
                                    "stopOptions");
      }
      
      super.stop(disconnect, nodeList, stopOptions);
   }
   
   /**
    * Starts the service on the specified number of instances.
    * 
    * @param count
    *           must be 1 or 2.
    * @throws CompositeOperationException
    *            if the service fails to start.
    * @throws CardinalityException
    *            if the count is neither 1 nor 2.
    */

   public void start(int count)
         throws CompositeOperationException, CardinalityException
   {
     // Only 1 and 2 are accepted. Zero, negative numbers and anything above 2 are rejected.
     if((count != 1) && (count != 2))
     {
       throw new CardinalityException(PrCcMsgID.INVALID_PARAM_VALUE, "count");
     }
     super.start(count);
   }

   /**
    * Stops the service on the specified number of Nodes.
    * 
    * @param count
    *           must be 1 or 2.
    * @param force
    *           passed on to the stop operation.
    * @throws CompositeOperationException
    *            if the service fails to stop.
    * @throws CardinalityException
    *            if the count is neither 1 nor 2.
    */
    public void stop(int count, boolean force)
    throws CompositeOperationException, CardinalityException
    {
      // Only 1 and 2 are accepted here as well.
      if ((count !=1) && (count !=2))
      {
        throw new CardinalityException(PrCcMsgID.INVALID_PARAM_VALUE, "count");
      }
      super.stop(count,force);
    }

    /**
     * Not supported for RAC One Node services.
     */
    public void remove(int count, boolean force) 
      throws AlreadyRunningException, CompositeOperationException, CardinalityException
    {
      // This always throws, whatever the arguments.
      throw new CardinalityException(PrCdMsgID.API_NOT_SUPPORTED_RACONE,
                                      "remove_count_force");
    }
  
  /**
   * Update TAF for RAC One Node services. A TAF policy must be given and
   * PRECONNECT is not allowed.
   */
  
  public void setTAF(ServiceTAF tafPolicy) throws ServiceException
   {
     if ((tafPolicy == null) || (tafPolicy == ServiceTAF.PRECONNECT))
       {
         throw new ServiceException(
                                     PrCdMsgID.INVALID_TAF_POLICY_FOR_RACONE,
                                     tafPolicy, this.getUserAssignedName());
       }
     super.setTAF(tafPolicy);
   }
 
  /**
   * Removes the service configuration. Unless <i>force</i> is true, the
   * service must be stopped and must not be the last service with AUTOMATIC
   * management policy.
   */
  public void remove(boolean force) throws AlreadyRunningException,
        ServiceException 
  {
    try 
      {
        // When force is true, both the running check and the last-AUTOMATIC check are skipped, and
        // force is still passed on to the resource removal.
        if (force == false)
        {
            Database database = database();
            // A running service is reported before the last-AUTOMATIC rule is checked.
            if (isRunning())
            { 
               throw new AlreadyRunningException(
                                       PrCdMsgID.REMOVE_RUNNING_RACONE_SVC,
                                      this.getUserAssignedName(), database.getUserAssignedName());
            }

            // Check to make sure this is not the last service with automatic management policy.
            ManagementPolicy mgmtPolicy = ManagementPolicy.AUTOMATIC;
            List<String> autoServices =  ((DatabaseImpl) database).getServices(mgmtPolicy);
            // Removal is blocked only when the AUTOMATIC list holds exactly one name and that name
            // matches this service ignoring case. With two or more AUTOMATIC services, or none,
            // the check passes.
            if (autoServices.size() == 1 && autoServices.get(0).equalsIgnoreCase(this.getName()))
            {
              throw new ServiceException(
                                          PrCdMsgID.LAST_AUTOMATIC_MGMT_POLICY_RACONE_SVC,
                                          getUserAssignedName(), database.getUserAssignedName(),mgmtPolicy.toString());
            }
        }
        m_crsResource.remove(force);
      }
    catch (CRSException crse)
    {
       throw new ServiceException(crse);
    }
    catch (SoftwareModuleException e) 
    {
       throw new ServiceException(e);
    }
  }

  public ServerGroup serverGroup() throws ServerGroupException
  {
    try 
    {
      // The server group is taken from the owning database, not from the service itself.
      return ((DatabaseImpl)database()).serverGroup();
    } 
    catch (ServerException se) 
    {
      throw new ServerGroupException(se);
    } 
    catch (ServiceException e)
    {
      throw new ServerGroupException(e);
    }
  }
  
  /**
   * Validates the arguments for a RAC One Node service and modifies it.
   * 
   * @throws ServiceException if the arguments are not valid for the service.
   */
  void modify(ServiceArgs serviceArgs) throws ServiceException 
  {
     // serviceArgs must not be null, since it is dereferenced before any check. Unlike create,
     // COUNTED is refused here at any count, and a null cardinality passes.
     ServiceCardinality service_cardinality = serviceArgs.getServiceCardinality();
     
     // Validate serviceCardinality value.
     if (ServiceCardinality.UNIFORM == service_cardinality 
           || ServiceCardinality.COUNTED == service_cardinality)
     {
        throw new ServiceException(PrCdMsgID.INVALID_CARD_FOR_RACONE,
                                   service_cardinality,
                                   this.getUserAssignedName());
     }
     
     // The service cannot be moved to a different server pool.
     ServerGroup sp = serviceArgs.getServerGroup();
     // Any non-null server group is refused, even one naming the current pool.
     if (sp != null)
     {
       throw new ServiceException(
                                   PrCdMsgID.CANNOT_MOD_SP_OF_RACONE_SVC,
                                   sp.getUserAssignedName(),
                                   this.getUserAssignedName());
     }
    
      // The service cannot be set to MANUAL policy if it is the only
      // service with AUTOMATIC policy in the database.
      ManagementPolicy mgmtPolicy   = serviceArgs.getMgmtPolicy();
      if (ManagementPolicy.MANUAL == mgmtPolicy)
      {
         List<String> autoServices = ((DatabaseImpl )database())
               .getServices(ManagementPolicy.AUTOMATIC);
         // Switching to MANUAL is refused only when this service is the single AUTOMATIC one. For
         // example, if the list is [this] it is refused, and if it is [this, other] it is allowed.
         // The comparison here is case-sensitive.
         if (autoServices.size() == 1 && autoServices.contains(this.getName()))
         {
            throw new ServiceException(
                                        PrCdMsgID.INVALID_MGMT_POLICY_FOR_RACONE_SVC,
                                        mgmtPolicy, this.getUserAssignedName());
         }
      }

      // Call super to do the rest
      super.modify(serviceArgs);
   }
}
