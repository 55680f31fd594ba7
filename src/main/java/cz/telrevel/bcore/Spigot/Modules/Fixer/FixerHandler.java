package cz.telrevel.bcore.Spigot.Modules.Fixer;

import cz.telrevel.bcore.Spigot.Core;

/**
 * Per-player fixes, hooked in when players load and removed on reload and disable. Both calls do
 * nothing.
 */
public class FixerHandler {

    public FixerHandler(Core plugin) {
    }

    public void injectPlayers() {
    }

    public void clearPlayers() {
    }
}
