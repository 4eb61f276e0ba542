package oracle.ops.mgmt.command.util;

import java.io.File;
import java.util.HashMap;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.RemoteDirException;
import oracle.ops.mgmt.command.Command;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.nativesystem.NativeException;
import oracle.ops.mgmt.nativesystem.NativeResult;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;

/**
 * Runs one command either on m_node or on the local node, and on failure sets up the remote exec
 * service there, copies m_cmdFiles over and runs the command again. Outcome details are kept in
 * commandResult.
 */
public class RemoteExecCommand extends Command
{
  protected static MessageBundle s_msgBundle = 
    MessageBundle.getMessageBundle("Prkc");

  protected String   m_cmd; // the command to be run.
  protected String[] m_args; // the args that the command takes.
  protected String[] m_env; // populates the environment vars.
  protected String[] m_stdin = null; // if the command expects something from stdin.

  protected String m_node; // the name or ip address of the node on which the cmd is run.
  protected String[] m_cmdFiles; // the names of all of the cmdfiles that we need to copy over
  protected String   m_srcLoc;   // path where cmdfiles are located
  protected String   m_destLoc;  // where on the node the files should be copied to
  protected String   m_subDir;   // subdirectory under dest loc

  protected String m_group; // group name, set together with the subdirectory

  /**
   * Last path element of each m_cmdFiles entry, computed once in the constructor. Files land flat
   * under the destination, so "lib/x.so" is copied as "x.so".
   */
  private String[] m_leafFileNames = null;

  // whether the remote exec server needs to be set up
  private boolean m_serverNeeded;

  private ClusterCmd m_clusterCmd;

  private boolean m_valid; // indicates whether command line args are within valid limits

  // tells us to run on the local node instead of m_node
  private boolean m_localExecution;

  private boolean m_chkException;

  /**
   * Limits checked by validateCmdArgs: at most 32 entries in args, env, stdin and cmdFiles, and at
   * most 256 characters in the command and in each entry.
   */
  private final int MAX_ARRAYSIZE = 32;
  private final int MAX_BUFSIZE   = 256;

  // This hashtable is being used to hold the mutexes that is used to provide thread-safe
  // remote operations on individual cluster nodes
  private static final HashMap s_remExecLockTable = new HashMap();  

  // OS error code reported when the client and the remote exec server versions don't match
  private static final int REM_CLI_SERVER_VERSION_MISMATCH_CODE = 128;

  public RemoteExecCommand(String  cmd, 
                           String[] args, 
                           String[] env, 
                           String   node,
                           String[] cmdFiles, 
                           String srcLoc,
                           String destLoc,
                           NativeResult result )
  {
    this(cmd, args, env, node, cmdFiles, srcLoc, destLoc);
    // Replaces the CommandResult("0") created by the delegated constructor. The cast throws
    // ClassCastException if the given object is not a CommandResult.
    commandResult = (CommandResult)result;
    
    Trace.out("finished initializing remote exec items");
  }

  public RemoteExecCommand(String  cmd, 
                           String[] args, 
                           String[] env, 
                           String   node,
                           String[] cmdFiles, 
                           String srcLoc,
                           String destLoc,
                           NativeResult result, 
                           boolean chkException)
  {
    this(cmd, args, env, node, cmdFiles, srcLoc, destLoc, chkException);
    commandResult = (CommandResult)result;
    
    Trace.out("finished initializing remote exec items");
  }

  public RemoteExecCommand(String  cmd, 
                           String[] args, 
                           String[] env, 
                           String   node,
                           String[] cmdFiles, 
                           String srcLoc,
                           String destLoc)
  {
    this( cmd,args, env, node, false, cmdFiles, srcLoc, destLoc );
  }

  public RemoteExecCommand(String  cmd, 
                           String[] args, 
                           String[] env, 
                           String   node,
                           String[] cmdFiles, 
                           String srcLoc,
                           String destLoc, 
                           boolean chkException)
  {
    this( cmd,args, env, node, false, cmdFiles, srcLoc, destLoc, chkException );
  }


  public RemoteExecCommand(String  cmd, 
                           String[] args, 
                           String[] env, 
                           String   node,
                           boolean  localExecution,
                           String[] cmdFiles,
                           String srcLoc,
                           String destLoc)
  {
    this( cmd,args, env, node, localExecution, cmdFiles, srcLoc, destLoc, false );
  }
  
  public RemoteExecCommand(String  cmd, 
                           String[] args, 
                           String[] env, 
                           String   node,
                           boolean  localExecution,
                           String[] cmdFiles,
                           String srcLoc,
                           String destLoc, boolean chkException)
  {
    m_cmd = cmd;
    m_args = args;
    m_env = env;
    m_node = node;
    m_localExecution = localExecution;
    m_cmdFiles = cmdFiles;
    m_srcLoc = srcLoc;
    m_destLoc = destLoc;
    m_chkException = chkException;
       
    m_clusterCmd = new ClusterCmd();
    commandResult = new CommandResult("0");

    // Leaf names are derived only here. setArgs, setEnv and setSubDirAndGroup do not touch them.
    if (null != m_cmdFiles)
    {
      m_leafFileNames = new String[m_cmdFiles.length];
      for (int i = 0; i < m_cmdFiles.length; i++)
        m_leafFileNames[i] = (new File(m_cmdFiles[i])).getName();
    }
  }

  public RemoteExecCommand(String  cmd, 
                           String[] args, 
                           String[] env, 
                           String[] stdin,
                           String   node,
                           String[] cmdFiles, 
                           String srcLoc,
                           String destLoc,
                           NativeResult result )
    {
      // m_stdin is set after delegation. A non-null value makes executeInternal use the stdin
      // overloads and is also checked by validateCmdArgs.
      this(cmd, args, env, node, cmdFiles, srcLoc, destLoc, result);
      m_stdin = stdin;
      Trace.out("finished initializing remote exec items with stdin");
    }
  
  public String getErrorString()
  {
    return commandResult.getErrorString();
  }

/** Runs the specified command on the node specified.
  * <br>
  * 1.  The first thing this method does is validate it's command line args.
  * <br>
  * 2.  If everything is okay (no arguments breaking maximals) then it attempts to run the
  * command on the node specified.
  * <br>
  * 3. If that fails, it sets up the remote exec service on that node where needed.
  * <br>
  * 4. The tool and its dependencies are then copied to the destination location.
  * <br>
  * 5. Finally, the remote command is run again.
  * @return cmdSuccess if command succeeds on remote node
  */ 
  @Override
  public synchronized boolean execute()
  {
    boolean cmdSuccess = true;

    // On invalid arguments this returns false without writing anything to commandResult.
    if( !validateCmdArgs() )
    {
      Trace.out("invalid arguments. throwing ClusterException");
      return false;
    }
    else
    {
      Trace.out("Trying to runRemoteExecCmd first to check if server is already running");
      // The first run doubles as a probe for a running server. Its OS error code is read later by
      // setupRemoteExecService, so nothing may reset commandResult between this call and that
      // check.
      executeInternal();

      if (commandResult.getStatus() == false)
      {
        try
        {
          setupRemoteExecService();
        }
        catch (NativeException nex)
        {
          commandResult.setStatus(false);
          commandResult.setException(nex);
          Trace.out("NativeException occured while setting up RemoteExecService." +
                    " err msg:" +nex.getMessage());
          return false;
        }

        Exception ex = null;
        try
        {
          copyToolAndDeps();
        }
        catch (RemoteDirException rex)
        {
          ex = rex;
          Trace.out("RemoteDirException occured while copying tool. err msg:" +
                    rex.getMessage());
        }
        catch (ClusterException cex)
        {
          ex = cex;
          Trace.out("ClusterException occured while copying tool. err msg:" +
                    cex.getMessage());
        }
        finally
        {
          // ex is set only when one of the catches ran, so a successful copy falls through to the
          // second run.
          if (null != ex)
          {
            commandResult.setStatus(false);
            commandResult.setException(ex);
            return false;
          }
        }

        // now that the tool has been copied over and whatnot, let's just run it again.
        Trace.out("run the command again");
        // Clears the outcome of the first run before retrying. executeInternal reports through
        // commandResult, so a stale false status or exception would otherwise fail the retry.
        commandResult.setStatus(true);
        commandResult.setOSString(null);
        commandResult.setException(null);
        commandResult.setBooleanResult(true);
        executeInternal();
        Trace.out ("Second attempt to run the command '"+m_cmd+"'  status: "+commandResult.getStatus());
      }

      // This status is the combination of the success of the command and the return code of the command 
      //  (ie not just that the command was executed by the tool, but that it was successful in its 
      //  execution and return)
      cmdSuccess = commandResult.getStatus() && commandResult.getBooleanResult();
      // Stores the combined value so getStatus agrees with the return value.
      commandResult.setStatus(cmdSuccess);

      Trace.out("cmdSuccess status: "+cmdSuccess);

      getStatusLogger().log(this, 
                          String.valueOf(cmdSuccess));

      return cmdSuccess;
    }
  }

/** Runs the specified command on the node specified.
  * If bCopy is false, this is the same as {@link #execute()}.
  * <br>
  * 1.  The first thing this method does is validate it's command line args.
  * <br>
  * 2.  It then sets up the remote exec service on the node where needed.
  * <br>
  * 3. The tool and its dependencies are copied to the destination location.
  * <br>
  * 4. Finally, the remote command is run.
  * @return cmdSuccess if command succeeds on remote node
  * @throws ClusterException if the args are invalid, the service can't be set up
  *         or the copy fails
  */ 
  public synchronized boolean execute(boolean bCopy) throws ClusterException
  {
    // With bCopy false, failures are returned as false. Otherwise they are thrown as
    // ClusterException.
    if (false == bCopy)
    {
      return execute();
    }

    if( !validateCmdArgs() )
    {
      Trace.out("invalid arguments. throwing ClusterException"); 
      throw new ClusterException(s_msgBundle.getMessage("1164", true));
    }

    if (bCopy)
    {
      // Unlike execute(), this path skips the probe run and always sets up the service and copies
      // before the single run.
      try
      {
        setupRemoteExecService();
      }
      catch (NativeException nex)
      {
        commandResult.setStatus(false);
        commandResult.setException(nex);
        Trace.out("NativeException occured while setting up RemoteExecService." +
                  " err msg:" +nex.getMessage());
      
        String errMsg = s_msgBundle.getMessage("1165", 
                                               true, 
                                               new String[]{(m_localExecution ? "localnode" : m_node)});
        throw new ClusterException(errMsg, nex);
      }

      Exception ex = null;
      try
      {
        copyToolAndDeps();
      }
      catch (RemoteDirException rex)
      {
        ex = rex;
        Trace.out("RemoteDirException occured while copying tool. err msg:" +
                  rex.getMessage());
      }
      catch (ClusterException cex)
      {
        ex = cex;
        Trace.out("ClusterException occured while copying tool. err msg:" +
                  cex.getMessage());
      }
      finally
      {
        if (null != ex)
        {
          commandResult.setStatus(false);
          commandResult.setException(ex);
          throw new ClusterException(s_msgBundle.getMessage("1004", 
                                                            true), ex);
        }
      }
    }


    boolean retVal = executeInternal();
    // executeInternal does not store its combined result itself, so it is written back here.
    commandResult.setStatus(retVal);

    return retVal;
  }


  /**
   * Starts from whatever commandResult already holds and lets the native call update it. Returns
   * status AND booleanResult, meaning the tool ran and the command itself succeeded.
   */
  private boolean executeInternal()
  { 
    boolean cmdSuccess = true;
    Trace.out("ENTRY");

    // Joined only for the trace message. Arguments are passed to the native call as the array.
    String args = "";

    if (null != m_args)
    {
      for (int j=0; j < m_args.length; j++)
        args = args + m_args[j] + " ";
    }

    Trace.out("executing the command: '"+m_cmd+"' with args '"+args+"'");

    if( m_stdin != null)
      {
        if (m_localExecution)
          nativeSystem.runRemoteExecCmd(m_cmd, m_args, m_env, m_stdin, commandResult, m_chkException);
	else
          nativeSystem.runRemoteExecCmd(m_cmd, m_args, m_env, m_stdin, m_node, commandResult,m_chkException );
      }
    else
      {
        if (m_localExecution)
        {
          nativeSystem.runRemoteExecCmd(m_cmd, m_args, m_env, commandResult,m_chkException);
        }
        else
        {
          nativeSystem.runRemoteExecCmd(m_cmd, m_args, m_env, 
                                        m_node, commandResult, m_chkException);
        }
      }

    // This status is the combination of the success of the command and the return code of the 
    //  command (ie not just that the command was executed by the tool, but that it was successful 
    //  in its  execution and return)
    cmdSuccess = commandResult.getStatus() && commandResult.getBooleanResult();
    Trace.out("cmdSuccess status: "+cmdSuccess);
    getStatusLogger().log(this, 
                          String.valueOf(cmdSuccess));

    return cmdSuccess;
  }

  /**
   * Null arrays pass. A null element inside a non-null array throws NullPointerException.
   * Examples: 33 args fail; a single env entry of 257 characters fails.
   */
  private boolean validateCmdArgs()
  {
    int i = 0;
    m_valid = true;
    Trace.out("Checking for arguments validity");
    if ((  (m_cmd != null       ) && (m_cmd.length()         > MAX_BUFSIZE)) ||
        ( (m_args != null      ) && (m_args.length          > MAX_ARRAYSIZE)) ||
        ( (m_env != null       ) && (m_env.length           > MAX_ARRAYSIZE)) ||
        ( (m_stdin != null     ) && (m_stdin.length         > MAX_ARRAYSIZE)) ||
        ( (m_cmdFiles != null  ) && (m_cmdFiles.length      > MAX_ARRAYSIZE)))
      m_valid = false;
   

    if ((m_valid) && (m_args != null))
    {
      for (i = 0; i < m_args.length; i++)
      {
        if (m_args[i].length() > MAX_BUFSIZE)
        {
          m_valid = false;
          break;
        }
      }
    }

    if ((m_valid) && (m_env) != null)
    {
      for (i = 0; i < m_env.length; i++)
      {
        if (m_env[i].length() > MAX_BUFSIZE)
        {
          m_valid = false;
          break;
        }
      }
    }

    if ((m_valid) && (m_stdin != null))
    {
      for (i = 0; i < m_stdin.length; i++)
      {
        if (m_stdin[i].length() > MAX_BUFSIZE)
        {
          m_valid = false;
          break;
        }
      }
    }

    // Only leaf names are length-checked. Full source paths are not.
    if ((m_valid) && (m_leafFileNames != null))
    {
      for (i = 0; i < m_leafFileNames.length; i++)
      {
        if (m_leafFileNames[i].length() > MAX_BUFSIZE)
        {
          m_valid = false;
          break;
        }
      }
    }
      
    return m_valid;
  }


  private void setupRemoteExecService() throws NativeException
  {
    Trace.out("setting up RemoteExecServer if sever is needed");

    // When no server is needed this returns without touching commandResult. The caller's own reset
    // covers the retry.
    m_serverNeeded = nativeSystem.isRemoteExecServerNeeded();
    if (false == m_serverNeeded)
    {
      Trace.out("RemoteExecService setup is not required. skipping setup...");
      return;
    }

    // This reads the error code left by the preceding run, which is why it comes before the reset
    // below.
    if (REM_CLI_SERVER_VERSION_MISMATCH_CODE == commandResult.getOSErrCode())
    {
      Trace.out("Incompatible client server version detected, stopping the service to " +
                "force copying of the latest remote exec server.");
      if (m_localExecution)
      {
        nativeSystem.stopService("OracleRemExecService", 
                                 "localnode");
        nativeSystem.deleteService(true, 
                                   "OracleRemExecService", 
                                   "localnode");
      }
      else
      {
        nativeSystem.stopService("OracleRemExecService", m_node);
        nativeSystem.deleteService(true, 
                                   "OracleRemExecService", 
                                   m_node);
       }

      try
      {
        // Pauses 2 seconds after the delete before starting again. An interrupt only shortens the
        // pause.
        Thread.sleep(2000L);
      }
      catch (InterruptedException ie)
      {
        Trace.out("Sleep interrupted");
      }
    }

    // Clears earlier failure state so that only a start failure below is recorded.
    commandResult.setStatus(true);
    commandResult.setOSString(null);
    commandResult.setException(null);
    commandResult.setBooleanResult(true);

    Trace.out("Server is not running, create it if needed");

    try
    {
      Trace.out("start the remote exec service");
      if (m_localExecution)
      {
        nativeSystem.startRemoteExecServer(m_srcLoc, m_destLoc);
      }
      else
      {
        startRemoteExecServer(m_node, m_srcLoc, m_destLoc);
      }
    }
    catch (NativeException ne)
    {
      Trace.out("Start remoteExecServer failed with Execption" + ne);
            
      // Records the failure in commandResult and still rethrows, so callers see both.
      commandResult.setStatus(false);
      commandResult.setException(ne);
      throw ne;
    }
  }

  /**
   * Does nothing and reports success when m_destLoc is null.
   */
  private void copyToolAndDeps() throws RemoteDirException, ClusterException
  {
    boolean destLocExists = true;
    String destPath = m_destLoc;

    Trace.out("ENTRY");

    if (m_destLoc == null)
    {
      Trace.out("m_destLoc is null. Returning from copyToolAndDeps()");
      return;
    }

    Trace.out("check to see node:m_destLoc exists & is writeable");

    try
    {
      // 4: check that the path is writable
      destLocExists = nativeSystem.pathExists(
                          (m_localExecution ? "localnode" : m_node), 
                          m_destLoc, 
                          4);
    }
    catch (RemoteDirException rse)
    {
      destLocExists = false;

      Trace.out("Exception while checking for existance of dir " + m_node + ":" + m_destLoc);
      Trace.out(rse);
      // Rethrown unchanged. The caller stores it in commandResult.
      throw rse;
    }

    if (!destLocExists)
    {
      Trace.out("DestLoc doesn't exist, trying to create " +  m_node + ":" + destPath);

      String retStr = 
        nativeSystem.createDir((m_localExecution ? "localnode" : m_node), 
                               m_destLoc);
      // createDir reports through a result string, which NativeResult turns into a status.
      boolean mkdirSucc = (new NativeResult(retStr)).getStatus();
      if (!mkdirSucc)
      {
        Trace.out("Unable to create destLoc " + m_node + ":" + destPath);
        Trace.out("retStr=" + retStr);
        commandResult.setStatus(false);

        String errMsg = s_msgBundle.getMessage("1110", 
                                               true, 
                                               new String[]{m_destLoc, 
                                                            (m_localExecution? 
                                                               "localnode" :m_node)});
        throw new ClusterException(errMsg);
      }

      destLocExists = true;
    }

    if (null != m_subDir)
    {
      // recreate the subdirectory under the destination location
      Trace.out ("Setting up subdirectory " + m_subDir + " on node " + 
                 ((m_localExecution)? "localnode" : m_node));

      boolean rmdirSucc;
      // From here on, files go under m_destLoc/m_subDir instead of m_destLoc.
      destPath = m_destLoc + File.separator + m_subDir;
      // The subdirectory is removed recursively and then recreated, so files from an earlier copy
      // do not survive. A failed removal aborts before anything is copied.
      String retStr = 
        nativeSystem.removeDirRecurse(
          ((m_localExecution)? "localnode" : m_node),
          destPath);

      rmdirSucc = (new NativeResult(retStr)).getStatus();
      if (!rmdirSucc)
      {
        Trace.out("failed to remove dir " + m_node + ":" + destPath);
        Trace.out("retStr = " + retStr);
        commandResult.setStatus(false);
        String errMsg = s_msgBundle.getMessage("1111", 
                                               true, 
                                               new String[]{m_destLoc, 
                                                            (m_localExecution ? 
                                                               "localnode" : 
                                                               m_node)});
        throw new ClusterException(errMsg);
      }

      String dirResult = nativeSystem.createDirWithModeRecurse(
                           ((m_localExecution)?"localnode":m_node),
			    destPath);


      boolean mkdirSucc = (new NativeResult(dirResult)).getStatus();
      if (!mkdirSucc)
      {
        Trace.out("failed to create dir " + m_node + ":" + destPath);
        Trace.out("retStr" + retStr);
        commandResult.setStatus(false);
        String errMsg = s_msgBundle.getMessage("1110", 
                                               true, 
                                               new String[]{m_destLoc, 
                                                            (m_localExecution ? 
                                                               "localnode" : 
                                                               m_node)});
        throw new ClusterException(errMsg);
      }
    }

    int numFiles = 0;
    if( null != m_cmdFiles )
    {
     numFiles = m_cmdFiles.length;
    }

    String strSrcFile = null;
    String strDestFile = null;
    String copyResult = null;
    boolean fileCopied = false;
    for (int i = 0; i < numFiles; i++)
    {
      // Source keeps the relative cmdFile path, while the target uses the leaf name. Example:
      // srcLoc "/a", cmdFile "lib/x.so", destLoc "/d", subDir "s" gives "/a/lib/x.so" to
      // "/d/s/x.so".
      strSrcFile = m_srcLoc + File.separator + m_cmdFiles[i];
      strDestFile = destPath + File.separator + m_leafFileNames[i];

      Trace.out("Copying file " + strSrcFile + " ...");
			
						
      copyResult = 
        nativeSystem.copyFile("localnode", strSrcFile,
                              (m_localExecution? "localnode" : m_node), strDestFile);

      Trace.out("copyResult= " + copyResult);
      fileCopied = (new CommandResult(copyResult)).getStatus();

      // Stops at the first failed copy. Files already copied stay in place.
      if (!fileCopied)
      {
        commandResult.setStatus(false);
        Trace.out("Failed to copy from " + strSrcFile + " to " + 
                  strDestFile + " on " + (m_localExecution ? "localnode" : m_node));


        String errMsg = s_msgBundle.getMessage("1108", 
                                               true, 
                                               new String[]{m_cmdFiles[i], 
                                                            "localnode", 
                                                            m_leafFileNames[i], 
                                                            (m_localExecution ? "localnode" : m_node)});
        throw new ClusterException(errMsg);
      }
    }//end of for loop
  }

  /**
   * execute() is synchronized only per instance. This per-node lock serializes server start for
   * one node across all instances.
   */
  private void startRemoteExecServer(String node, 
                                     String srcLoc, 
                                     String destLoc ) throws NativeException
  {
    Object nodeLock = null;

    // Lookup and insert happen under the table lock so that concurrent callers for the same node
    // get the same lock object.
    synchronized(s_remExecLockTable)
    {
      nodeLock = s_remExecLockTable.get( node ); 
      if( null == nodeLock )
      {
        nodeLock = new Object();
        
        s_remExecLockTable.put( node, nodeLock );
      }
    } // end synchronized

    synchronized( nodeLock )
    {
      Trace.out("start the remote exec service");

      nativeSystem.startRemoteExecServer(node, srcLoc, destLoc);
     
    } // end synchronized
  }

  protected void setArgs( String[] args )
  {
    // Keeps a copy of the array, so later changes by the caller are not seen. A null argument
    // throws NullPointerException.
    m_args = new String[ args.length ];
    System.arraycopy(args, 0, m_args, 0, args.length);
  }
     
  protected void setEnv( String[] env )
  {
    m_env = new String[ env.length ];
    System.arraycopy(env, 0, m_env, 0, env.length);
  }


  public void setNode( String node )
  {
    // Choosing a node turns local execution off.
    m_node = node;
    m_localExecution = false;
  }

  @Override
  public String getNode( )
  {
    return m_node;
  }

  public void setLocalExecution( boolean localExecution )
  {    
    // While this is true, m_node is not used for running, copying or service setup. "localnode" is
    // passed instead.
    m_localExecution = localExecution;
  }

  public void setSubDirAndGroup( String subDir, String group )
  {
    m_subDir = subDir;
    m_group = group;
  }

}
