/*
 * Holds the process-wide shared objects of the music code: an event bus that components post to
 * and observe, one player model, and one selected-owners model. The bus is a hot subject, so an
 * observer hears only the events posted after it subscribes.
 */
package com.vk.music.common;

import com.vk.music.player.MusicPlayerModel;
import com.vk.music.player.PlayerModel;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import java.util.function.Supplier;

/** The music part's shared pieces: the event bus, the player and the selected owners. */
public final class Music {

    private static final PublishSubject<Object> bus = PublishSubject.create();

    private Music() {}

    /** Tells every observer of [events] about [event]. */
    public static void post(Object event) {
        bus.onNext(event);
    }

    public static Observable<Object> events() {
        return bus;
    }

    public static final class Models {
        /**
         * Created when the class is loaded, so every caller shares the one player built here.
         */
        public static final Models instance = new Models();

        private final PlayerModel playerModel = new MusicPlayerModel();

        public PlayerModel getPlayerModel() {
            return playerModel;
        }
    }

    public static final class Components {
        private static final SelectedOwnersModel selectedOwners = new SelectedOwnersModel();

        public static Supplier<PlayerModel> getPlayerModelProvider() {
            // Each call gives a new supplier, but every supplier reads the same player from the
            // single Models instance.
            return Models.instance::getPlayerModel;
        }

        /**
         * One model for the whole process, so a selection made on one screen is seen by every
         * other reader.
         */
        public static SelectedOwnersModel getSelectedOwnersModel() {
            return selectedOwners;
        }
    }
}
