/*
 * Callback from SoundPlayer, fired when playNext finds the last entry done or the playlist empty.
 */
package com.obnetra.tpms.sound;

public interface PlaybackListener {
    void onPlaylistFinished();
}
