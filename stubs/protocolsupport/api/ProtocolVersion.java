// Stand-in for ProtocolSupport's ProtocolVersion: client versions and their protocol numbers.
package protocolsupport.api;

public enum ProtocolVersion {
    MINECRAFT_1_8(47), MINECRAFT_1_12_2(340), MINECRAFT_1_16_5(754), MINECRAFT_1_18_2(758), MINECRAFT_1_20_1(763);

    private final int id;

    ProtocolVersion(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
