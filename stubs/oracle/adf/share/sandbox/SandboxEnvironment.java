// Stand-in for the application context's sandbox environment: present when the current request
// names a sandbox.
package oracle.adf.share.sandbox;

import oracle.adf.share.ADFContext;

public class SandboxEnvironment {
  private SandboxEnvironment() {
  }

  /**
   * The environment of the sandbox that the current request names, or null.
   */
  public static SandboxEnvironment getCurrent() {
    boolean inSandbox = ADFContext.hasCurrent() && ADFContext.getCurrent().getSandboxName() != null;
    return inSandbox ? new SandboxEnvironment() : null;
  }
}
