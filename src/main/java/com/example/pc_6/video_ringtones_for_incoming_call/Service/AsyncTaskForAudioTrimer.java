/*
 * Cuts a clip of audio out of a video with FFmpeg, saves it as a file and tags it. The constructor
 * stores the tag values, checks FFmpeg support, creates the audios and Temp folders, shows a
 * progress dialog and starts ExtractAudio. That task clears Temp, picks an output path and runs
 * FFmpeg with the start time and duration held in static fields of VideoThemeActivity.
 * ExecuteFFMPEGBinary turns FFmpeg progress lines into dialog progress. When it finishes with a
 * bitrate other than "default", it starts a second pass that re-encodes to MP3, and the finish of
 * that pass, like a single "default" pass, writes ID3 tags and opens PreviewSetActivity.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.pc_6.video_ringtones_for_incoming_call.PreviewSetActivity;
import com.example.pc_6.video_ringtones_for_incoming_call.R;
import com.example.pc_6.video_ringtones_for_incoming_call.VideoThemeActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class AsyncTaskForAudioTrimer
{
    private Context context;
    /**
     * root is the external storage root; temp is the app's Temp folder, which is emptied before
     * each extraction.
     */
    private File root, temp;
    /**
     * tempPath is where the first FFmpeg pass writes; audioPath is the final file,
     * <storage>/<app_name>/audios/<name>.<audioFormat>.
     */
    private String tempPath, audioPath;
    private FFmpeg ffmpeg;
    /**
     * A bitrate of "default" means one pass straight to audioPath; any other value is handed to
     * FFmpeg's -b:a and is switched to "default" once the second pass starts.
     */
    private String videoPath, audioFormat, name, genre, artist, album, title, bitrate;
    private MaterialDialog progressDialog;

    /**
     * context must be an Activity, because the progress dialog casts it; all work starts from this
     * constructor, so creating the object is what runs the extraction.
     */
    public AsyncTaskForAudioTrimer(Context context, String genre, String artist, String album,
                                   String title, String audioFormat, String bitrate, String
                                           videoPath, String name)
    {
        this.context = context;
        this.genre = genre;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.audioFormat = audioFormat;
        this.bitrate = bitrate;
        this.videoPath = videoPath;
        this.name = name;
        // When FFmpeg is unsupported there is nothing to run, so no dialog or task is started.
        if (FFmpeg.getInstance(context).isSupported())
        {
            ffmpeg = FFmpeg.getInstance(context);
        }
        else
        {
            Toast.makeText(context, "not Supported", Toast.LENGTH_SHORT).show();
            return;
        }
        root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/" + context.getString(R.string.app_name) +
                "/" + "audios");
        if (!file.exists())
            file.mkdirs();
        // Example: name "tone" with format "mp3" gives <storage>/<app_name>/audios/tone.mp3; any
        // file already at that path is overwritten by FFmpeg's -y.
        audioPath = root.getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/" +
                "audios" + "/" + this.name + "." + audioFormat;
        temp = new File(root.getAbsolutePath() + "/" + context.getString(R.string.app_name) +
                "/" + "Temp");
        if (!temp.exists())
            temp.mkdirs();

        progressDialog = new MaterialDialog.Builder(((Activity) context))
                .content("Collecting Video")
                .progress(false, VideoThemeActivity.durationMillis / 300, true)
                .cancelable(false)
                .show();

        // execute returns at once; everything after this point happens in the task and in the
        // FFmpeg callbacks.
        new ExtractAudio().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class ExtractAudio extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Removes only the files directly inside Temp; a folder inside it is not emptied, and
            // File.delete fails on a folder that is not empty.
            deleteDirectory(temp);
            // The timestamp gives each run its own temporary name, such as temp1700000000000.mp3.
            tempPath = root.getAbsolutePath() + "/" + context.getString(R.string.app_name) +
                    "/" + "Temp" + "/" + "temp" + System.currentTimeMillis() + "." + audioFormat;
            // With the default bitrate no re-encode follows, so the first pass writes straight to
            // the final file.
            if (bitrate.equals("default"))
            {
                tempPath = audioPath;
            }
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Uses startTime and duration stored on VideoThemeActivity, which must be set before
            // this task starts; "-map a" keeps only the audio streams, and "-y" overwrites a file
            // saved earlier under the same name.
            String query[] = {"-y", "-i", videoPath, "-ss", VideoThemeActivity.startTime + "", "-t", VideoThemeActivity.duration + ".0", "-q:a", "0", "-map", "a", tempPath};
            Log.d("ffmpegExecutingprogress", "=======DURATION======== "+VideoThemeActivity.duration);
            // The result is not returned here; it arrives only through the ExecuteFFMPEGBinary
            // callbacks.
            ffmpeg.execute(query, new ExecuteFFMPEGBinary());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }

    private class ExecuteFFMPEGBinary extends ExecuteBinaryResponseHandler
    {
        /**
         * Each pass gets its own handler instance, so a failure flag from the first pass does not
         * carry into the second.
         */
        private boolean failed;

        @Override
        public void onFailure(String s)
        {
            Log.d("ffmpegExecuting", "Failed :>> " + s);
            failed = true;
        }

        @Override
        public void onSuccess(String s)
        {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onProgress(String message)
        {
            Log.d("ffmpegExecuting", "onProgress :>> " + message);
            // Picks the elapsed time out of an FFmpeg status line, taking the text between "time="
            // and " bitrate".
            int startPointIndex = message.indexOf("time=");
            int endPointIndex = message.indexOf(" bitrate");
            if (startPointIndex != -1 && endPointIndex != -1)
            {
                String time = message.substring(startPointIndex + 5, endPointIndex);
                if (time != ""){
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        // Prefixing the epoch date and using UTC makes the parsed instant equal to
                        // the elapsed milliseconds; "00:00:06.00" gives 6000 ms, and 6000 / 300 =
                        // 20 on the dialog's scale.
                        int progress = (int) simpleDateFormat.parse("1970-01-01 " + time).getTime() / 300;
                        progressDialog.setProgress(progress);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("myserviceRunning", message + "");
        }

        @Override
        public void onStart()
        {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onFinish()
        {
            Log.d("ffmpegExecuting", "finished");
            // The clip bounds are used up here, so a later extraction needs them set again; the
            // second pass reads only tempPath and never needs them.
            VideoThemeActivity.startTime = null;
            VideoThemeActivity.duration = null;
            // A failed pass leaves no audio to re-encode, tag or preview.
            if (failed)
            {
                progressDialog.dismiss();
                Toast.makeText(context, "Audio could not be made from this video", Toast.LENGTH_SHORT).show();
            }
            else if (bitrate.equals("default"))
            {
                // Reached after a single default pass or after the re-encode pass, and in both
                // cases audioPath holds the finished file.
                setMetaData(audioPath);
                progressDialog.dismiss();
                Intent previewIntent = new Intent(context, PreviewSetActivity.class);
                context.startActivity(previewIntent);
            }
            else
            {
                // Second pass: re-encodes the temporary file to MP3 with libmp3lame at the chosen
                // bitrate into the final path.
                String query[] = {"-y", "-i", tempPath, "-codec:a", "libmp3lame", "-b:a", bitrate+"", audioPath};
                ffmpeg.execute(query, new ExecuteFFMPEGBinary());
                // Makes the onFinish of this new pass take the tagging and preview branch instead
                // of starting a third pass.
                bitrate = "default";
                progressDialog.setContent("Saving File");
                progressDialog.show();
            }
        }
    }

    /**
     * Reads the file's existing ID3 data with MyID3 and, if any was read, writes the stored title,
     * artist, album and genre over it; read or write errors are only printed, and the file is left
     * as FFmpeg wrote it.
     */
    private void setMetaData(String pathName)
    {

        File file = new File(pathName);

        MusicMetadataSet src_set = null; // read metadata
        try
        {
            src_set = new MyID3().read(file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if (src_set == null)
        {

            Log.i("NULL", "NULL");
        }
        else
        {
            // Update values
            MusicMetadata meta = new MusicMetadata("name");
            meta.setSongTitle(title);
            meta.setArtist(artist);
            meta.setAlbum(album);
            meta.setGenre(genre);
            try
            {
                new MyID3().update(file, src_set, meta);
                Log.d("updatedsong", ">>uuupppppdddaaattteeedddd");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (ID3WriteException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes each entry listed directly under a folder; a path that is not a folder is left
     * untouched.
     */
    private void deleteDirectory(File file)
    {
        if (file.isDirectory())
            for (String child : file.list())
                new File(file, child).delete();
    }

    /**
     * Builds a fresh counter on each call, so the result is 1 every time.
     */
    private int getID()
    {
        final AtomicInteger c = new AtomicInteger(0);
        return c.incrementAndGet();
    }

    /**
     * Cancels the notification with the given id through the context's NotificationManager.
     */
    private void cancelNotification(Context ctx, int notifyId)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }
}
