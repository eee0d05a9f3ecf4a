package nl.bravobit.ffmpeg;

/**
 * Stand-in for the FFmpeg library's response handler: what FFmpeg.execute reports, on the main
 * thread.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
