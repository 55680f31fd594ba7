// Stand-in for CMILib's CMIAsyncHead: options for fetching a head's skin.
package net.Zrips.CMILib.Items;

public class CMIAsyncHead {
    private boolean force;

    public void setForce(boolean force) { this.force = force; }
}
