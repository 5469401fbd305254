package de.fenmenex.arcade;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import javax.annotation.Nonnull;

/** Event sent by the arcade page: {@code @Keys} holds the text field's value. */
final class ArcadeEvent {

    @Nonnull
    public static final BuilderCodec<ArcadeEvent> CODEC = BuilderCodec.builder(ArcadeEvent.class, ArcadeEvent::new)
            .append(new KeyedCodec<>("@Keys", Codec.STRING), (event, value) -> event.keys = value, event -> event.keys)
            .add()
            .build();

    /**
     * The whole field value, not just the new keys; ArcadeKeys works out the difference.
     */
    public String keys;

    public ArcadeEvent() {
    }
}
