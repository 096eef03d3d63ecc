package com.talbetix.music;

import android.content.Context;
import android.net.Uri;

/**
 * One node of the singly linked queue that QueuedMediaPlayer builds. State 1 asks for playback of
 * uri with the looping flag and stream type, state 2 asks for a stop, and next links to the
 * following command. toString joins state, looping, streamType and uri into a debug line.
 */
final class PlaybackCommand {
            int state;
            Context context;
            Uri uri;
            boolean looping;
            int streamType;
            PlaybackCommand next;
            
            @Override
            public final String toString() {
                return new StringBuilder(StringDecoder.decode("")).append(state).append(StringDecoder.decode(""))
                        .append(looping).append(StringDecoder.decode(""))
                        .append(streamType).append(StringDecoder.decode("")).append(uri).append(StringDecoder.decode("")).toString();
            }
}
