package cz.telrevel.bcore.Spigot.Other.UtilsAPI.Particle;

import org.bukkit.Color;
import org.bukkit.Particle;

/**
 * Extra data of a particle.
 */
public abstract class ParticleData {

    /**
     * The Bukkit data object for the particle.
     */
    public abstract Object toBukkit();

    /**
     * Dust colour (r, g, b from 0 to 255) and size.
     */
    public static class RedstoneOptions extends ParticleData {
        private final float size, r, g, b;

        public RedstoneOptions(float size, float r, float g, float b) {
            this.size = size;
            this.r = r;
            this.g = g;
            this.b = b;
        }

        @Override
        public Object toBukkit() {
            return new Particle.DustOptions(Color.fromRGB((int) r, (int) g, (int) b), size);
        }
    }
}
