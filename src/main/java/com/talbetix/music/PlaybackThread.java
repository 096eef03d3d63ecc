/*
 * Drains a QueuedMediaPlayer's linked command queue on a worker thread. Each pass removes the head
 * under player.lock and runs it outside the lock, so enqueuing never waits on media calls.
 * Afterwards, under the lock again, it clears isPlaying and isActive and exits once the queue is
 * empty.
 */
package com.talbetix.music;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

// Carries out queued playback commands (open/close) one after another
// on its own thread
final class PlaybackThread extends Thread {
	PlaybackThread(final QueuedMediaPlayer player) {
		super(StringDecoder.decode("") + player.tag);
		this.player = player;
	}
	
	@Override
	public final void run() {
		while(true) {
			PlaybackCommand command = null;

			synchronized(player.lock) {
				if(player.head != null) {
					command = player.head;
					player.head = command.next;
					// When the last node is taken, tail is cleared too, so head and tail are both
					// null for an empty queue.
					if(player.tail == command)
						player.tail = null;
				}
			}
			
			switch(command.state) {
			case 1: // open
				final MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(command.context, command.uri);
					mediaPlayer.setAudioStreamType(command.streamType);
					mediaPlayer.setLooping(command.looping);
					// The new player is prepared before the old one is stopped, so a failed open
					// leaves current playback running.
					mediaPlayer.prepare();
		
					if(player.mediaPlayer != null) {
						player.mediaPlayer.stop();
						player.mediaPlayer.release();
					}
					
					mediaPlayer.start();
					player.mediaPlayer = mediaPlayer;
				} catch(final IOException e) {
					// Only the new player is released; player.mediaPlayer is untouched.
					mediaPlayer.release();
					Log.w(player.tag, StringDecoder.decode("") + command.uri, e);
				}
				break;
			case 2: // close
				if(player.mediaPlayer != null) {
					player.mediaPlayer.stop();
					player.mediaPlayer.release();
					player.mediaPlayer = null;
				} else
					Log.w(player.tag, StringDecoder.decode(""));
				break;
			}
			
			synchronized(player.lock) {
				// This check uses the same lock as removal, so a command added before it is still
				// run by this thread.
				if(player.head == null) {
					player.isPlaying = false;
					player.isActive = false;
					break;
				}
			}
		}
	}
	
	
	
	
	final QueuedMediaPlayer player;
}
