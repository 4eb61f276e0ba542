/*
 * Exercises RemoteExecCommand against the NativeSystem stub, where every node is this machine.
 * Each test builds a source tree holding an executable script and a data file, and points the
 * command at a destination that does not exist yet. It then checks the result, the copied files or
 * the error string. Runs that fail because the tool is missing, or because the remote exec service
 * is absent or of another version, are expected to recover. A command that exits non-zero is
 * expected to leave the destination uncreated.
 */
package oracle.ops.mgmt.command.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.nativesystem.NativeException;

public class RemoteExecCommandTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String src;
  private String dest;
  private String tool;
  private final String[] files = {"lib/x.sh", "data.txt"};
  /**
   * Shared by every command a test builds, so assertions after execute read whatever the stub last
   * wrote into it.
   */
  private CommandResult result = new CommandResult("0");

  @Before
  public void setUp() throws Exception
  {
    File lib = tmp.newFolder("src", "lib");
    File x = new File(lib, "x.sh");
    // The script echoes its arguments and FOO, then copies stdin to its output; with args a,
    // FOO=bar and no stdin it prints "ran a bar".
    Files.writeString(x.toPath(), "#!/bin/sh\necho \"ran $* $FOO\"\ncat\n");
    x.setExecutable(true);
    Files.writeString(new File(lib.getParentFile(), "data.txt").toPath(), "data");
    src = lib.getParent();
    // Neither dest nor the tool exists yet, so the stub's first attempt to start the tool fails
    // with an IOException and code 1.
    dest = tmp.getRoot() + "/dest";
    tool = dest + "/x.sh";
  }

  @After
  public void tearDown()
  {
    // The stub reads these properties on every run and they are process-wide, so leaving them set
    // would change later tests.
    System.clearProperty("nativesystem.remexec.needed");
    System.clearProperty("nativesystem.remexec.version");
  }

  private RemoteExecCommand command(String node, String[] cmdFiles, String srcLoc, String destLoc)
  {
    return new RemoteExecCommand(tool, new String[] {"a"}, new String[] {"FOO=bar"}, node,
                                 cmdFiles, srcLoc, destLoc, result);
  }

  @Test
  public void firstTryFailsThenCopiesFlatAndRunsAgain()
  {
    assertTrue(command("node1", files, src, dest).execute());
    assertEquals("ran a bar", result.getOSString().trim());
    // The tool lib/x.sh must end up as dest/x.sh, next to data.txt, so the copy is expected to
    // drop the source's subfolders.
    String[] copied = new File(dest).list();
    Arrays.sort(copied);
    assertEquals(Arrays.asList("data.txt", "x.sh"), Arrays.asList(copied));
  }

  @Test
  public void runsLocallyWithStdin()
  {
    RemoteExecCommand cmd = new RemoteExecCommand(tool, null, null, new String[] {"l1", "l2"},
                                                  "node1", files, src, dest, result);
    cmd.setLocalExecution(true);
    assertTrue(cmd.execute());
    // With null args and env the echo prints "ran" and two spaces, then cat returns the two stdin
    // lines that the stub joined with newlines.
    assertTrue(result.getOSString().endsWith("\nl1\nl2\n"));
  }

  @Test
  public void executeWithCopyReplacesTheSubDirectory() throws Exception
  {
    File stale = new File(dest + "/sub/stale");
    stale.getParentFile().mkdirs();
    stale.createNewFile();
    tool = dest + "/sub/x.sh";
    RemoteExecCommand cmd = command("node1", files, src, dest);
    cmd.setSubDirAndGroup("sub", "dba");
    assertTrue(cmd.execute(true));
    assertFalse(stale.exists());
    // The stub copies with COPY_ATTRIBUTES, so the executable bit set in setUp carries over to the
    // copy.
    assertTrue(new File(tool).canExecute());
  }

  @Test
  public void refusesArgumentsBeyondTheLimits()
  {
    RemoteExecCommand cmd = new RemoteExecCommand(tool, new String[33], null, "node1", files,
                                                  src, dest, result);
    assertFalse(cmd.execute());
    RemoteExecCommand longEnv = new RemoteExecCommand(tool, null,
                                                      new String[] {"E=" + "v".repeat(255)},
                                                      "node1", files, src, dest, result);
    // The entry is 257 characters long, counting "E=".
    ClusterException e = assertThrows(ClusterException.class, () -> longEnv.execute(true));
    assertTrue(e.getMessage().startsWith("PRKC-1164 : "));
  }

  @Test
  public void reportsCopyAndDirectoryFailures() throws Exception
  {
    RemoteExecCommand cmd = command("node1", new String[] {"missing.sh"}, src, dest);
    assertFalse(cmd.execute());
    assertTrue(cmd.getErrorString().startsWith("PRKC-1108 : "));

    File plain = tmp.newFile("plain");
    // The parent of this destination is a regular file, so the stub cannot create the directory.
    cmd = command("node1", files, src, plain + "/d");
    assertFalse(cmd.execute());
    assertTrue(cmd.getErrorString().startsWith("PRKC-1110 : "));
  }

  @Test
  public void startsAndRestartsTheRemoteExecService()
  {
    System.setProperty("nativesystem.remexec.needed", "true");
    // No service is registered for svcnode yet, so the stub's first run fails with code 111.
    assertTrue(command("svcnode", files, src, dest).execute());

    // the service of svcnode now runs under version 1; a client of version 2 gets code 128
    System.setProperty("nativesystem.remexec.version", "2");
    assertTrue(command("svcnode", files, src, dest).execute());
    assertEquals("ran a bar", result.getOSString().trim());

    // srcLoc is the tool, which the earlier runs copied as a file, so the stub throws
    // NativeException when starting the service on freshnode.
    RemoteExecCommand cmd = command("freshnode", files, tool, dest);
    assertFalse(cmd.execute());
    assertTrue(result.getException() instanceof NativeException);
    ClusterException e = assertThrows(ClusterException.class, () -> cmd.execute(true));
    assertTrue(e.getMessage().startsWith("PRKC-1165 : "));
  }

  @Test
  public void nonZeroExitIsNotRetried()
  {
    RemoteExecCommand cmd = new RemoteExecCommand("/bin/sh", new String[] {"-c", "exit 3"}, null,
                                                  "node1", files, src, dest, result);
    assertFalse(cmd.execute());
    // An exit code of 3 still leaves the stub's status true with a false boolean result; the
    // destination must stay absent, so no copy may have happened.
    assertFalse(new File(dest).exists());
  }
}
