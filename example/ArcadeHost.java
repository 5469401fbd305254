// The start: does the host server's part and no more. It loads the plug-in into run/mods/ through
// the stand-in host (stubs/), places one Arcade Cabinet, adds one player, and then reads lines:
//   /use [x y z]  /npc  /break [x y z]  /click SELECTOR  /esc  /wait MS  /quit
// Any other line is typed into the page's key field, one key at a time.
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import standin.Host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.UUID;

public final class ArcadeHost {

    public static void main(String[] args) throws Exception {
        JavaPlugin plugin = Host.load(Path.of("run", "mods"));
        World world = new World("default");
        int[] base = {8, 64, 8};
        world.placeBlock(base[0], base[1], base[2], "GBG_Arcade", 0);
        PlayerRef player = Host.addPlayer(world, "Player");
        UUID npcUuid = UUID.nameUUIDFromBytes("npc".getBytes());
        Ref<EntityStore> npc = Host.addActor(world, npcUuid);
        System.out.println("Cabinet GBG_Arcade at " + base[0] + " " + base[1] + " " + base[2] + "; /npc uses it as "
                + npcUuid + "; type /use");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The update part sleeps 300 ms after every line, so the host can act on one command
        // before the next is read. Input ends at end of stream or on /quit.
        for (String line; (line = in.readLine()) != null && !line.equals("/quit"); Thread.sleep(300)) {
            String[] w = line.trim().split("\\s+");
            // Without three numbers after it, /use, /npc and /break aim at the placed cabinet.
            int[] at = base;
            // Coordinates are taken only when exactly three words follow the command; any other
            // count falls back to the base.
            if (w[0].matches("/use|/npc|/break") && w.length == 4) {
                at = new int[]{Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])};
            }
            switch (w[0]) {
                case "/use" -> world.useBlock(player.getReference(), at[0], at[1], at[2]);
                case "/npc" -> world.useBlock(npc, at[0], at[1], at[2]);
                case "/break" -> world.breakBlock(player.getReference(), at[0], at[1], at[2]);
                // Cutting 7 characters drops "/click " and keeps the rest of the trimmed line as
                // the selector, spaces included.
                case "/click" -> player.getPacketHandler().getClient().click(line.trim().substring(7));
                case "/esc" -> player.getPacketHandler().getClient().close();
                case "/wait" -> Thread.sleep(Long.parseLong(w[1]));
                // Any unknown slash line is typed too. The raw, untrimmed line is sent one
                // character per key.
                default -> line.chars().forEach(c -> player.getPacketHandler().getClient().type((char) c));
            }
        }
        plugin.stop();
        world.shutdown();
        System.out.println("Plug-in shut down.");
    }
}
