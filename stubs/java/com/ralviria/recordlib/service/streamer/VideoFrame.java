// Stands in for the native FFmpeg library's video frame (an NV21 image copied into native memory).
// Plain Java: the copy is a Java array, freed by releaseNativeAllocation.
package com.ralviria.recordlib.service.streamer;

import java.util.Arrays;

public class VideoFrame {

    public int imgWidth;
    public int imgHeight;
    public long timestamp;
    volatile byte[] data;

    /** pixFmt 26 is NV21: width * height * 3 / 2 bytes. */
    public void copyImage(byte[] image, long timestamp, int width, int height, int pixFmt, int orientation) throws StreamerException {
        int size = width * height * 3 / 2;
        if (image == null || width <= 0 || height <= 0 || image.length < size) {
            throw new StreamerException("frame is not " + width + "x" + height);
        }
        data = Arrays.copyOf(image, size);
        imgWidth = width;
        imgHeight = height;
        this.timestamp = timestamp;
    }

    public void releaseNativeAllocation() {
        data = null;
    }
}
