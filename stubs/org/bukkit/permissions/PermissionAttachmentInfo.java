// Stands in for the Bukkit API.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {
    private final String permission;

    public PermissionAttachmentInfo(String permission, boolean value) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
