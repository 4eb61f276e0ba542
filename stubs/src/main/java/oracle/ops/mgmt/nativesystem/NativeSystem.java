package oracle.ops.mgmt.nativesystem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ops.mgmt.cluster.RemoteDirException;
import oracle.ops.mgmt.command.CommandResult;

/**
 * STAND-IN for the native node layer, which can't be had here. Every node, "localnode" included,
 * is this machine: commands run here with ProcessBuilder and file operations act on local paths.
 * The remote exec service of each node is kept in memory. Settings (system properties):
 * nativesystem.remexec.needed (default false) says whether nodes need that service, and
 * nativesystem.remexec.version (default 1) is the client's version; a service started under
 * another version refuses commands with code 128.
 */
public class NativeSystem
{
  private static final String LOCAL = "localnode";
  private static final int SERVICE_NOT_RUNNING_CODE = 111;
  private static final int VERSION_MISMATCH_CODE = 128;

  // node -> version under which its remote exec service was started
  private static final Map<String, String> s_services = new HashMap<String, String>();

  public void runRemoteExecCmd(String cmd, String[] args, String[] env,
                               CommandResult result, boolean chkException)
  {
    run(cmd, args, env, null, LOCAL, result, chkException);
  }

  public void runRemoteExecCmd(String cmd, String[] args, String[] env, String node,
                               CommandResult result, boolean chkException)
  {
    run(cmd, args, env, null, node, result, chkException);
  }

  public void runRemoteExecCmd(String cmd, String[] args, String[] env, String[] stdin,
                               CommandResult result, boolean chkException)
  {
    run(cmd, args, env, stdin, LOCAL, result, chkException);
  }

  public void runRemoteExecCmd(String cmd, String[] args, String[] env, String[] stdin,
                               String node, CommandResult result, boolean chkException)
  {
    run(cmd, args, env, stdin, node, result, chkException);
  }

  private void run(String cmd, String[] args, String[] env, String[] stdin, String node,
                   CommandResult result, boolean chkException)
  {
    String started;
    synchronized (s_services)
    {
      started = s_services.get(node);
    }
    if (isRemoteExecServerNeeded() && started == null)
      fail(result, SERVICE_NOT_RUNNING_CODE, "remote exec service is not running on " + node);
    else if (isRemoteExecServerNeeded() && !started.equals(version()))
      fail(result, VERSION_MISMATCH_CODE, "remote exec service version " + started +
           " does not match client version " + version());
    else
    {
      List<String> command = new ArrayList<String>();
      command.add(cmd);
      if (args != null)
        command.addAll(Arrays.asList(args));
      ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
      for (int i = 0; env != null && i < env.length; i++)
      {
        int eq = env[i].indexOf('=');
        pb.environment().put(env[i].substring(0, eq), env[i].substring(eq + 1));
      }
      try
      {
        Process p = pb.start();
        try (OutputStream in = p.getOutputStream())
        {
          if (stdin != null)
            in.write((String.join("\n", stdin) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exit = p.waitFor();
        result.setStatus(true);
        result.setOSString(out);
        result.setBooleanResult(exit == 0);
        if (chkException && exit != 0)
          result.setException(new NativeException(cmd + " exited with " + exit + ": " + out));
        return;
      }
      catch (IOException | InterruptedException e)
      {
        fail(result, 1, e.getMessage());
      }
    }
    if (chkException)
      result.setException(new NativeException(result.getOSString()));
  }

  private static void fail(CommandResult result, int code, String text)
  {
    result.setStatus(false);
    result.setBooleanResult(false);
    result.m_osErrCode = code;
    result.setOSString(text);
  }

  private static String version()
  {
    return System.getProperty("nativesystem.remexec.version", "1");
  }

  public boolean isRemoteExecServerNeeded()
  {
    return Boolean.getBoolean("nativesystem.remexec.needed");
  }

  public void startRemoteExecServer(String srcLoc, String destLoc) throws NativeException
  {
    startRemoteExecServer(LOCAL, srcLoc, destLoc);
  }

  public void startRemoteExecServer(String node, String srcLoc, String destLoc)
    throws NativeException
  {
    if (srcLoc == null || !new File(srcLoc).isDirectory())
      throw new NativeException("cannot start the remote exec service on " + node + ": " +
                                srcLoc + " is not a directory");
    synchronized (s_services)
    {
      s_services.putIfAbsent(node, version());
    }
  }

  public void stopService(String service, String node)
  {
    synchronized (s_services)
    {
      s_services.remove(node);
    }
  }

  public void deleteService(boolean force, String service, String node)
  {
    stopService(service, node);
  }

  /**
   * mode 4 asks whether the path is a writable directory. A path that is a plain file can't be
   * used as a directory and is refused.
   */
  public boolean pathExists(String node, String path, int mode) throws RemoteDirException
  {
    File f = new File(path);
    if (f.exists() && !f.isDirectory())
      throw new RemoteDirException(node + ":" + path + " is not a directory");
    return f.isDirectory() && (mode != 4 || f.canWrite());
  }

  public String createDir(String node, String path)
  {
    return new File(path).mkdir() ? "0" : "1:cannot create " + node + ":" + path;
  }

  public String createDirWithModeRecurse(String node, String path)
  {
    File f = new File(path);
    return (f.mkdirs() || f.isDirectory()) ? "0" : "1:cannot create " + node + ":" + path;
  }

  public String removeDirRecurse(String node, String path)
  {
    return delete(new File(path)) ? "0" : "1:cannot remove " + node + ":" + path;
  }

  private static boolean delete(File f)
  {
    File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
    for (int i = 0; children != null && i < children.length; i++)
      delete(children[i]);
    return f.delete() || !f.exists();
  }

  public String copyFile(String srcNode, String src, String destNode, String dest)
  {
    try
    {
      Files.copy(new File(src).toPath(), new File(dest).toPath(),
                 StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      return "0";
    }
    catch (IOException e)
    {
      return "1:" + e;
    }
  }
}
