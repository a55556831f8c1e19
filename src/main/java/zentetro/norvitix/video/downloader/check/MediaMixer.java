/*
 * Merges one video file and one audio file into a single MP4 in two ways. mixAudioVideo uses the
 * platform MediaExtractor and MediaMuxer. It copies track 0 of each input into the muxer, writing
 * all video samples first, with timestamps rebuilt from computeSyncOffset, and then all audio
 * samples with their own times. writeTrackToFile uses mp4parser instead: it adds the audio file's
 * first track to the video movie, builds an MP4 container, and streams it to the result path
 * through ByteArrayChannel, which batches writes in a large in-memory buffer.
 */
package zentetro.norvitix.video.downloader.check;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaMixer
{
    private static String TAG = "MediaUtils";



    /**
     * Reads a sample and skips it if it is a sync frame, then records the times of the next three
     * samples, sorts them, and returns the smaller gap between neighbours. Example: times 33366, 0
     * and 66733 sort to 0, 33366, 66733, giving gaps of 33366 and 33367, so the result is 33366.
     * It seeks back to the start so that the caller's copy loop begins at the first sync sample.
     */
    @SuppressLint("WrongConstant")
    private static long computeSyncOffset(MediaExtractor mVideoExtractor, ByteBuffer mInputVideoBuffer){
        mVideoExtractor.readSampleData(mInputVideoBuffer, 0);

        if (mVideoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
            mVideoExtractor.advance();
        }
        List<Long> pts = new ArrayList<>();
        mVideoExtractor.readSampleData(mInputVideoBuffer, 0);
        pts.add(mVideoExtractor.getSampleTime());
        mVideoExtractor.advance();
        mVideoExtractor.readSampleData(mInputVideoBuffer, 0);
        pts.add(mVideoExtractor.getSampleTime());
        mVideoExtractor.advance();
        mVideoExtractor.readSampleData(mInputVideoBuffer, 0);
        pts.add(mVideoExtractor.getSampleTime());
        Collections.sort(pts);

        Log.d(TAG, String.format("MediaUtils pts1:%d, pts2:%d, pts3:%d", pts.get(0), pts.get(1), pts.get(2)));
        long diff1 = Math.abs(pts.get(1) - pts.get(0));
        long diff2 = Math.abs(pts.get(2) - pts.get(1));
        long syncOffset = Math.min(diff1, diff2);
        mVideoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        return syncOffset;
    }


    @SuppressLint("WrongConstant")
    public static boolean mixAudioVideo(String videoPath, String audioPath, String outPath)
    {
        try
        {
            Log.d(TAG, "Video path " + videoPath);
            Log.d(TAG, "Audio Path " + audioPath);
            Log.d(TAG, "Output Path " + outPath);

            //--- Extractor allows you to access the tracks of a media file
            MediaExtractor videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoPath);

            MediaExtractor audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioPath);

            MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Only track 0 of each file is used, so the video file must have its video stream
            // first and the audio file its audio stream first.
            videoExtractor.selectTrack(0);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
            int videoTrack = muxer.addTrack(videoFormat);

            audioExtractor.selectTrack(0);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(0);
            int audioTrack =  muxer.addTrack(audioFormat);

            Log.d(TAG, "Video Format " + videoFormat.toString() );
            Log.d(TAG, "Audio Format " +  audioFormat.toString() );

            //-- media muxer works with ByteBuffer, so now we set the size of the buffer
            int videoInputBufferSize = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            // The buffers are sized to the largest sample each track declares; getInteger throws
            // when a format lacks this key, which the generic catch turns into a false return.
            int audioInputBufferSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            ByteBuffer videoInputBuffer = ByteBuffer.allocate(videoInputBufferSize);
            ByteBuffer audioInputBuffer = ByteBuffer.allocate(audioInputBufferSize);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // The muxer is started only after both addTrack calls, because MediaMuxer does not
            // accept new tracks once it has started.
            muxer.start();
            long syncOffset = computeSyncOffset(videoExtractor, videoInputBuffer);
            boolean doneVideo = false;
            while (!doneVideo){
                videoBufferInfo.offset = 0;
                videoBufferInfo.size = videoExtractor.readSampleData(videoInputBuffer, 0);
                // readSampleData returns a negative size at the end of the stream, which ends the
                // loop without writing anything further.
                if (videoBufferInfo.size < 0) {
                    doneVideo = true;
                    videoBufferInfo.size = 0;
                }else{
                    // Video timestamps are not taken from the extractor. Each sample adds
                    // syncOffset to the previous value, starting from the new BufferInfo's 0. With
                    // a step of 33366 µs, the first three samples get 33366, 66732 and 100098.
                    videoBufferInfo.presentationTimeUs += syncOffset;
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrack, videoInputBuffer, videoBufferInfo);
                    videoExtractor.advance();
                }
            }
            boolean doneAudio = false;
            while (!doneAudio){
                audioBufferInfo.offset = 0;
                audioBufferInfo.size = audioExtractor.readSampleData(audioInputBuffer, 0);
                if (audioBufferInfo.size < 0) {
                    doneAudio = true;
                    audioBufferInfo.size = 0;
                } else {
                    // Audio keeps the extractor's own sample times, with no offset added, unlike
                    // the video track.
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrack, audioInputBuffer, audioBufferInfo);
                    audioExtractor.advance();
                }
            }
            // stop completes the MP4 file; it must come before release.
            muxer.stop();
            muxer.release();
            videoExtractor.release();
            audioExtractor.release();

            Log.d(TAG, "Output: " + outPath);
            return true;
        }
        catch (IOException e)
        {
            Log.d(TAG, "Mixer Error 1 " + e.getMessage());
        }
        catch (Exception e)
        {
            Log.d(TAG, "Mixer Error 2 " + e.getMessage());
        }

        return false;
    }


    /**
     * Returns false if either input cannot be parsed or the output file cannot be opened or
     * written. The audio movie's first track is appended to the video movie, so every track
     * already in the video file is kept alongside it.
     */
    public static boolean writeTrackToFile(String videoPath, String audioPath, String resultPath) {
        Movie video ;
        try {
            video    =     com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(videoPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        Movie audio ;
        try {
            audio = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(audioPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }



        video.addTrack ((Track) audio.getTracks().get(0));
        // Builds the output container from the combined tracks; nothing reaches the file until
        // writeContainer runs.
        com.coremedia.iso.boxes.Container out = new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(video);

        FileOutputStream fos ;

        try {
            fos = new FileOutputStream(resultPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // close must come before fos.close, because it flushes the last partly filled buffer into
        // the stream.
        ByteArrayChannel c = new ByteArrayChannel( fos);
        try {
            out.writeContainer(c);
            c.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Collects writes in a fixed 10,000,000-byte array and passes the bytes to the stream only
     * when the next write would not fit, or on close. A single write larger than the whole array
     * cannot be buffered and raises BufferOverflowException.
     */
    private static class ByteArrayChannel implements WritableByteChannel {

        private final byte[] buffer;
        private final ByteBuffer byteBuffer ;
        private final OutputStream out;

        private boolean open = true;

        private ByteArrayChannel( OutputStream out) {
            buffer = new byte[10000000];
            this.out = out;
            byteBuffer = ByteBuffer.wrap(buffer);
            Log.e("Audio Video","13");
        }

        /**
         * Example: with 9,999,000 bytes buffered, only 1,000 bytes are free, so a 2,000-byte src
         * first causes the 9,999,000 bytes to be written out and the buffer to be cleared; src is
         * then stored from position 0. The method returns the full size of src.
         */
        public int write(ByteBuffer src) throws IOException {
            int i = src.remaining();
            if (i > byteBuffer.remaining()) {
                Log.e("Size ok ","song size is ok");

                flushBuffer();
                ((Buffer) byteBuffer).clear();

                if (i > byteBuffer.remaining()) {
                    Log.e("Size ok ","song size is not okssss ok");

                    throw new BufferOverflowException();
                }


            }

            byteBuffer.put(src);
            return i;
        }

        public boolean isOpen() {
            return open;
        }

        public void close() throws IOException {
            flushBuffer();
            open = false;
        }

        /**
         * Writes from the start of the array up to the current position without resetting it; the
         * caller clears the buffer. An IOException surfaces as an unchecked RuntimeException
         * rather than as an IOException.
         */
        private void flushBuffer() {
            try {
                out.write(buffer, 0, byteBuffer.position());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
