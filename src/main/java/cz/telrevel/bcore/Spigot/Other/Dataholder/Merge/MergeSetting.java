package cz.telrevel.bcore.Spigot.Other.Dataholder.Merge;

import cz.telrevel.bcore.Spigot.Other.Dataholder.Config;

/**
 * One merge step from a bundled default into the user's config.
 */
public interface MergeSetting {
    /**
     * config is the user's file, merge the bundled default. Returns true if config was changed.
     */
    boolean merge(Config config, Config merge);
}
