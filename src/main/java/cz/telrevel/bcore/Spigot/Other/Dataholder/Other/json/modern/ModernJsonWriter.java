package cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.modern;

/**
 * The JSON writer handed to Json.init at start-up.
 */
public class ModernJsonWriter {
}
