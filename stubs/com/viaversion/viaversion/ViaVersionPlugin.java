// Stand-in for the ViaVersion plug-in: gives its API.
package com.viaversion.viaversion;

import com.viaversion.viaversion.api.ViaAPI;

public class ViaVersionPlugin {
    private static final ViaVersionPlugin instance = new ViaVersionPlugin();
    private final ViaAPI api = new ViaAPI();

    public static ViaVersionPlugin getInstance() { return instance; }

    public ViaAPI getApi() { return api; }
}
