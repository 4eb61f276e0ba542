/*
 * Runs a tool on one node and prints whether it worked. It then takes a one-node service through
 * create, start, stop, count-based start and stop, a TAF change, a cardinality change and removal,
 * and prints the node list or attribute that each step leaves on the service's resource. The
 * database's resource is registered with its server pool before the service is created. The
 * service's state is read through a separate CRSResource handle rather than through the service
 * object.
 */
import java.io.File;
import java.util.List;
import java.util.Map;

import oracle.cluster.database.RACOneNodeService;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceTAF;
import oracle.cluster.impl.crs.CRSResource;
import oracle.cluster.impl.database.DatabaseImpl;
import oracle.cluster.server.Node;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.mgmt.cluster.Version;

/**
 * Example: runs a tool on a node, copying it there first, then takes a one-node service of a
 * database through its life. Its arguments are in the README.
 */
public class ClusterExample
{
   public static void main(String[] args) throws Exception
   {
      // Exits with status 2 unless exactly seven arguments are given, so every args index used
      // below is in range.
      if (args.length != 7)
      {
         System.err.println("usage: ClusterExample <node> <srcLoc> <tool> <destLoc> " +
                            "<database> <service> <serverPool>");
         System.exit(2);
      }

      // NativeResult treats "0" as a good status with no OS string; the command's output is read
      // from this object after execute.
      CommandResult result = new CommandResult("0");
      // This is the path the tool has on the node: destLoc plus the tool's file name, so tool
      // /tmp/bin/check with destLoc /opt gives /opt/check on Unix.
      String cmd = args[3] + File.separator + new File(args[2]).getName();
      RemoteExecCommand remote = new RemoteExecCommand(cmd, new String[] {"hello"}, null, args[0],
                                                       new String[] {args[2]}, args[1], args[3],
                                                       result);
      boolean ok = remote.execute();
      System.out.println("run " + cmd + " on " + args[0] + ": " + ok + ", " +
                         (ok ? "output: " + result.getOSString().trim()
                             : "error: " + remote.getErrorString()));

      // The host's part: the database's own resource, with its server pool.
      DatabaseImpl database = new DatabaseImpl(args[4]);
      new CRSResource(database.getResourceName()).register(Map.of(DatabaseImpl.SERVER_POOL, args[6]));

      RACOneNodeService service =
         database.createRACOneNodeService(args[5], ServiceTAF.NONE, null, new Version("19.0"));
      CRSResource resource = new CRSResource(service.getName());
      System.out.println("create " + service.getUserAssignedName() + " of " + args[4] +
                         ": registered as " + service.getName());
      service.start();
      System.out.println("start: runs on " + resource.getRunningNodes());
      // Stops the service on the one node the resource reports, so the print that follows expects
      // an empty list.
      service.stop(false, List.of(new Node(resource.getRunningNodes().get(0))));
      System.out.println("stop: runs on " + resource.getRunningNodes());
      service.start(2);
      System.out.println("start on 2 nodes: runs on " + resource.getRunningNodes());
      service.stop(1, false);
      System.out.println("stop on 1 node: runs on " + resource.getRunningNodes());
      service.setTAF(ServiceTAF.BASIC);
      System.out.println("setTAF: " + resource.getAttribute("TAF_POLICY"));
      ServiceArgs svcArgs = new ServiceArgs();
      svcArgs.setServiceCardinality(ServiceCardinality.SINGLETON);
      database.modifyRACOneNodeService(args[5], svcArgs);
      System.out.println("modify: cardinality " + resource.getAttribute("CARDINALITY"));
      System.out.println("server pool: " + service.serverGroup().getUserAssignedName());
      service.remove(true);
      System.out.println("remove: registered " + resource.exists());
   }
}
