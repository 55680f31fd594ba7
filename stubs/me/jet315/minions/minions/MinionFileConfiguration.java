// Stand-in for JetsMinions' MinionFileConfiguration: one minion type's file settings.
package me.jet315.minions.minions;

public class MinionFileConfiguration {
    private final int maxMinionLevel;

    public MinionFileConfiguration(int maxMinionLevel) {
        this.maxMinionLevel = maxMinionLevel;
    }

    public int getMaxMinionLevel() { return maxMinionLevel; }
}
