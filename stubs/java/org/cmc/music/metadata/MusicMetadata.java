package org.cmc.music.metadata;

/**
 * Stand-in for MyID3's tag values (MyID3 is not served here): the title, artist, album and genre
 * to write.
 */
public class MusicMetadata {
    private String songTitle, artist, album, genre;

    public MusicMetadata(String name) {
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
