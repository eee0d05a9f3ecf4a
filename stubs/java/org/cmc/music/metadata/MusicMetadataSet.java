package org.cmc.music.metadata;

import com.mpatric.mp3agic.Mp3File;

/**
 * Stand-in for MyID3's set of tags read from a file (MyID3 is not served here): the MP3 file as
 * com.mpatric:mp3agic read it.
 */
public class MusicMetadataSet {
    public final Mp3File mp3File;

    public MusicMetadataSet(Mp3File mp3File) {
        this.mp3File = mp3File;
    }
}
