// Stand-in for the Paper server API: a permission node with its default and its children (child
// true: holders of this node get it; false: they are denied it). Its description is not kept.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {
    private final String name;
    private final PermissionDefault defaultValue;
    private final Map<String, Boolean> children = new LinkedHashMap<>();

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this(name, description, defaultValue, Map.of());
    }

    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name.toLowerCase();
        this.defaultValue = defaultValue;
        this.children.putAll(children);
    }

    public String getName() { return name; }

    public PermissionDefault getDefault() { return defaultValue; }

    public Map<String, Boolean> getChildren() { return children; }

    /** Players' permissions are worked out on each check, so nothing is cached to refresh. */
    public void recalculatePermissibles() {}
}
