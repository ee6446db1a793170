// Stand-in for the Paper server API: anything that can run commands and be sent messages. The
// messages it receives are kept so that they can be read back.
package org.bukkit.command;

import java.util.List;
import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    List<Component> getReceivedMessages();
}
