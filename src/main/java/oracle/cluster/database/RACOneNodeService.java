/*
 * Declares what callers can do with a one-node service: read its resource and user-assigned names
 * and whether it runs, start and stop it on chosen nodes, on a count of nodes or with no node
 * given, change its failover policy, remove it, and reach its server pool. Node-based calls
 * declare AlreadyRunningException or AlreadyStoppedException for a node already in the wanted
 * state. Count-based calls declare CardinalityException, and multi-node work declares
 * CompositeOperationException.
 */
package oracle.cluster.database;

import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CardinalityException;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;

/**
 * A database service that runs on one node at a time.
 */
public interface RACOneNodeService
{
   String getName();

   String getUserAssignedName();

   boolean isRunning();

   void start() throws AlreadyRunningException, SoftwareModuleException;

   void start(List<Node> nodeList)
      throws CompositeOperationException, AlreadyRunningException, ServiceException;

   void start(Node[] nodeList, StartOptions[] startupOptions)
      throws AlreadyRunningException, CompositeOperationException, ServiceException;

   void stop(boolean disconnect, List<Node> nodeList)
      throws AlreadyStoppedException, CompositeOperationException, ServiceException;

   void stop(boolean disconnect, List<Node> nodeList, StopOptions[] stopOptions)
      throws AlreadyStoppedException, CompositeOperationException, ServiceException;

   void start(int count) throws CompositeOperationException, CardinalityException;

   void stop(int count, boolean force) throws CompositeOperationException, CardinalityException;

   void remove(int count, boolean force)
      throws AlreadyRunningException, CompositeOperationException, CardinalityException;

   void setTAF(ServiceTAF tafPolicy) throws ServiceException;

   void remove(boolean force) throws AlreadyRunningException, ServiceException;

   ServerGroup serverGroup() throws ServerGroupException;
}
