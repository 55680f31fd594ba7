/*
 * Converts between YAML text and the ordered path map that Config works on. load composes the text
 * into SnakeYAML nodes and walks the mappings recursively. It records each key under its dotted
 * path with its value, its text as written and its comments, then splits the file header off the
 * first key's comments. toString does the reverse: it rebuilds nested mapping nodes from the flat
 * paths, puts back the comments, header and footer, and serializes the result.
 */
package cz.telrevel.bcore.Spigot.Other.Dataholder.Loaders;

import cz.telrevel.bcore.Spigot.Other.Dataholder.Loaders.constructor.DataValue;

import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeId;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.resolver.Resolver;

/**
 * Reads and writes YAML (SnakeYAML) as a flat map of dotted paths in file order, keeping the
 * header, footer and the comments of each key.
 */
public class DataLoader {

    /**
     * read puts each section before its children, so in the map a parent comes ahead of the keys
     * under it.
     */
    private final Map<String, DataValue> data = new LinkedHashMap<>();
    /**
     * Header and footer hold comment lines in the form toLines makes: "#text", or "" for a blank
     * line.
     */
    private final List<String> header = new ArrayList<>();
    private final List<String> footer = new ArrayList<>();

    private final LoaderOptions loaderOptions = new LoaderOptions();
    private final DumperOptions dumperOptions = new DumperOptions();
    private final Resolver resolver = new Resolver();
    private final Constructor constructor;
    private final Yaml yaml;

    public DataLoader() {
        loaderOptions.setProcessComments(true);
        dumperOptions.setProcessComments(true);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // An unlimited width keeps long values on one line when they are written.
        dumperOptions.setWidth(Integer.MAX_VALUE);
        constructor = new Constructor(loaderOptions);
        yaml = new Yaml(constructor, new Representer(dumperOptions), dumperOptions, loaderOptions, resolver);
    }

    /**
     * Keys in file order; a section has its own entry with a null value.
     */
    public Map<String, DataValue> get() { return data; }
    public List<String> getHeader() { return header; }
    public List<String> getFooter() { return footer; }

    public void load(Reader reader) {
        data.clear();
        header.clear();
        footer.clear();
        Node root = yaml.compose(reader);
        // An empty document, or one whose top level is not a mapping, leaves all three collections
        // empty.
        if (!(root instanceof MappingNode)) return;
        footer.addAll(toLines(root.getEndComments()));
        read((MappingNode) root, "");
        // Leading comments up to the last blank line before the first key are the header; with
        // no blank line all of them are.
        if (data.isEmpty()) return;
        List<String> first = data.values().iterator().next().comments;
        // For first-key comments ["#a", "", "#b"], lastIndexOf gives 1 and end becomes 2, so the
        // header is "#a" plus the blank line and "#b" stays with the key; for ["#a", "#b"], end is
        // 0 and becomes 2.
        int end = first.lastIndexOf("") + 1;
        if (end == 0) end = first.size();
        header.addAll(first.subList(0, end));
        first.subList(0, end).clear();
    }

    private void read(MappingNode map, String prefix) {
        for (NodeTuple tuple : map.getValue()) {
            // Keys that are not plain scalars are skipped together with their values.
            if (!(tuple.getKeyNode() instanceof ScalarNode)) continue;
            String path = prefix + ((ScalarNode) tuple.getKeyNode()).getValue();
            Node node = tuple.getValueNode();
            DataValue value = new DataValue();
            value.comments.addAll(toLines(tuple.getKeyNode().getBlockComments()));
            List<String> inline = toLines(node.getInLineComments());
            // Only the first inline comment after the value is kept.
            if (!inline.isEmpty()) value.commentAfterValue = inline.get(0);
            // The entry is stored before the recursion, so a section sits ahead of its children
            // and keeps a null value.
            data.put(path, value);
            if (node instanceof MappingNode) {
                read((MappingNode) node, path + ".");
                continue;
            }
            // Lists and scalars become Java values. For scalars, writtenValue keeps the exact
            // text, so value 1.5 read from "1.50" can be written back as "1.50".
            value.value = constructor.construct(node);
            if (node instanceof ScalarNode) value.writtenValue = ((ScalarNode) node).getValue();
        }
    }

    @Override
    public String toString() {
        MappingNode root = new MappingNode(Tag.MAP, new ArrayList<>(), DumperOptions.FlowStyle.BLOCK);
        Map<String, MappingNode> sections = new HashMap<>();
        sections.put("", root);
        for (Map.Entry<String, DataValue> e : data.entrySet()) {
            String path = e.getKey();
            DataValue value = e.getValue();
            // A path that already has a section node, made for a key under it, is not added again.
            if (sections.containsKey(path)) continue;
            MappingNode parent = section(sections, parentOf(path));
            // The parent holds a value of its own, which wins over the children.
            if (parent == null) continue;
            // An entry becomes a section when it has no value and either no written text or keys
            // under it; a null that has text and no children, such as "key: ~", is written as a
            // scalar.
            if (value.value == null && (value.writtenValue == null || hasChildren(path))) {
                section(sections, path);
                continue;
            }
            Node node = valueNode(value);
            if (value.commentAfterValue != null) node.setInLineComments(toComments(List.of(value.commentAfterValue), CommentType.IN_LINE));
            parent.getValue().add(new NodeTuple(keyNode(path, value), node));
        }
        // With no keys at all the result is empty, and neither header nor footer is written.
        if (root.getValue().isEmpty()) return "";
        Node first = root.getValue().get(0).getKeyNode();
        List<String> lines = new ArrayList<>(header);
        lines.addAll(toLines(first.getBlockComments()));
        // The header goes back in front of the first key's own comments, which undoes the split
        // made in load.
        first.setBlockComments(toComments(lines, CommentType.BLOCK));
        root.setEndComments(toComments(footer, CommentType.BLOCK));
        StringWriter writer = new StringWriter();
        yaml.serialize(root, writer);
        return writer.toString();
    }

    /**
     * The mapping node of the section at path, created (with its parents) when missing; null when
     * the path holds a value.
     */
    private MappingNode section(Map<String, MappingNode> sections, String path) {
        // The root is stored under "" before any call, so the recursion through parentOf always
        // stops there.
        if (sections.containsKey(path)) return sections.get(path);
        DataValue value = data.get(path);
        if (value != null && value.value != null) return null;
        MappingNode parent = section(sections, parentOf(path));
        if (parent == null) return null;
        MappingNode node = new MappingNode(Tag.MAP, new ArrayList<>(), DumperOptions.FlowStyle.BLOCK);
        // A new section is appended to its parent when it is first needed, so its position follows
        // the first key that reaches it.
        parent.getValue().add(new NodeTuple(keyNode(path, value), node));
        sections.put(path, node);
        return node;
    }

    private boolean hasChildren(String path) {
        for (String key : data.keySet()) if (key.startsWith(path + ".")) return true;
        return false;
    }

    private Node keyNode(String path, DataValue value) {
        String name = path.substring(path.lastIndexOf('.') + 1);
        Node key = new ScalarNode(resolver.resolve(NodeId.scalar, name, true), name, null, null, DumperOptions.ScalarStyle.PLAIN);
        // Sections made only as parents have no DataValue, so they get no comments.
        if (value != null) key.setBlockComments(toComments(value.comments, CommentType.BLOCK));
        return key;
    }

    /**
     * A number or boolean read from the file is written back as it was written.
     */
    private Node valueNode(DataValue value) {
        Node node = yaml.represent(value.value);
        // The written text replaces the represented one only for non-string scalars whose text
        // resolves to the same tag. Strings are left to the representer so it can quote them, and
        // once Config.set clears writtenValue the new value is represented afresh.
        if (value.writtenValue != null && !(value.value instanceof String) && node instanceof ScalarNode
                && resolver.resolve(NodeId.scalar, value.writtenValue, true).equals(node.getTag()))
            return new ScalarNode(node.getTag(), value.writtenValue, null, null, DumperOptions.ScalarStyle.PLAIN);
        return node;
    }

    private static String parentOf(String path) {
        int i = path.lastIndexOf('.');
        return i < 0 ? "" : path.substring(0, i);
    }

    private static List<String> toLines(List<CommentLine> comments) {
        List<String> lines = new ArrayList<>();
        if (comments == null) return lines;
        // Blank lines become "" and other comments get a leading "#", the form that toComments
        // reverses.
        for (CommentLine line : comments) lines.add(line.getCommentType() == CommentType.BLANK_LINE ? "" : "#" + line.getValue());
        return lines;
    }

    private static List<CommentLine> toComments(List<String> lines, CommentType type) {
        List<CommentLine> comments = new ArrayList<>();
        for (String line : lines) {
            // A "" line becomes a blank line; any other line drops its first character, the "#"
            // that toLines added.
            if (line.isEmpty()) comments.add(new CommentLine(null, null, "\n", CommentType.BLANK_LINE));
            else comments.add(new CommentLine(null, null, line.substring(1), type));
        }
        return comments;
    }

    /**
     * Builds the Java value of a scalar or list node.
     */
    private static class Constructor extends SafeConstructor {
        Constructor(LoaderOptions options) { super(options); }
        /**
         * Exposes the protected constructObject so read can build the value of a single node;
         * SafeConstructor builds only standard YAML types.
         */
        Object construct(Node node) { return constructObject(node); }
    }
}
