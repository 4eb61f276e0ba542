/*
 * Exercises one-node services of database db1 through DatabaseImpl. setUp creates a stopped
 * service s1 before each test, and tearDown removes whatever resources list returns, so every test
 * starts from s1 alone. The tests expect these one-node rules: one node per start or stop call, no
 * UNIFORM or COUNTED cardinality, no PRECONNECT or null TAF, and no change of server pool. They
 * also expect that an unforced remove, a modify or a create never leaves a database without an
 * AUTOMATIC service.
 */
package oracle.cluster.impl.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import oracle.cluster.crs.CardinalityException;
import oracle.cluster.database.ManagementPolicy;
import oracle.cluster.database.RACOneNodeService;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.CRSResource;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;

public class RACOneNodeServiceImplTest
{
   private final DatabaseImpl db = new DatabaseImpl("db1");
   private final Node n1 = new Node("n1");
   private final Node n2 = new Node("n2");
   private RACOneNodeService svc;
   private CRSResource res;

   @Before
   public void setUp() throws Exception
   {
      // The assertions below expect exactly these two nodes, in this order, as the cluster.
      System.setProperty("crs.nodes", "n1,n2");
      svc = db.createRACOneNodeService("s1", ServiceTAF.BASIC, null, null);
      res = new CRSResource(svc.getName());
   }

   @After
   public void tearDown() throws Exception
   {
      // COUNTED is a single enum constant, so without this reset a count set in one test would
      // leak into the next.
      ServiceCardinality.COUNTED.setCount(1);
      // An empty filter is expected to list every resource, so this also removes the db1 resource
      // and the s2 service that some tests register.
      for (String name : CRSResource.list(Map.of()))
         new CRSResource(name).remove(true);
   }

   private static ServiceArgs args(ServiceCardinality card, ManagementPolicy policy, ServerGroup sg)
   {
      ServiceArgs args = new ServiceArgs();
      args.setServiceCardinality(card);
      args.setMgmtPolicy(policy);
      args.setServerGroup(sg);
      return args;
   }

   private void refusedCreate(ServiceTAF taf, ServiceArgs args)
   {
      assertThrows(ServiceException.class, () -> db.createRACOneNodeService("s2", taf, args, null));
   }

   @Test
   public void createChecksItsArgumentsAndIsFoundByName() throws Exception
   {
      // Each of these is expected to fail with ServiceException: a null TAF, PRECONNECT, UNIFORM
      // cardinality, and COUNTED with a count of 2.
      refusedCreate(null, null);
      refusedCreate(ServiceTAF.PRECONNECT, null);
      refusedCreate(ServiceTAF.BASIC, args(ServiceCardinality.UNIFORM, null, null));
      ServiceCardinality.COUNTED.setCount(2);
      refusedCreate(ServiceTAF.BASIC, args(ServiceCardinality.COUNTED, null, null));
      // s1 exists from setUp, so creating it again is expected to fail with AlreadyExistsException
      // rather than ServiceException.
      assertThrows(AlreadyExistsException.class,
                   () -> db.createRACOneNodeService("s1", ServiceTAF.BASIC, null, null));
      assertEquals("s1", db.getRACOneNodeService("s1").getUserAssignedName());
      assertThrows(ServiceException.class, () -> db.getRACOneNodeService("none"));

      DatabaseImpl empty = new DatabaseImpl("db2");
      // db2 has no services, so a MANUAL service as its first one is refused. db1, which already
      // has AUTOMATIC s1, accepts the same settings for s2.
      assertThrows(ServiceException.class, () -> empty.createRACOneNodeService(
                      "m", ServiceTAF.NONE, args(null, ManagementPolicy.MANUAL, null), null));
      db.createRACOneNodeService("s2", ServiceTAF.NONE, args(null, ManagementPolicy.MANUAL, null), null);
      // Only s1 is listed, because s2 is MANUAL.
      assertEquals(List.of(svc.getName()), db.getServices(ManagementPolicy.AUTOMATIC));
   }

   @Test
   public void startsOnOneNode() throws Exception
   {
      svc.start();
      assertEquals(List.of("n1"), res.getRunningNodes());
      assertThrows(AlreadyRunningException.class, () -> svc.start());
      assertThrows(AlreadyRunningException.class, () -> svc.start(List.of(n1)));
      // Starting n2 while n1 runs is accepted through a node array with one option, leaving the
      // service on both nodes.
      svc.start(new Node[] {n2}, new StartOptions[] {StartOptions.OPEN});
      assertEquals(List.of("n1", "n2"), res.getRunningNodes());

      // The node list must hold exactly one node; null, empty and two-node lists are refused with
      // ServiceException.
      assertThrows(ServiceException.class, () -> svc.start((List<Node>) null));
      assertThrows(ServiceException.class, () -> svc.start(List.of()));
      assertThrows(ServiceException.class, () -> svc.start(List.of(n1, n2)));
      // An empty options array is refused as ServiceException even though n2 already runs, so
      // argument checks are expected before the running check.
      assertThrows(ServiceException.class, () -> svc.start(new Node[] {n2}, new StartOptions[0]));
   }

   @Test
   public void stopsOnOneNode() throws Exception
   {
      svc.start(List.of(n2));
      assertThrows(ServiceException.class, () -> svc.stop(false, List.of(n1, n2)));
      // A null options array is refused here, though the stop without options further down
      // succeeds.
      assertThrows(ServiceException.class, () -> svc.stop(false, List.of(n2), null));
      // n1 is not running, which is expected to give AlreadyStoppedException rather than
      // ServiceException.
      assertThrows(AlreadyStoppedException.class, () -> svc.stop(false, List.of(n1)));
      svc.stop(true, List.of(n2), new StopOptions[] {StopOptions.IMMEDIATE});
      assertFalse(svc.isRunning());
      svc.start(List.of(n1));
      svc.stop(false, List.of(n1));
      assertFalse(svc.isRunning());
   }

   @Test
   public void startsAndStopsByCount() throws Exception
   {
      // With two free nodes, count 2 starts both, in cluster order.
      svc.start(2);
      assertEquals(List.of("n1", "n2"), res.getRunningNodes());
      assertThrows(CardinalityException.class, () -> svc.start(1));
      // Stops n1, the first running node, and leaves n2.
      svc.stop(1, false);
      assertEquals(List.of("n2"), res.getRunningNodes());
      assertThrows(CardinalityException.class, () -> svc.stop(2, false));
      // The forced stop leaves nothing running, so start(1) picks n1 again.
      svc.stop(1, true);
      svc.start(1);
      assertEquals(List.of("n1"), res.getRunningNodes());
      // Zero is refused as well as a count above the two nodes, for both start and stop.
      for (int count : new int[] {0, 3})
      {
         assertThrows(CardinalityException.class, () -> svc.start(count));
         assertThrows(CardinalityException.class, () -> svc.stop(count, false));
      }
   }

   @Test
   public void removeByCountIsNotSupported()
   {
      // Remove by count is refused even when forced and while nothing runs.
      assertThrows(CardinalityException.class, () -> svc.remove(1, true));
   }

   @Test
   public void setsTAF() throws Exception
   {
      svc.setTAF(ServiceTAF.NONE);
      assertEquals("NONE", res.getAttribute("TAF_POLICY"));
      assertThrows(ServiceException.class, () -> svc.setTAF(null));
      assertThrows(ServiceException.class, () -> svc.setTAF(ServiceTAF.PRECONNECT));
      assertEquals("NONE", res.getAttribute("TAF_POLICY"));
   }

   @Test
   public void removeKeepsARunningOrLastAutomaticService() throws Exception
   {
      svc.start();
      // An unforced remove keeps a running service.
      assertThrows(AlreadyRunningException.class, () -> svc.remove(false));
      svc.stop(1, false);
      // s1 is stopped but is still db1's only AUTOMATIC service, so the unforced remove is
      // refused.
      assertThrows(ServiceException.class, () -> svc.remove(false));

      RACOneNodeService other = db.createRACOneNodeService("s2", ServiceTAF.NONE, null, null);
      svc.remove(false);
      assertFalse(res.exists());
      other.start();
      // A forced remove takes a service that is running and is the last one.
      other.remove(true);
      assertEquals(List.of(), CRSResource.list(Map.of()));
   }

   @Test
   public void serverGroupIsTheDatabasePool() throws Exception
   {
      CRSResource dbRes = new CRSResource(db.getResourceName());
      dbRes.register(Map.of());
      // The database resource has no SERVER_POOL yet, so the lookup fails with
      // ServerGroupException.
      assertThrows(ServerGroupException.class, () -> svc.serverGroup());
      dbRes.setAttribute(DatabaseImpl.SERVER_POOL, "pool1");
      assertEquals("pool1", svc.serverGroup().getUserAssignedName());
   }

   @Test
   public void modifyChecksCardinalityPoolAndLastAutomatic() throws Exception
   {
      // modify refuses UNIFORM, COUNTED even with its default count of 1, and any server group.
      assertThrows(ServiceException.class, () -> db.modifyRACOneNodeService(
                      "s1", args(ServiceCardinality.UNIFORM, null, null)));
      assertThrows(ServiceException.class, () -> db.modifyRACOneNodeService(
                      "s1", args(ServiceCardinality.COUNTED, null, null)));
      assertThrows(ServiceException.class, () -> db.modifyRACOneNodeService(
                      "s1", args(null, null, new ServerGroup("pool1"))));
      ServiceArgs manual = args(ServiceCardinality.SINGLETON, ManagementPolicy.MANUAL, null);
      // MANUAL would leave db1 without an AUTOMATIC service, so it is refused until s2 is created.
      assertThrows(ServiceException.class, () -> db.modifyRACOneNodeService("s1", manual));

      db.createRACOneNodeService("s2", ServiceTAF.NONE, null, null);
      db.modifyRACOneNodeService("s1", manual);
      assertEquals("MANUAL", res.getAttribute("MANAGEMENT_POLICY"));
   }
}
