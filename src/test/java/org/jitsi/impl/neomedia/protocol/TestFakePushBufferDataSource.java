/*
 * Runs FakePushBufferDataSource through a full connect, start, read, stop and disconnect cycle. It
 * checks that the source offers one stream and one format control over the formats it was given,
 * and that the stream delivers no data.
 */
package org.jitsi.impl.neomedia.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.control.FormatControl;
import javax.media.format.AudioFormat;
import javax.media.protocol.PushBufferStream;

import org.junit.Test;

/**
 * Tests the capture device whose stream produces no data.
 */
public class TestFakePushBufferDataSource
{
    /**
     * The device has one stream with one format control; a format set through the control
     * becomes the stream's, and reading leaves the buffer without data.
     *
     * @throws Exception if the device fails
     */
    @Test
    public void testStreamAndFormats() throws Exception
    {
        Format[] formats = {
            new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1),
            new AudioFormat(AudioFormat.LINEAR, 48000, 16, 2)
        };
        FakePushBufferDataSource dataSource = new FakePushBufferDataSource(formats);
        dataSource.connect();

        PushBufferStream[] streams = dataSource.getStreams();
        FormatControl[] formatControls = dataSource.getFormatControls();
        assertEquals(1, streams.length);
        assertEquals(1, formatControls.length);
        // The control reports the constructor's formats in the same order: 8 kHz mono, then 48 kHz
        // stereo, both 16-bit linear.
        assertArrayEquals(formats, formatControls[0].getSupportedFormats());

        formatControls[0].setFormat(formats[1]);
        // Setting the format on the control and then reading it from the stream checks that the
        // two share one current format.
        assertEquals(formats[1], streams[0].getFormat());

        dataSource.start();
        Buffer buffer = new Buffer();
        streams[0].read(buffer);
        assertNull(buffer.getData());
        dataSource.stop();
        dataSource.disconnect();
    }
}
