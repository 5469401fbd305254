package de.fenmenex.arcade;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.metrics.metric.HistoricMetric;
import com.hypixel.hytale.protocol.packets.connection.PongType;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * One open arcade game window.
 *
 * The game runs off a daemon ticker and pushes only what changed, while the
 * game's rules run in its session.
 *
 * Keys arrive in two ways: the direct inbound packet handler in
 * {@link ArcadeInput}, and the page's own value-changed binding as a fallback.
 * The per-instance flag {@code directKeys} tells the two paths apart.
 */
final class ArcadePage extends InteractiveCustomUIPage<ArcadeEvent> {

    /** Ticker period in milliseconds. */
    static final long TICK_MS = 50;

    /** One thread for all arcades running on this server. */
    static final ScheduledExecutorService LOOP =
            Executors.newSingleThreadScheduledExecutor(run -> {
                // A daemon thread, so the shared ticker never keeps the server process alive.
                Thread t = new Thread(run, "FenmenexArcade");
                t.setDaemon(true);
                return t;
            });

    /** Open arcade windows by player - the direct packet handler finds its page here. */
    static final Map<UUID, ArcadePage> OPEN = new ConcurrentHashMap<>();

    final ArcadeSession session;

    private final ArcadeKeys keys = new ArcadeKeys();
    private final String uuid;
    private final String name;
    private ScheduledFuture<?> task;
    private boolean closed;
    private boolean submitted;
    private boolean newBest;
    private boolean started;
    /** Key packets arrive directly - then the page event sent along must be ignored. */
    volatile boolean directKeys;
    /** Makes the page-event fallback get logged only once. */
    private static final AtomicBoolean PAGE_KEYS_LOGGED = new AtomicBoolean();
    /** Ping is refreshed about once a second, not on every key event. */
    private long pingReadAt;

    /**
     * Each window builds its own session from the definition.
     */
    ArcadePage(@Nonnull PlayerRef playerRef, ArcadeDef def) {
        super(playerRef, CustomPageLifetime.CanDismiss, ArcadeEvent.CODEC);
        this.uuid = playerRef.getUuid().toString();
        this.name = playerRef.getUsername();
        this.session = def.create();
    }

    /** Opens an arcade window (menu when {@code def} is null). */
    static void open(Ref<EntityStore> ref, Store<EntityStore> store, PlayerRef playerRef, ArcadeDef def) {
        try {
            if (ref == null || !ref.isValid()) return;
            Player player = store.getComponent(ref, Player.getComponentType());
            if (player != null) {
                player.getPageManager().openCustomPage(ref, store,
                        def == null ? new ArcadeMenuPage(playerRef) : new ArcadePage(playerRef, def));
            }
        } catch (Exception e) {
            FenmenexArcade.log("arcade window failed: " + e);
        }
    }

    /** Opens after a short delay on the world's thread. */
    static void openLater(Ref<EntityStore> ref, Store<EntityStore> store, PlayerRef playerRef, ArcadeDef def) {
        // Without a world nothing is scheduled and the window stays as it is.
        World world = store.getExternalData().getWorld();
        if (world == null) return;
        HytaleServer.SCHEDULED_EXECUTOR.schedule(
                () -> world.execute(() -> open(ref, store, playerRef, def)),
                120, TimeUnit.MILLISECONDS);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder evt, @Nonnull Store<EntityStore> store) {
        cmd.append(session.def.ui);
        // Fallback key path for when no direct key packets arrive.
        evt.addEventBinding(CustomUIEventBindingType.ValueChanged, "#KeyInput",
                EventData.of("@Keys", "#KeyInput.Value"), false);
        // build can run again on a re-open, so the reset, ticker start and registration each
        // happen at most once.
        synchronized (this) {
            if (!started) {
                started = true;
                session.reset(System.currentTimeMillis());
            }
            // Clears the diff state along with the widget cache, since the rebuilt page has an
            // empty key field.
            keys.clear();
            session.screen.forget(); // fresh widgets after a re-open
            draw(cmd);
            // Never restarts the ticker after stop(), so a dismissed page stays dead.
            if (task == null && !closed) {
                task = LOOP.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
            }
            if (!closed) OPEN.put(playerRef.getUuid(), this);
        }
    }

    /** Refreshes the session's ping value - about once a second. */
    private void readPing(long now) {
        // Rate limit: at most one ping read per 1000 ms.
        if (now - pingReadAt < 1000) return;
        pingReadAt = now;
        try {
            session.pingMs = pingMs(PongType.Tick);
        } catch (Throwable e) {
            session.pingMs = 0;
        }
    }

    private long pingMs(PongType type) {
        HistoricMetric metrics =
                playerRef.getPacketHandler().getPingInfo(type).getPingMetricSet();
        double last = metrics.getAverage(1);
        double avg = metrics.getAverage(0);
        // The smaller of the two averages when both are positive, otherwise whichever one is
        // known.
        double value = last > 0 && avg > 0 ? Math.min(last, avg) : Math.max(last, avg);
        // Divided by 1000, so the metric is taken as microseconds; e.g. 45600 gives 46 ms.
        return value > 0 ? Math.round(value / 1000.0) : 0;
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull ArcadeEvent data) {
        // Direct packets present: they own the keys; without them the page event
        // keeps working. ArcadeKeys diffs whatever form arrives.
        if (ArcadeInput.active && directKeys) return;
        if (ArcadeInput.active && PAGE_KEYS_LOGGED.compareAndSet(false, true)) {
            FenmenexArcade.log("keys arrive as page events only on this server"
                    + " (direct input sees no packets, e.g. --transport QUICHE) - using them");
        }
        keysChanged(ref, store, data.keys);
    }

    /**
     * The game's key handling - shared by the direct packet handler and the page
     * event fallback.
     */
    void keysChanged(Ref<EntityStore> ref, Store<EntityStore> store, String raw) {
        // Shares the lock with tick and onDismiss; keys come from packet and world threads.
        synchronized (this) {
            if (closed) return;
            long now = System.currentTimeMillis();
            readPing(now);
            String pressed = keys.feed(raw);
            for (int i = 0; i < pressed.length(); i++) {
                char key = Character.toLowerCase(pressed.charAt(i));
                if (key == 'm') {
                    // Score is submitted before the page closes; leaving with 'm' ends the game.
                    finish();
                    stop();
                    openLater(ref, store, playerRef, null);
                    return;
                }
                // 'r' only counts when the session allows it, and it resets the per-game submit
                // and best flags.
                if (key == 'r') {
                    if (session.restartAllowed()) {
                        finish();
                        session.reset(now);
                        submitted = false;
                        newBest = false;
                    }
                } else {
                    session.key(key, now);
                }
            }
            // finish is idempotent, so calling it on every event after the game ends is harmless.
            if (session.over()) finish();

            UICommandBuilder cmd = new UICommandBuilder();
            int count = 0;
            // The field clear goes out in the same update as the redraw.
            if (keys.wantsReset()) {
                cmd.set("#KeyInput.Value", "");
                count++;
            }
            count += draw(cmd);
            // No packet is sent when nothing changed.
            if (count > 0) sendUpdate(cmd, null, false);
        }
    }

    private void tick() {
        try {
            synchronized (this) {
                if (closed) return;
                // Stops itself when the player is gone, so a disconnect does not leave a ticker
                // running.
                if (!playerRef.isValid()) {
                    stop();
                    return;
                }
                session.update(System.currentTimeMillis());
                if (session.over()) finish();
                UICommandBuilder cmd = new UICommandBuilder();
                if (draw(cmd) > 0) sendUpdate(cmd, null, false);
            }
        } catch (Throwable e) {
            FenmenexArcade.log("arcade tick failed for " + name + " (" + session.def.id + "): " + e);
            stop();
        }
    }

    /** Pushes the current screen plus best and record values into the command batch. */
    private int draw(UICommandBuilder cmd) {
        ArcadeScores scores = FenmenexArcade.INSTANCE.scores;
        String game = session.def.id;
        int count = session.render(cmd, System.currentTimeMillis(), newBest);
        // Right after a game ends, the shown best already includes the final score, even before
        // the score file updates.
        count += session.screen.text(cmd, "BestValue", String.valueOf(Math.max(
                scores.best(game, uuid), session.over() ? session.score() : 0)));
        count += session.screen.text(cmd, "RecordValue", scores.recordText(game));
        return count;
    }

    /** Submits the score once per game, if the game has started. */
    private void finish() {
        // A game that never started submits nothing.
        if (submitted || !session.started()) return;
        submitted = true;
        newBest = FenmenexArcade.INSTANCE.scores.submit(session.def.id, uuid, name, session.score());
    }

    private void stop() {
        closed = true;
        // Removes only this instance, so a newer page for the same player stays registered.
        OPEN.remove(playerRef.getUuid(), this);
        if (task != null) {
            // false: a tick already running finishes; the closed flag makes it return early.
            task.cancel(false);
            task = null;
        }
    }

    @Override
    public void onDismiss(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        synchronized (this) {
            // A game already over was submitted when it ended.
            if (!session.over()) finish();
            stop();
        }
    }
}
