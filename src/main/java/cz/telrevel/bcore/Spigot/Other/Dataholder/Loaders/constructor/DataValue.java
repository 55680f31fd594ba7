package cz.telrevel.bcore.Spigot.Other.Dataholder.Loaders.constructor;

import java.util.ArrayList;
import java.util.List;

/**
 * One key of a Config. A null value with no writtenValue is a section (or a key not filled yet).
 */
public class DataValue {
    public Object value;
    /**
     * The scalar's text as read from the file, e.g. "0.50" for the value 0.5. Cleared when the value is set.
     */
    public String writtenValue;
    /**
     * Comment lines above the key, each "#text", or "" for a blank line.
     */
    public List<String> comments = new ArrayList<>();
    public String commentAfterValue;
}
