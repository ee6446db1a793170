// Stand-in for the Paper server API: a named command with its usage and permission.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private String usage = "";
    private String permission;

    protected Command(String name) { this.name = name; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() { return name; }

    public String getUsage() { return usage; }

    public void setUsage(String usage) { this.usage = usage; }

    public String getPermission() { return permission; }

    public void setPermission(String permission) { this.permission = permission; }
}
