/*
 * Plays a list of asset audio files one after another through a single MediaPlayer. play() loads
 * and starts the entry at currentIndex, and its completion and error listeners both call playNext.
 * playNext either advances the index and calls play() again or, after the last entry, releases the
 * player, resets the index to 0 and notifies the PlaybackListener. setPlaylist and setListener
 * must be called before play(); mute, restoreVolume and setSoundEnabled act only on a player that
 * exists.
 */
package com.obnetra.tpms.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obnetra.tpms.util.Logger;

import java.io.IOException;
import java.util.List;

public class SoundPlayer {
    private Context context;
    private AssetManager assets;
    private MediaPlayer player;
    private List<String> playlist;
    private PlaybackListener listener;
    private int currentIndex = 0;
    private AudioManager audioManager;
    public SoundPlayer (Context context) {
        this.context = context;
        this.player = new MediaPlayer();
        this.assets = this.context.getAssets();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Stores the caller's list itself, not a copy; currentIndex is not reset here, so a new list
     * continues from the current position.
     */
    public void setPlaylist(List<String> fileList) {
        this.playlist = fileList;
    }

    public void play() {
        if(playlist == null || playlist.size() < 1){
            Logger.warn("--要播放的提示音列表为null--");
            return;
        }
        if(player == null){
            player = new MediaPlayer();
        }
        if(assets == null){
            assets = context.getAssets();
        }

        // Returning true marks the error as handled, so MediaPlayer does not also fire the
        // completion listener; the failed entry is skipped through playNext.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error("------------播放错误回调--------------");
                player.reset();
                playNext();
                return true;
            }
        });
        // If opening, preparing or starting fails, the catches below only log: currentIndex stays
        // put, playback stops and onPlaylistFinished is not called.
        try {
            player.reset();
            String fileName = playlist.get(currentIndex);
            Logger.info("----播放文件名字------"+fileName);
            AssetFileDescriptor fileDescriptor = assets.openFd(fileName);
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNext();
                }
            });
        } catch (IOException e) {
            Logger.error("---播放提示音路径错误---");
        } catch (IllegalArgumentException e){
            Logger.error("---setDataSourece---错误---");
        }catch (IllegalStateException e){
            Logger.error("-------setDataSource----IllegalStateException-----");
        }

    }

    /**
     * 播放下一个
     */
    private void playNext() {
        Logger.error("playNext" + currentIndex +"///" + (playlist.size() -1));
        // With three files, after index 0 finishes currentIndex becomes 1 and play() runs; after
        // index 2 finishes, this branch releases the player and resets the index to 0.
        if (currentIndex == playlist.size() - 1) {//如果已经是最后一个
            player.stop();//释放播放器
            player.release();
            player = null;
            currentIndex = 0;
            listener.onPlaylistFinished();//回调该方法
        } else if(playlist.size() == 0){//如果最初始list大小为0
            player.stop();//释放播放器
            player.release();
            player = null;
            currentIndex = 0;
            listener.onPlaylistFinished();//回调该方法
        } else{
            currentIndex++;
            play();
        }
    }

    /**
     * 清空播放的数据
     */
    public void clearPlaylist(List<String> fileList) {
        // Empties the stored list, which is the same object passed to setPlaylist, so the caller
        // sees it emptied too; the player itself is not stopped.
        if (playlist != null) playlist.clear();
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 静音
     */
    public void mute(){
        // Affects only the current player object; a player created later by play() does not
        // inherit the silence.
        if (player != null) {
            player.setVolume(0f, 0f);
        }
    }

    public void restoreVolume(){
        if (player != null) {
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            // Uses the system stream's current volume for both channels and then calls start(), so
            // unmuting also starts the player.
            player.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM),audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
            player.start();
        }
    }

    // true restores the volume, false mutes
    public void setSoundEnabled(boolean enabled) {
        if(enabled){
            restoreVolume();
        }else {
            mute();
        }
    }
}
