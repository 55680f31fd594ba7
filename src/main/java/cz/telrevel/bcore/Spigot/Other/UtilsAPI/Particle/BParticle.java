package cz.telrevel.bcore.Spigot.Other.UtilsAPI.Particle;

/**
 * A particle by its Bukkit name, e.g. "REDSTONE", with optional data.
 */
public class BParticle {

    private final String name;
    private final ParticleData data;

    public BParticle(String name, ParticleData data) {
        this.name = name;
        this.data = data;
    }

    public String getName() { return name; }
    public ParticleData getData() { return data; }
}
