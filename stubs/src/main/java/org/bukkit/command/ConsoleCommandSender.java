// Stand-in for the Paper server API: the server console, which holds every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.text.Component;

public class ConsoleCommandSender implements CommandSender {
    private final List<Component> received = new ArrayList<>();

    @Override
    public void sendMessage(Component message) { received.add(message); }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String name) { return true; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public List<Component> getReceivedMessages() { return received; }
}
