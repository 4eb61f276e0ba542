package oracle.ops.mgmt.command;

import oracle.ops.mgmt.trace.Trace;

/**
 * Records the status a command reached, as one trace line.
 */
public class StatusLogger
{
  public void log(Command cmd, String status)
  {
    Trace.out(cmd.getClass().getSimpleName() + " on node " + cmd.getNode() + ": status " + status);
  }
}
