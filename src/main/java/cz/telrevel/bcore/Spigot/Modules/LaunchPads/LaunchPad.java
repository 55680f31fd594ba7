/*
 * Immutable value for one launch pad: the plate location, push power, launch yaw and pitch, and
 * whether particles show. The constructor sets each field once, and the getters only read them.
 */
package cz.telrevel.bcore.Spigot.Modules.LaunchPads;

import org.bukkit.Location;

/**
 * One configured launch pad: the plate's location, the push power and the launch direction.
 */
public class LaunchPad {

    private final Location location;
    private final Double power;
    private final Float yaw;
    private final Float pitch;
    private final boolean particles;

    /**
     * The primitive power, yaw and pitch are boxed into the fields, so their getters never return
     * null.
     */
    public LaunchPad(Location location, double power, float yaw, float pitch, boolean particles) {
        this.location = location;
        this.power = power;
        this.yaw = yaw;
        this.pitch = pitch;
        this.particles = particles;
    }

    public Location getLocation() {
        return location;
    }

    public Double getPower() {
        return power;
    }

    public Float getYaw() {
        return yaw;
    }

    public Float getPitch() {
        return pitch;
    }

    public boolean hasParticles() {
        return particles;
    }
}
