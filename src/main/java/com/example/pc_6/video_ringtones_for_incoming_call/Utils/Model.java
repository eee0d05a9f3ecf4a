package com.example.pc_6.video_ringtones_for_incoming_call.Utils;

/**
 * One cell of the video grid: checkVideo 0 is a local path, 1 an online file name.
 */
public class Model {
    private String onLineVideoPath;
    /**
     * A new Model has checkVideo 0 and so reads as a local path.
     */
    private int checkVideo;

    public String getOnLineVideoPath() {
        return onLineVideoPath;
    }

    public void setOnLineVideoPath(String onLineVideoPath) {
        this.onLineVideoPath = onLineVideoPath;
    }

    public int getcheckVideo() {
        return checkVideo;
    }

    public void setcheckVideo(int checkVideo) {
        this.checkVideo = checkVideo;
    }
}
