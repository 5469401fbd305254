/*
 * Decodes events from the arcade menu, filling action from the "Action" field and key from the
 * "Key" field; the menu binds each Play button to Action "Play" plus a game id.
 */
package de.fenmenex.arcade;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nonnull;

/** Event from the arcade menu: which button was pressed and which game it meant. */
final class ArcadeMenuEvent {

    @Nonnull
    public static final BuilderCodec<ArcadeMenuEvent> CODEC =
            BuilderCodec.builder(ArcadeMenuEvent.class, ArcadeMenuEvent::new)
                    .append(new KeyedCodec<>("Action", Codec.STRING), (e, v) -> e.action = v, e -> e.action)
                    .add()
                    .append(new KeyedCodec<>("Key", Codec.STRING), (e, v) -> e.key = v, e -> e.key)
                    .add()
                    .build();

    /**
     * "Play" is the only action the menu reacts to.
     */
    public String action;
    /**
     * Game id, resolved with ArcadeDef.byId.
     */
    public String key;

    public ArcadeMenuEvent() {
    }
}
