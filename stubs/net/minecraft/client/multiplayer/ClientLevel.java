// Stand-in for the host (Minecraft's client level).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final List<Player> players = new ArrayList<>();

    /**
     * Takes no arguments, unlike Minecraft's constructor.
     */
    public ClientLevel() {
        f_46443_ = true;
    }

    public List<Player> m_6907_() {
        return players;
    }
}
