/*
 * Manages ten media players: slot 0 for music started by playSound, and slots 1 to 9 for effects
 * reused in least-recently-used order by activateSlot. The game loop calls update once per frame,
 * which advances only the music player and the most recently used effect slot by one
 * SoundPlayer.advance step. The music, sound and vibration flags and the volume are loaded from
 * SettingsStore in init and written back on each change. init needs SettingsStore and
 * ResourceLoader already started, and release closes every player.
 */
package unnamed;

import javax.microedition.media.Player;

public final class SoundManager {
    /**
     * Effect slot indices 1 to 9, ordered from least to most recently used; slot 0 never appears
     * here.
     */
    private int[] slotOrder;
    public static int volume;

    /**
     * Id loaded in each slot, or -1 when empty.
     */
    private int[] slotIds;
    private SettingsStore settings;
    private SoundPlayer[] players;
    private ResourceLoader playerFactory;
    private FrameTimer timer;

    private boolean musicEnabled;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    /**
     * Id of the looping track that resumeSound restarts, or -1 when there is none.
     */
    private int pendingSound = -1;
    /**
     * True for the frame in which the volume changed. SoundPlayer reads it to reapply the volume
     * to looping players, and update clears it at frame end.
     */
    public static boolean changed;
    private static SoundManager instance;

    static {
        volume = 100;
    }

    public static void init() {
        instance = new SoundManager();
        instance.playerFactory = ResourceLoader.getInstance();
        instance.settings = SettingsStore.getInstance();
        instance.timer = new FrameTimer();
        instance.timer.start();
        instance.players = new SoundPlayer[10];
        instance.slotIds = new int[10];
        instance.slotOrder = new int[9];
        for (int i = 0; i < instance.slotIds.length; i++) {
            instance.slotIds[i] = -1;
        }
        for (int i = 0; i < instance.slotOrder.length; i++) {
            instance.slotOrder[i] = i + 1;
        }
        instance.musicEnabled = instance.settings.getInt("BF", 1) == 1;
        instance.soundEnabled = instance.settings.getInt("SF", 1) == 1;
        instance.vibrationEnabled = instance.settings.getInt("VF", 1) == 1;
        volume = instance.settings.getInt("SV", 66);
        // Overrides the stored sound flag: sound ends up on exactly when music is off, and the
        // result is saved.
        instance.setMusicEnabled(instance.musicEnabled);
        // Makes the first update push the loaded volume to any looping player.
        changed = true;
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public final void update() {
        // Only the last slot in slotOrder is advanced, so an effect stops being stepped once
        // another effect is activated.
        if (this.soundEnabled && this.players[slotOrder[slotOrder.length - 1]] != null) {
            this.players[slotOrder[slotOrder.length - 1]].advance();
        }
        if (this.musicEnabled && this.players[0] != null) {
            this.players[0].advance();
        }
        if (!this.vibrationEnabled) {
            this.timer.elapsed = 0;
        }
        this.timer.tick();
        changed = false;
    }

    /**
     * After this, getInstance returns null. GameCanvas calls it before ResourceLoader and
     * SettingsStore are released.
     */
    public static void release() {
        SoundManager manager = instance;
        manager.settings = null;
        manager.playerFactory = null;
        manager.timer.stop();
        manager.timer = null;
        for (int i = 0; i < manager.players.length; i++) {
            if (manager.players[i] != null) {
                manager.players[i].close();
                manager.players[i] = null;
            }
        }
        manager.slotIds = null;
        manager.slotOrder = null;
        instance = null;
    }

    /**
     * A looping id is remembered for resumeSound and a one-shot clears it. This happens even when
     * music is off, though nothing is played then.
     */
    public final void playSound(int id, boolean loop) {
        if (loop) {
            this.pendingSound = id;
        } else {
            this.pendingSound = -1;
        }
        if (this.musicEnabled) {
            releaseSlot(0);
            createPlayer(id, 0);
            this.slotIds[0] = id;
            updateSlotFlags(0, loop);
        }
    }

    /**
     * Unlike stopPlayer, this also forgets pendingSound, so resumeSound will not restart the
     * track.
     */
    public final void stopSound() {
        if (this.players[0] != null) {
            this.slotIds[0] = -1;
            this.players[0].close();
            this.players[0] = null;
            this.pendingSound = -1;
        }
    }

    /**
     * Keeps pendingSound, so a later resumeSound restarts the same looping track.
     */
    public final void stopPlayer() {
        if (this.players[0] != null) {
            this.slotIds[0] = -1;
            this.players[0].close();
            this.players[0] = null;
        }
    }

    public final void resumeSound() {
        if (this.pendingSound != -1) {
            playSound(this.pendingSound, true);
        }
    }

    public final void activateSlot(int id, boolean loop) {
        // When the id is not loaded, the least recently used slot (front of slotOrder) is reused.
        int position = 0;
        for (int i = 0; i < slotOrder.length; i++) {
            if (id == this.slotIds[slotOrder[i]]) {
                position = i;
                break;
            }
        }
        // Position 0 covers both "not loaded" and "loaded in the front slot"; either way the front
        // slot's player is closed and recreated.
        if (position == 0) {
            releaseSlot(slotOrder[position]);
            createPlayer(id, slotOrder[position]);
        }
        // Example: with order 1..9 and the id loaded in slot 4 at position 3, positions 4 to 8
        // shift left and the order becomes 1,2,3,5,6,7,8,9,4.
        int slotIndex = slotOrder[position];
        this.slotIds[slotIndex] = id;
        // Move the used slot to the end as the most recently used one.
        for (int i = position + 1; i < slotOrder.length; i++) {
            slotOrder[i - 1] = slotOrder[i];
        }
        slotOrder[slotOrder.length - 1] = slotIndex;
        // Effects are marked to play once. With sound off the player is still created and prepared
        // but never started.
        if (this.soundEnabled) {
            updateSlotFlags(slotIndex, false);
        }
    }

    private void releaseSlot(int slotIndex) {
        if (this.players[slotIndex] != null) {
            this.players[slotIndex].close();
            this.players[slotIndex] = null;
        }
    }

    /**
     * The new player starts with pending false, so advance realizes and prefetches it but does not
     * start it until updateSlotFlags marks it pending.
     */
    private void createPlayer(int id, int slotIndex) {
        this.players[slotIndex] = new SoundPlayer();
        SoundPlayer soundPlayer = this.players[slotIndex];
        Player player = this.playerFactory.createPlayer(id);
        soundPlayer.pending = false;
        soundPlayer.repeat = false;
        soundPlayer.player = player;
    }

    private void updateSlotFlags(int slotIndex, boolean loop) {
        if (this.players[slotIndex] != null) {
            this.players[slotIndex].pending = true;
            if (loop) {
                this.players[slotIndex].repeat = true;
            } else {
                this.players[slotIndex].repeat = false;
            }
        }
    }

    public final void setVolume(int vol) {
        volume = vol;
        changed = true;
        save();
    }

    public static int getVolume() {
        return volume;
    }

    public final boolean isMusicEnabled() {
        return this.musicEnabled;
    }

    public final void setMusicEnabled(boolean enabled) {
        this.musicEnabled = enabled;
        if (this.musicEnabled) {
            this.soundEnabled = false;
        } else {
            this.soundEnabled = true;
        }
        save();
    }

    public final boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    private void save() {
        this.settings.putInt("BF", this.musicEnabled ? 1 : 0);
        this.settings.putInt("SF", this.soundEnabled ? 1 : 0);
        this.settings.putInt("VF", this.vibrationEnabled ? 1 : 0);
        this.settings.putInt("SV", volume);
        // Commits all four values together after each flag or volume change.
        this.settings.flush();
    }
}
