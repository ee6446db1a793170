// Stand-in for the Paper server API: who holds a permission node that nobody granted.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        return this == TRUE || (this == OP && op) || (this == NOT_OP && !op);
    }

    /** "true", "false", "op", "not op" (or notop, not_op), as plugin.yml writes them; null if unknown. */
    public static PermissionDefault getByName(String name) {
        return switch (name.toLowerCase().replaceAll("[ _]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator" -> OP;
            case "notop", "!op" -> NOT_OP;
            default -> null;
        };
    }
}
