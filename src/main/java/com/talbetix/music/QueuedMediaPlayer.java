package com.talbetix.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

/**
 * Turns play and stop calls into PlaybackCommand nodes and hands them to a PlaybackThread worker
 * instead of driving MediaPlayer on the caller's thread. head and tail form the queue and are
 * changed only under lock. isActive records that a worker has been started, so only an enqueue
 * made while it is false starts a new worker, and it acquires wakeLock first if one is set. state
 * remembers the last request so that repeated stop calls add nothing.
 */
public final class QueuedMediaPlayer {
    String tag;
    PlaybackThread worker;
    PlaybackCommand head;
    PlaybackCommand tail;
    MediaPlayer mediaPlayer;
    PowerManager.WakeLock wakeLock;
    Object lock = new Object();
    boolean isPlaying;
    boolean isActive;
    private int state = 2;

    public QueuedMediaPlayer(String tag) {
        if (tag != null) {
            this.tag = tag;
        }
        else {
            this.tag = "AsyncPlayer";
        }
    }
    
    public final void play(Context context, Uri uri) { 
        PlaybackCommand cmd = new PlaybackCommand();
        cmd.state = 1;
        cmd.context = context;
        cmd.uri = uri;
        // Play requests always loop and use the music stream.
        cmd.looping = true;
        cmd.streamType = AudioManager.STREAM_MUSIC;
        synchronized(lock) {
            enqueue(cmd);
            state = 1;
        }
    }
        
  
    public final void stop() {
        synchronized(lock) {
            // A stop is queued only after a play; because state starts at 2, calling stop on a
            // fresh or already stopped player does nothing.
            if (state != 2) {
                PlaybackCommand cmd = new PlaybackCommand();
                cmd.state = 2;
                enqueue(cmd);
                state = 2;
            }
        }
    }
       
    /**
     * Called only from play and stop, both of which hold lock.
     */
    private void enqueue(PlaybackCommand cmd) {
        // With an empty queue (tail null), the new node becomes the head as well as the tail.
        if (tail == null) {
            head = cmd;
        }
        else {
            tail.next = cmd;
        }
        tail = cmd;
        
        if (!isActive) {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            worker = new PlaybackThread(this);
            worker.start();
            isActive = true;
        }
    }

}
