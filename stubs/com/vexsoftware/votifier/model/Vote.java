// Stand-in for NuVotifier's Vote: one vote as a voting site sends it.
package com.vexsoftware.votifier.model;

public class Vote {
    private final String username;

    public Vote(String username) {
        this.username = username;
    }

    public String getUsername() { return username; }
}
