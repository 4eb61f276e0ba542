package oracle.ops.mgmt.command;

import oracle.ops.mgmt.nativesystem.NativeSystem;

/**
 * A command run against a cluster node. Subclasses report through commandResult and reach the
 * node through nativeSystem.
 */
public abstract class Command
{
  private static final StatusLogger s_statusLogger = new StatusLogger();

  protected CommandResult commandResult;
  protected NativeSystem  nativeSystem = new NativeSystem();

  public abstract boolean execute();

  public abstract String getNode();

  protected StatusLogger getStatusLogger()
  {
    return s_statusLogger;
  }
}
