// Stand-in for the bAntiDupe 2.x plug-in: gives its API.
package cz.basicland.bantidupe;

public class bAntiDupe {
    private static final bAntiDupeAPI api = new bAntiDupeAPI();

    public static bAntiDupeAPI getApi() { return api; }
}
