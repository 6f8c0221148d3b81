/*
 * A capture device whose streams never deliver media: connect, disconnect, start and stop do
 * nothing, read leaves the buffer untouched, and every requested format is accepted unchanged. The
 * only real state is the list of supported formats fixed at construction, which is handed back on
 * each getSupportedFormats call whatever the stream index.
 */
package org.jitsi.impl.neomedia.protocol;

import java.io.IOException;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.control.FormatControl;

import org.jitsi.impl.neomedia.jmfext.media.protocol.AbstractPushBufferCaptureDevice;
import org.jitsi.impl.neomedia.jmfext.media.protocol.AbstractPushBufferStream;

public class FakePushBufferDataSource
        extends
        AbstractPushBufferCaptureDevice<
                FakePushBufferDataSource.FakePushBufferStream>
{

    /**
     * Stream bound to its owning data source and the format control supplied by createStream.
     */
    static class FakePushBufferStream
            extends AbstractPushBufferStream<FakePushBufferDataSource>
    {

        FakePushBufferStream(FakePushBufferDataSource dataSource,
                FormatControl formatControl)
        {
            super(dataSource, formatControl);
        }

        /**
         * Accepts any format as is, with no check against the supported list.
         */
        @Override
        protected Format doSetFormat(Format format)
        {
            return format;
        }

        /**
         * Leaves the buffer exactly as passed in, so readers get whatever it already held.
         */
        @Override
        public void read(Buffer buffer) throws IOException
        {
        }

    }

    /**
     * Null when the constructor was given an explicit null array, otherwise a private copy.
     */
    private final Format[] supportedFormats;

    public FakePushBufferDataSource(Format... supportedFormats)
    {
        // Copying keeps later changes to the caller's array from altering the formats this device
        // reports.
        this.supportedFormats
            = (supportedFormats == null) ? null : supportedFormats.clone();
    }

    @Override
    public void connect() throws IOException
    {
    }

    @Override
    protected FakePushBufferStream createStream(
            int streamIndex,
            FormatControl formatControl)
    {
        return new FakePushBufferStream(this, formatControl);
    }

    @Override
    public void disconnect()
    {
    }

    @Override
    protected Format[] getSupportedFormats(int streamIndex)
    {
        // Returns a fresh copy so a caller that edits the array cannot change what later calls
        // see.
        return (supportedFormats == null) ? null : supportedFormats.clone();
    }

    /**
     * Ignores the old value and the index, so the device takes whatever the new format is.
     */
    @Override
    protected Format setFormat(int streamIndex, Format oldValue, Format newValue)
    {
        return newValue;
    }

    @Override
    public void start() throws IOException
    {
    }

    @Override
    public void stop() throws IOException
    {
    }
}
