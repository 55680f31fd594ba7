package cz.telrevel.bcore.Spigot.Other.Dataholder;

/**
 * Format a Config is written in.
 */
public enum DataType {
    YAML
}
