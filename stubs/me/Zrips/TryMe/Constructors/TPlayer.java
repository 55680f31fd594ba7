// Stand-in for TryMe's TPlayer: a player's TryMe id and name.
package me.Zrips.TryMe.Constructors;

public class TPlayer {
    private final int id;
    private final String name;

    public TPlayer(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
