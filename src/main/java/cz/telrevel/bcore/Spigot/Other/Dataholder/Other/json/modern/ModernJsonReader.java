package cz.telrevel.bcore.Spigot.Other.Dataholder.Other.json.modern;

/**
 * The JSON reader handed to Json.init at start-up.
 */
public class ModernJsonReader {
}
