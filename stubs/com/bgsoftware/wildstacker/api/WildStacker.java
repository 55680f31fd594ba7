// Stand-in for the WildStacker plug-in: holds its system manager.
package com.bgsoftware.wildstacker.api;

import com.bgsoftware.wildstacker.api.handlers.SystemManager;

public class WildStacker {
    private final SystemManager systemManager = new SystemManager();

    public SystemManager getSystemManager() { return systemManager; }
}
