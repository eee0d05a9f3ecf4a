/*
 * Each execute call starts its own thread and ffmpeg process, so runs may overlap; the handler
 * hears onStart, one onProgress per output line, onSuccess or onFailure with the whole output,
 * then onFinish.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FFmpeg library (not served here): hands the arguments to the machine's own
 * ffmpeg program in a background process and reports its output on the main thread.
 */
public class FFmpeg {
    private static final FFmpeg instance = new FFmpeg();

    /**
     * The context is ignored in this stub, whereas the library uses it to find the ffmpeg binary
     * it ships for the device.
     */
    public static FFmpeg getInstance(Context context) {
        return instance;
    }

    /**
     * True where an ffmpeg program is on the PATH.
     */
    public boolean isSupported() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (new File(dir, "ffmpeg").canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    List<String> command = new ArrayList<>();
                    command.add("ffmpeg");
                    for (String arg : cmd) {
                        command.add(arg);
                    }
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    // Nothing is typed in: a question such as "overwrite?" is answered by ending input.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String message = line;
                        output.append(line).append('\n');
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    output.append(e);
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
