package de.fenmenex.arcade;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import standin.GameClient;
import standin.Host;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the plug-in in the stand-in host as the server does: one world, one cabinet at BASE. */
final class TestHost {

    static final int[] BASE = {8, 64, 8};

    static FenmenexArcade start(Path mods) throws Exception {
        return (FenmenexArcade) Host.load(mods);
    }

    static World worldWithCabinet() {
        World world = new World("test");
        world.placeBlock(BASE[0], BASE[1], BASE[2], FenmenexArcade.CABINET_ID, 0);
        return world;
    }

    /** Waits until every task queued on the world thread so far has run. */
    static void sync(World world) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // The world runs its tasks in order, so this one finishes after every task queued before
        // it.
        world.execute(() -> done.complete(null));
        // The 5 s cap turns a stuck world thread into a test failure.
        done.get(5, TimeUnit.SECONDS);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms. After 5 s it fails and names what it waited for.
        long until = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < until, "timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    static GameClient client(PlayerRef player) {
        return player.getPacketHandler().getClient();
    }

    static void type(PlayerRef player, String keys) {
        for (char c : keys.toCharArray()) client(player).type(c);
    }

    /** The player uses the cabinet and the menu shows. */
    static void useCabinet(World world, PlayerRef player) throws InterruptedException {
        world.useBlock(player.getReference(), BASE[0], BASE[1], BASE[2]);
        // The menu counts as shown once the page title reads Arcade.
        waitFor("the menu", () -> "Arcade".equals(client(player).value("#PageTitle.Text")));
    }

    /** Opens a game page the way the menu's Play does, and returns it once it runs. */
    static ArcadePage openGame(World world, PlayerRef player, String id) throws InterruptedException {
        ArcadePage.openLater(player.getReference(), player.getReference().getStore(), player, ArcadeDef.byId(id));
        // The page registers itself in OPEN once it runs.
        waitFor("the " + id + " page", () -> ArcadePage.OPEN.get(player.getUuid()) != null);
        return ArcadePage.OPEN.get(player.getUuid());
    }
}
