/*
 * Builds two tiny mp4 files in memory, one with a video track and one with an audio track, and
 * serves them. It opens the download chooser directly with a VideoInfo that lists them as a
 * video-only stream and an audio stream. After the download button is pressed, it waits for a
 * single succeeded row whose group status is the merge-done status. It then reads the result's
 * track handlers with mp4parser and expects "vide" then "soun". The real-service binding property
 * is set at the start and cleared in @After, so later tests in the same process do not inherit it.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.syravel.down.webdata.bean.VideoInfo;
import com.syravel.down.webdata.bean.VideoOrAudioStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;

/**
 * A video whose audio comes as a separate stream downloads as a group; RemoteMergeManager has the merge
 * service (MediaMergeService, bound as the manifest declares it) put both tracks into the video's file.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeDownloadTest {
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
        // Clearing the property keeps real service binding from leaking into later tests in the
        // same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void aVideoAndItsSeparateAudioAreMergedIntoOneFileByTheMergeService() throws Exception {
        // The host's part: a bind creates the service that the manifest declares, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        // The handler names are the ones the final check expects, and each comes with its matching
        // sample entry type.
        byte[] video = mp4("vide", new VisualSampleEntry("avc1"));
        byte[] audio = mp4("soun", new AudioSampleEntry("mp4a"));
        run = new DownloadRun();
        run.server.createContext("/video.mp4", exchange -> DownloadRun.send(exchange, video));
        run.server.createContext("/audio.m4a", exchange -> DownloadRun.send(exchange, audio));
        MainActivity main = run.start();

        // The chooser as a video's download button opens it with the video's streams: the 360p
        // video-only stream, chosen by default, comes with the audio stream.
        VideoInfo streams = new VideoInfo();
        streams.title = "clip";
        // One stream of each kind, so the chooser has a single video choice and a single audio
        // choice. The total is the served file's real byte length.
        streams.videoOnlyStreams = Collections.singletonList(stream(run.url("/video.mp4"), "360p", "mp4", video.length));
        streams.audios = Collections.singletonList(stream(run.url("/audio.m4a"), "128k", "m4a", audio.length));
        // The stream data travels to the chooser as a Serializable under "web_down_bean", next to
        // the source and origin strings.
        Bundle extras = new Bundle();
        extras.putString("web_down_key", "Youtube");
        extras.putString("web_down_url", "https://media.example/watch?v=clip");
        extras.putString("down_src_url", "https://media.example/watch?v=clip");
        extras.putString("down_from_key", "foryou");
        extras.putSerializable("web_down_bean", streams);
        // The chooser is built and shown directly, so no page or browser step is involved.
        WebDownloadDialog chooser = new WebDownloadDialog(main);
        chooser.setExtras(extras);
        chooser.show();
        // Idling lets the chooser fill its list before the download button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.down_btn).performClick();

        // Requiring exactly one row means the wait ends only when the group leaves a single row in
        // the table.
        DownloadItemData row = DownloadRun.waitForRow(() -> DownloadRun.rows().size() == 1
                && DownloadRun.rows().get(0).getStatus() == TaskStatus.SucceededStatus.INSTANCE);
        // Group status is stored as an id, so it is compared with the merge-done status's id.
        assertEquals(TaskStatus.RunningMergeDoneStatus.INSTANCE.getId(), row.getGroupStatus());
        List<String> tracks = new ArrayList<>();
        for (Track track : MovieCreator.build(row.getFileAbsName()).getTracks()) {
            tracks.add(track.getHandler());
        }
        // Order matters: the video track comes before the audio track in the merged file.
        assertEquals(Arrays.asList("vide", "soun"), tracks);
    }

    private static VideoOrAudioStream stream(String url, String resolution, String format, long total) {
        VideoOrAudioStream stream = new VideoOrAudioStream();
        stream.url = url;
        stream.resolution = resolution;
        stream.format = format;
        stream.total = total;
        return stream;
    }

    /** An mp4 file of one track (ten one-byte samples) of the given kind. */
    private static byte[] mp4(String handler, AbstractSampleEntry entry) throws IOException {
        // The description box carries the single sample entry the caller passes, avc1 for video or
        // mp4a for audio.
        SampleDescriptionBox description = new SampleDescriptionBox();
        description.addBox(entry);
        TrackMetaData meta = new TrackMetaData();
        // With a timescale of 1000 and durations of 100, each sample lasts 0.1 s, so ten samples
        // make a one-second track.
        meta.setTimescale(1000);
        List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each sample is one byte holding its index, 0 through 9.
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[] {(byte) i})));
        }
        long[] durations = new long[samples.size()];
        Arrays.fill(durations, 100);
        Movie movie = new Movie();
        // The anonymous track returns the description, durations, metadata, handler and samples
        // built above.
        movie.addTrack(new AbstractTrack(handler) {
            public SampleDescriptionBox getSampleDescriptionBox() {
                return description;
            }

            public long[] getSampleDurations() {
                return durations;
            }

            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                return handler;
            }

            public List<Sample> getSamples() {
                return samples;
            }

            // Everything is held in memory, so there is nothing to release.
            public void close() {
            }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Builds the movie's container and writes it through a channel into the in-memory stream.
        new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
        return out.toByteArray();
    }
}
