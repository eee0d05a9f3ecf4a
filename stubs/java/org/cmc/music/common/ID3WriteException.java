package org.cmc.music.common;

/**
 * Stand-in for MyID3's write error (MyID3 is not served here): the tags could not be written.
 */
public class ID3WriteException extends Exception {
    public ID3WriteException(String message) {
        super(message);
    }
}
