/*
 * Plays short notification sounds from raw resources through one shared SoundPool. The first play
 * of a resource only starts loading it and the listener plays it when loading finishes; later
 * plays reuse the stored sound id.
 */
package by.evmetia.tsd.global;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Звуковые сигналы
 */
public class Voices {

    private static Voices sInstance;

    public static synchronized Voices getInstance() {
        if (sInstance == null) sInstance = new Voices();
        return sInstance;
    }

    private final SoundPool soundPool = new SoundPool.Builder()
            .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            .build();
    private final Map<Integer, Integer> sounds = new HashMap<>();

    private Voices() {
        // a sound loaded for its first play is played once loading completes
        soundPool.setOnLoadCompleteListener((pool, soundId, status) -> {
            if (status == 0) pool.play(soundId, 1, 1, 0, 0, 1);
        });
    }

    public void play(int resId) {
        // A missing entry means the resource was never loaded: load returns the new sound id at
        // once, and the entry is stored before loading ends.
        Integer soundId = sounds.get(resId);
        if (soundId == null)
            sounds.put(resId, soundPool.load(App.getInstance(), resId, 1));
        else
            soundPool.play(soundId, 1, 1, 0, 0, 1);
    }
}
