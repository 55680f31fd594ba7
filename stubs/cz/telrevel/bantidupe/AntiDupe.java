// Stand-in for the bAntiDupe 1.x plug-in: gives its API.
package cz.telrevel.bantidupe;

public class AntiDupe {
    private static final AntiDupeAPI api = new AntiDupeAPI();

    public static AntiDupeAPI getApi() { return api; }
}
