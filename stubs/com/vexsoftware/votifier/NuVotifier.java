// Stand-in for the NuVotifier plug-in: a vote received from a voting site is fired as a VotifierEvent.
package com.vexsoftware.votifier;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

import org.bukkit.Bukkit;

public class NuVotifier {

    public static void receive(Vote vote) {
        Bukkit.getPluginManager().callEvent(new VotifierEvent(vote));
    }
}
