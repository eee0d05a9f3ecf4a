package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the MyID3 tag library (not served here): reads and writes an MP3 file's ID3v2 tag
 * through com.mpatric:mp3agic.
 */
public class MyID3 {

    /**
     * The file's tags, or null where the file holds no readable MP3.
     */
    public MusicMetadataSet read(File file) throws IOException {
        try {
            return new MusicMetadataSet(new Mp3File(file));
        } catch (InvalidDataException | UnsupportedTagException e) {
            return null;
        }
    }

    public void update(File file, MusicMetadataSet set, MusicMetadata values) throws IOException, ID3WriteException {
        Mp3File mp3File = set.mp3File;
        ID3v2 tag = mp3File.hasId3v2Tag() ? mp3File.getId3v2Tag() : new ID3v24Tag();
        tag.setTitle(values.getSongTitle());
        tag.setArtist(values.getArtist());
        tag.setAlbum(values.getAlbum());
        try {
            // mp3agic knows only the ID3v1 genre names, such as "Other"
            tag.setGenreDescription(values.getGenre());
        } catch (IllegalArgumentException e) {
            throw new ID3WriteException(e.getMessage());
        }
        mp3File.setId3v2Tag(tag);
        File tagged = new File(file.getPath() + ".tagged");
        try {
            mp3File.save(tagged.getPath());
        } catch (NotSupportedException e) {
            throw new ID3WriteException(e.getMessage());
        }
        if (!file.delete() || !tagged.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }
}
