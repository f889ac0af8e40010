/*
 * Runs the streamer end to end under Robolectric. setUp registers a back and a front camera and
 * feeds the shadow microphone a steady tone. It then builds the config, attaches a preview view
 * and a status listener, and calls the renderer's surface callback before waiting for status 1000.
 * Statuses flow from the listener into a blocking queue that nextStatus drains. Frames are pushed
 * through the shadow camera's preview callback. Because encoding runs on other threads, waitUntil
 * polls the FFStreamer's counters, the recorder's flags and live thread names instead of expecting
 * results at once. The tests cover the refused licence, recording with reverb, a busy microphone,
 * camera switching and the lifecycle calls.
 */
package com.ralviria.recordlib.service.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Parcel;

import com.ralviria.recordlib.service.streamer.FFStreamer;
import com.ralviria.recordlib.service.streamer.StreamRecorder;
import com.ralviria.recordlib.service.streamer.camera.CameraHelper;
import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;
import com.ralviria.recordlib.service.view.CameraGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The streamer as Av2Activity sets it up, with Robolectric's camera and microphone; the test plays
 * the GPU's part by creating the preview surface. Recorder runs start behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class KSYStreamerTest {

    /**
     * One 640×480 frame in a 4:2:0 YUV layout at 1.5 bytes per pixel: 640 × 480 × 3 / 2 = 460800
     * bytes, all zero.
     */
    private static final byte[] FRAME = new byte[640 * 480 * 3 / 2];

    /**
     * Filled by the status listener, possibly from the streamer's own threads, and drained in
     * order by nextStatus. Each entry holds only the status code and its message.
     */
    private final BlockingQueue<Object[]> statuses = new LinkedBlockingQueue<Object[]>();
    private KSYStreamer streamer;

    @Before
    public void setUp() throws Exception {
        // Id 0 is the back camera at orientation 90 and id 1 the front at 270.
        // switchCameraFlipsBetweenFrontAndBack expects id 1 to be the one open after setUp.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // a microphone delivering a tone in real time, 20 ms per read
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples at once, so a capture thread
                    // interrupted while stopping is not held in the sleep.
                    return 0;
                }
                Arrays.fill(data, offset, offset + size, (short) 1000);
                // Returning size reports every requested sample as read.
                return size;
            }
        });

        Application app = RuntimeEnvironment.getApplication();
        KSYStreamerConfig.Builder builder = new KSYStreamerConfig.Builder();
        builder.setmUrl("rtmp://127.0.0.1/live/room1");
        builder.setFrameRate(15);
        builder.setMaxAverageVideoBitrate(800);
        builder.setMinAverageVideoBitrate(480);
        builder.setInitAverageVideoBitrate(640);
        builder.setAudioBitrate(48);
        builder.setVideoResolution(0);
        builder.setEncodeMethod(KSYStreamerConfig.ENCODE_METHOD.SOFTWARE);
        builder.setAppId("app");
        builder.setAccessKey("key");
        builder.setSecretKeySign("sign");
        // The current Unix time in whole seconds, as a string.
        builder.setTimeSecond(String.valueOf(System.currentTimeMillis() / 1000));
        builder.setSampleAudioRateInHz(44100);
        builder.setDefaultLandscape(false);
        builder.setFrontCameraMirror(true);
        builder.setManualFocus(true);
        builder.setIFrameInterval(5000);

        streamer = new KSYStreamer(app);
        streamer.setConfig(builder.build());
        streamer.setDisplayPreview(new CameraGLSurfaceView(app, null));
        streamer.setOnStatusListener((what, arg1, arg2, msg) -> statuses.add(new Object[]{what, msg}));
        streamer.setBeautyFilter(19);

        // the GL thread's first call once the display surface exists
        streamer.renderer.onSurfaceCreated(null, null);
        assertEquals(1000, nextStatus()[0]);
    }

    @After
    public void tearDown() {
        // pauseResumeAndDestroyReachTheCamera already calls onDestroy, so after that test this
        // second call must not throw.
        streamer.onDestroy();
    }

    @Test
    public void recorderStreamsCameraAndMicrophoneBehindTheRefusedLicence() throws Exception {
        // startStream returns false with status -1001 and leaves recorder.ffStreamer null. Nothing
        // is streamed until the test calls recorder.start() itself.
        assertFalse(streamer.startStream());
        Object[] status = nextStatus();
        assertEquals(-1001, status[0]);
        assertEquals("认证失败", status[1]);
        StreamRecorder recorder = streamer.recorder;
        assertNull(recorder.ffStreamer);

        recorder.start();
        final FFStreamer ff = recorder.ffStreamer;
        assertNotNull(ff);
        assertEquals(15, ff.getFrameRate());
        // Data is uploaded while the encoded-frame count is still 0, since no preview frame has
        // been delivered yet.
        waitUntil(() -> ff.getUploadedKBytes() > 0);
        assertEquals(0, ff.getEncodedFrames());

        // Four frames 100 ms apart; at least three must be encoded, so one may be dropped.
        sendFrames(4);
        waitUntil(() -> ff.getEncodedFrames() >= 3);
        long beforeSwitch = ff.getEncodedFrames();
        streamer.switchCamera();
        sendFrames(3);
        // Encoding must go on across the switch on the same FFStreamer: of three new frames, at
        // least two must be counted.
        waitUntil(() -> ff.getEncodedFrames() >= beforeSwitch + 2);

        recorder.stop();
        // After stop, the recorder drops its FFStreamer and the four named worker threads must
        // exit. ff still points at the old instance, whose frame and upload counts must not move
        // when two more frames arrive.
        waitUntil(() -> recorder.idle);
        assertNull(recorder.ffStreamer);
        waitUntil(() -> !threadAlive("encode_thread") && !threadAlive("audio_encode_thread")
                && !threadAlive("copyyuv_thread") && !threadAlive("streamer_audio_thread"));
        long frames = ff.getEncodedFrames();
        int kbytes = ff.getUploadedKBytes();
        sendFrames(2);
        assertEquals(frames, ff.getEncodedFrames());
        assertEquals(kbytes, ff.getUploadedKBytes());
        recorder.release();
    }

    @Test
    public void reverbEchoesEveryAudioChunkNotOnlyTheFirst() throws Exception {
        assertFalse(streamer.startStream());
        assertEquals(-1001, nextStatus()[0]);
        StreamRecorder recorder = streamer.recorder;
        recorder.setReverbLevel(80);
        recorder.setReverbEnabled(true);
        recorder.start();
        // the loudest sample of each chunk the audio encoder hands on (the microphone's tone is 1000)
        List<Integer> peaks = new CopyOnWriteArrayList<Integer>();
        // Swapped in after start(), so only chunks sent from then on reach this override. Reading
        // with get() moves pcm's position to its limit.
        recorder.ffStreamer = new FFStreamer("rtmp://127.0.0.1/live/room1", 640, 480, 640, 480, 1, "") {
            @Override
            public void sendAudio(ShortBuffer pcm, int frames, int byteLength, long timestampMillis) {
                int peak = 0;
                while (pcm.hasRemaining()) {
                    peak = Math.max(peak, pcm.get());
                }
                peaks.add(peak);
            }
        };
        waitUntil(() -> peaks.size() >= 3);
        recorder.stop();
        for (int peak : peaks) {
            // The tone is a constant 1000, so a peak above 1000 means the reverb added to that
            // chunk; checking every collected chunk catches reverb that stops after the first.
            assertTrue("chunk without reverb", peak > 1000);
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void microphoneBusyAtStartRecordsOnceFreeAfterAPause() throws Exception {
        // BusyMicrophone's counters are static and never reset, so the test compares with values
        // read just before each step rather than with zero.
        StreamRecorder recorder = streamer.recorder;
        int setups = BusyMicrophone.setups.get();
        BusyMicrophone.busy = true;
        recorder.start();
        // The first setup fails while busy; the test then frees the microphone and expects a pause
        // and resume to reach native_start.
        waitUntil(() -> BusyMicrophone.setups.get() > setups);
        BusyMicrophone.busy = false;
        int starts = BusyMicrophone.starts.get();
        streamer.onPause();
        streamer.onResume();
        waitUntil(() -> BusyMicrophone.starts.get() > starts);
        recorder.stop();
    }

    @Test
    public void switchToACameraWithout864x480PreviewsAt640() {
        streamer.getConfig().videoResolution = 1;
        // the camera switched from lists 864x480 (Robolectric's lists 320x240 and 640x480)
        Camera.Parameters params = streamer.camera.camera.getParameters();
        shadowOf(params).addSupportedPreviewSize(864, 480);
        assertEquals(864, CameraHelper.applyPreviewSize(streamer.getConfig(), params).width);
        // The camera opened by the switch lists no 864×480 size, so the preview width must fall
        // back to 640.
        streamer.switchCamera();
        assertEquals(640, CameraSharedData.previewWidth);
    }

    @Test
    public void switchCameraFlipsBetweenFrontAndBack() {
        // The front camera (id 1, 270°) is open after setUp. Switching must release it and open
        // the back one (id 0, 90°) with its preview running.
        Camera front = streamer.camera.camera;
        assertEquals(1, streamer.camera.cameraId);
        assertTrue(streamer.recorder.isFrontCamera());
        assertEquals(270, CameraSharedData.previewDegrees);

        streamer.switchCamera();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, streamer.camera.cameraId);
        assertTrue(shadowOf(streamer.camera.camera).isPreviewing());
        assertFalse(streamer.recorder.isFrontCamera());
        assertEquals(90, CameraSharedData.previewDegrees);

        // (Robolectric's camera keeps the last display orientation as the sensor's, so the
        // degrees are not checked again)
        streamer.switchCamera();
        assertEquals(1, streamer.camera.cameraId);
        assertTrue(streamer.recorder.isFrontCamera());
    }

    @Test
    public void pauseResumeAndDestroyReachTheCamera() {
        ShadowCamera camera = shadowOf(streamer.camera.camera);
        streamer.onPause();
        assertFalse(camera.isPreviewing());
        streamer.onResume();
        assertTrue(camera.isPreviewing());
        streamer.onDestroy();
        assertTrue(camera.isReleased());
        // After onDestroy the streamer has no recorder, and startStream then returns false.
        assertNull(streamer.recorder);
        assertFalse(streamer.startStream());
    }

    private void sendFrames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // Robolectric hands FRAME to the preview callback set on the open camera. The 100 ms
            // pause spaces frames wider than the 15 fps interval of about 67 ms.
            shadowOf(streamer.camera.camera).invokePreviewCallback(FRAME);
            Thread.sleep(100);
        }
    }

    private Object[] nextStatus() throws InterruptedException {
        // Waits up to 10 seconds for the next status; a timeout fails the test with "no status".
        Object[] status = statuses.poll(10, TimeUnit.SECONDS);
        assertNotNull("no status", status);
        return status;
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static boolean threadAlive(String name) {
        // Scans every live thread by name; the names checked must match those the streamer gives
        // its worker threads.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(name) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** A microphone that another app holds while busy is set, so AudioRecord does not initialise. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        static volatile boolean busy;
        static final AtomicInteger setups = new AtomicInteger();
        static final AtomicInteger starts = new AtomicInteger();

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // A fixed minimum buffer of 4096 bytes, whatever rate, channel mask or format is asked
            // for.
            return 4096;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] rate, int mask, int indexMask,
                int format, int size, int[] session, Parcel source, long nativeRecord, int history, int flags) {
            setups.incrementAndGet();
            // Any non-zero result makes AudioRecord's constructor leave the recorder
            // uninitialised; 0 lets it initialise.
            return busy ? -1 : 0;
        }

        @Implementation
        protected int native_start(int event, int session) {
            starts.incrementAndGet();
            return 0;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking)
                throws InterruptedException {
            // Each read takes 20 ms and reports the full size without writing any sample.
            Thread.sleep(20);
            return size;
        }
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds and then fails with "timed out". An exception
        // thrown by the condition propagates.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
