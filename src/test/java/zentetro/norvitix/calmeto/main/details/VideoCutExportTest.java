package zentetro.norvitix.calmeto.main.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.common.unit.ClickThrottle;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer3.DefaultComposePlayer;
import com.google.android.exoplayer3.composite.encoder.FlaggedPayload;
import com.google.android.exoplayer3.composite.encoder.FrameSink;
import com.syrenor.videoplayer.exo.PlayerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;

/**
 * The clip export's sound: the cut screen, opened from the details screen's cut button on a clip
 * with a picture and a sound track, hands the clip's decoded PCM with its format to the sink that a
 * compose render gives its preview player, once the render's compose event says that it runs;
 * the frame captured at the tap shows scaled to the preview's size. (The render's encoder, GLES and MediaCodec, does not run under Robolectric.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutExportTest {

    @Test
    public void theCutScreensPreviewPlayerHandsTheClipsSoundToTheRendersSink() throws Exception {
        VideoDetailsActiv details = openCutScreen();
        DefaultComposePlayer preview = preview(details);
        assertEquals(8000, preview.getAudioFormat().sampleRate);
        assertEquals(1, preview.getAudioFormat().channelCount);

        // The render's part once its encoder is ready (ComposeRender.applyState): to the range's
        // start, its sink, play, and the compose event with the range.
        Pcm sink = new Pcm();
        preview.seekTo(2000);
        preview.getAudioRenderer().setSampleSink(sink);
        preview.setPlayWhenReady(true);
        preview.dispatchEvent(new FlaggedPayload(true, new long[] {2000, 7000}));
        Screens.waitFor(() -> sink.bytes >= 16000);
        assertTrue(sink.bytes >= 16000);
        // Timed from the range's start on: each 2-byte frame of 16-bit mono at 8 kHz is 125 µs.
        assertEquals(2_000_000L, (long) sink.times.get(0));
        for (int i = 1; i < sink.times.size(); i++) {
            assertEquals(sink.times.get(i - 1) + sink.lengths.get(i - 1) / 2 * 125L, (long) sink.times.get(i));
        }
        assertEquals(Collections.singleton("8000 Hz, 1 channel, encoding " + C.ENCODING_PCM_16BIT), sink.formats);
        assertTrue(sink.loud);
    }

    @Test
    public void theCutScreenScalesTheCapturedFrameToThePreviewsSize() throws Exception {
        View cut = openCutScreen().getSupportFragmentManager().findFragmentByTag("cut").getView();
        ImageView frame = cut.findViewById(R.id.iv);
        Screens.waitFor(() -> frame.getDrawable() != null);
        // The preview's width, which the progress bar takes as well.
        assertEquals(cut.findViewById(R.id.progressBar).getLayoutParams().width,
                ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
    }

    /** The details screen on a Matroska clip, its cut button tapped: the cut screen's preview player has the clip. */
    private static VideoDetailsActiv openCutScreen() throws Exception {
        // The host's part: the device's VP8 decoder (Robolectric's codec passes the frames on).
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("vp8.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MimeTypes.VIDEO_VP8, 320, 240))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
        Activity main = AppStart.toMainScreen();
        DownloadItemData item = new DownloadItemData();
        item.setParentFolder(main.getCacheDir().getAbsolutePath());
        item.setTitle("cut.mkv");
        writeClip(new File(item.getFileAbsName()), 60);
        VideoDetailsActiv.playDownloadItem(main, item, true);
        VideoDetailsActiv details = Robolectric.buildActivity(VideoDetailsActiv.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PlayerView inline = Screens.find(details.getWindow().getDecorView(), PlayerView.class);
        Screens.waitFor(() -> inline.getPlayer() != null && ((SimpleExoPlayer) inline.getPlayer()).getVideoFormat() != null);

        // The host's part: Robolectric draws no hardware layers, so the player's texture view gets
        // the surface that a device's renderer gives it. The user has allowed storage.
        ((TextureView) inline.getVideoSurfaceView()).setSurfaceTexture(new SurfaceTexture(0));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's part: the clock starts again with each test, the app's click throttle does not.
        ReflectionHelpers.setField(ClickThrottle.getInstance(), "lastTimeMillis", 0L);
        details.findViewById(com.syrenor.videoplayer.R.id.ivVideoCut).performClick();
        Screens.waitFor(() -> preview(details) != null && preview(details).getAudioFormat() != null);
        return details;
    }

    private static DefaultComposePlayer preview(VideoDetailsActiv details) {
        Fragment cut = details.getSupportFragmentManager().findFragmentByTag("cut");
        PlayerView view = cut == null || cut.getView() == null ? null : cut.getView().findViewById(R.id.playerViewCompose);
        return view == null ? null : (DefaultComposePlayer) view.getPlayer();
    }

    /** The render's sink: takes 16-bit mono 8 kHz PCM and keeps each call's time and length. */
    private static final class Pcm implements FrameSink {
        final List<Long> times = new CopyOnWriteArrayList<>();
        final List<Integer> lengths = new CopyOnWriteArrayList<>();
        final Set<String> formats = new CopyOnWriteArraySet<>();
        volatile int bytes;
        volatile boolean loud;

        @Override
        public boolean onBytes(byte[] pcm, int offset, int length, long presentationTimeUs, int sampleRate,
                               int channelCount, int encoding) {
            formats.add(sampleRate + " Hz, " + channelCount + " channel, encoding " + encoding);
            for (int i = offset; i < offset + length; i++) {
                loud |= pcm[i] != 0;
            }
            lengths.add(length);
            times.add(presentationTimeUs);
            bytes += length;
            return true;
        }

        @Override
        public boolean onBuffer(ByteBuffer buffer, long presentationTimeUs, int sampleRate, int channelCount,
                                int encoding) {
            formats.add("a buffer");
            return true;
        }
    }

    /** A Matroska clip: a 320x240 VP8 track and a 16-bit mono 8 kHz PCM track (a 440 Hz tone), 10 frames a second. */
    private static void writeClip(File file, int seconds) throws Exception {
        ByteArrayOutputStream clusters = new ByteArrayOutputStream();
        for (int s = 0; s < seconds; s++) {
            ByteArrayOutputStream blocks = new ByteArrayOutputStream();
            for (int f = 0; f < 10; f++) {
                ByteBuffer video = ByteBuffer.allocate(4 + 16).put((byte) 0x81).putShort((short) (f * 100)).put((byte) 0x80);
                blocks.write(element(0xA3, video.array()));
                ByteBuffer audio = ByteBuffer.allocate(4 + 1600).put((byte) 0x82).putShort((short) (f * 100)).put((byte) 0x80)
                        .order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < 800; i++) {
                    audio.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
                }
                blocks.write(element(0xA3, audio.array()));
            }
            clusters.write(element(0x1F43B675, element(0xE7, number(s * 1000L)), blocks.toByteArray()));
        }
        byte[] ebml = element(0x1A45DFA3, element(0x4282, "matroska".getBytes()), element(0x4285, number(2)));
        byte[] info = element(0x1549A966, element(0x2AD7B1, number(1000000)),
                element(0x4489, ByteBuffer.allocate(8).putDouble(seconds * 1000.0).array()));
        byte[] tracks = element(0x1654AE6B,
                element(0xAE, element(0xD7, number(1)), element(0x73C5, number(1)), element(0x83, number(1)),
                        element(0x86, "V_VP8".getBytes()), element(0xE0, element(0xB0, number(320)), element(0xBA, number(240)))),
                element(0xAE, element(0xD7, number(2)), element(0x73C5, number(2)), element(0x83, number(2)),
                        element(0x86, "A_PCM/INT/LIT".getBytes()), element(0xE1,
                                element(0xB5, ByteBuffer.allocate(8).putDouble(8000).array()),
                                element(0x9F, number(1)), element(0x6264, number(16)))));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ebml);
            out.write(element(0x18538067, info, tracks, clusters.toByteArray()));
        }
    }

    private static byte[] number(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    /** An EBML element: its id, its size in 8 bytes, its body. */
    private static byte[] element(int id, byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            if ((id >>> shift) != 0) {
                out.write(id >>> shift);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part);
        }
        out.write(ByteBuffer.allocate(8).putLong(0x0100000000000000L | body.size()).array());
        body.writeTo(out);
        return out.toByteArray();
    }
}
