package oracle.cluster.impl.crs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.crs.CRSException;
import oracle.cluster.resources.PrCcMsgID;

/**
 * STAND-IN for the cluster's resource manager, which can't be had here. An in-memory registry,
 * shared by the whole process, of resources by name: their string attributes and the nodes each
 * runs on. The cluster's nodes are the comma-separated names in the system property crs.nodes.
 * Start and stop options are taken and not modelled: there are no real instances to apply them to.
 */
public class CRSResource
{
   private static final Map<String, Map<String, String>> s_attributes =
      new LinkedHashMap<String, Map<String, String>>();
   private static final Map<String, List<String>> s_runningOn = new HashMap<String, List<String>>();

   private final String m_name;

   public CRSResource(String name)
   {
      m_name = name;
   }

   public String getName()
   {
      return m_name;
   }

   public static List<String> getClusterNodes()
   {
      String nodes = System.getProperty("crs.nodes", "").trim();
      return nodes.isEmpty() ? new ArrayList<String>() : Arrays.asList(nodes.split("\\s*,\\s*"));
   }

   /**
    * Names of the registered resources whose attributes hold every entry of where.
    */
   public static List<String> list(Map<String, String> where)
   {
      List<String> names = new ArrayList<String>();
      for (Map.Entry<String, Map<String, String>> res : s_attributes.entrySet())
         if (res.getValue().entrySet().containsAll(where.entrySet()))
            names.add(res.getKey());
      return names;
   }

   public boolean exists()
   {
      return s_attributes.containsKey(m_name);
   }

   public void register(Map<String, String> attributes) throws CRSException
   {
      if (exists())
         throw new CRSException(PrCcMsgID.RESOURCE_EXISTS, m_name);
      s_attributes.put(m_name, new HashMap<String, String>(attributes));
      s_runningOn.put(m_name, new ArrayList<String>());
   }

   /**
    * Refused while the resource runs, unless force is given.
    */
   public void remove(boolean force) throws CRSException
   {
      attributes();
      if (!force && !s_runningOn.get(m_name).isEmpty())
         throw new CRSException(PrCcMsgID.RESOURCE_RUNNING, m_name, s_runningOn.get(m_name));
      s_attributes.remove(m_name);
      s_runningOn.remove(m_name);
   }

   /**
    * The attribute's value, or null when the resource has no such attribute.
    */
   public String getAttribute(String name) throws CRSException
   {
      return attributes().get(name);
   }

   public void setAttribute(String name, String value) throws CRSException
   {
      attributes().put(name, value);
   }

   /**
    * Starts the resource on node; with a null node, on the first cluster node it does not run on.
    */
   public void start(String node, Object[] options) throws CRSException
   {
      attributes();
      List<String> running = s_runningOn.get(m_name);
      if (node == null)
      {
         List<String> free = new ArrayList<String>(getClusterNodes());
         free.removeAll(running);
         if (free.isEmpty())
            throw new CRSException(PrCcMsgID.NO_NODE_AVAILABLE, m_name);
         node = free.get(0);
      }
      checkNode(node);
      if (!running.contains(node))
         running.add(node);
   }

   public void stop(String node, boolean force, Object[] options) throws CRSException
   {
      attributes();
      checkNode(node);
      s_runningOn.get(m_name).remove(node);
   }

   /**
    * The nodes the resource runs on, in the order it was started on them; empty when unknown.
    */
   public List<String> getRunningNodes()
   {
      List<String> running = s_runningOn.get(m_name);
      return (running == null) ? new ArrayList<String>() : new ArrayList<String>(running);
   }

   private Map<String, String> attributes() throws CRSException
   {
      Map<String, String> attributes = s_attributes.get(m_name);
      if (attributes == null)
         throw new CRSException(PrCcMsgID.RESOURCE_NOT_FOUND, m_name);
      return attributes;
   }

   private static void checkNode(String node) throws CRSException
   {
      if (!getClusterNodes().contains(node))
         throw new CRSException(PrCcMsgID.NODE_NOT_IN_CLUSTER, node);
   }
}
