/*
 * Gives a push buffer stream the parts shared by capture streams. Its format is read from the
 * FormatControl it was built with, and its controls are those of its data source. It reports raw
 * content of unknown length that never ends. Subclasses do the reading and find the consumer's
 * handler in mTransferHandler.
 */
package org.jitsi.impl.neomedia.jmfext.media.protocol;

import javax.media.Format;
import javax.media.control.FormatControl;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * A stream of a push buffer capture device, whose format is that of its format control.
 * Subclasses read the data.
 *
 * @param <T> the data source of the stream
 */
public abstract class AbstractPushBufferStream<T extends PushBufferDataSource>
    implements PushBufferStream
{
    /**
     * The data source of this stream.
     */
    private final T mDataSource;

    /**
     * The format control that holds the format of this stream.
     */
    private final FormatControl mFormatControl;

    /**
     * The handler to tell when data can be read, or {@code null}.
     */
    protected BufferTransferHandler mTransferHandler;

    /**
     * Creates a stream.
     *
     * @param dataSource the data source of the stream
     * @param formatControl the format control that holds the format of the stream
     */
    protected AbstractPushBufferStream(T dataSource, FormatControl formatControl)
    {
        mDataSource = dataSource;
        // No format is kept here, so the control stays the one record of the stream's format.
        mFormatControl = formatControl;
    }

    /**
     * Puts a format into effect on this stream; this one takes the format as it is.
     *
     * @param format the format to use
     * @return the format in effect, or {@code null} if the format cannot be used
     */
    protected Format doSetFormat(Format format)
    {
        // The device's format control calls this only after the device accepted the format;
        // returning null rejects it and leaves the stored format unchanged.
        return format;
    }

    /**
     * Returns the format of this stream.
     *
     * @return the format set on its format control
     */
    @Override
    public Format getFormat()
    {
        // With the control of AbstractPushBufferCaptureDevice this is null until a format has been
        // set through it.
        return mFormatControl.getFormat();
    }

    /**
     * Sets the handler to tell when data can be read.
     *
     * @param transferHandler the handler, or {@code null}
     */
    @Override
    public void setTransferHandler(BufferTransferHandler transferHandler)
    {
        // Replaces any earlier handler; null clears it.
        mTransferHandler = transferHandler;
    }

    /**
     * Returns the content type of this stream.
     *
     * @return raw content
     */
    @Override
    public ContentDescriptor getContentDescriptor()
    {
        return new ContentDescriptor(ContentDescriptor.RAW);
    }

    /**
     * Returns the length of this stream.
     *
     * @return {@link #LENGTH_UNKNOWN}, as a capture has no set length
     */
    @Override
    public long getContentLength()
    {
        return LENGTH_UNKNOWN;
    }

    /**
     * Whether this stream has ended.
     *
     * @return {@code false}, as a capture goes on
     */
    @Override
    public boolean endOfStream()
    {
        // Always false, so a consumer never sees this stream end.
        return false;
    }

    /**
     * Returns the controls of this stream, those of its data source.
     *
     * @return the controls
     */
    @Override
    public Object[] getControls()
    {
        // The stream has no controls of its own; with AbstractPushBufferCaptureDevice as the
        // source, this is its single format control.
        return mDataSource.getControls();
    }

    /**
     * Returns the control of this stream of a type, one of its data source.
     *
     * @param controlType the name of the control's type
     * @return the control, or {@code null} if there is none of that type
     */
    @Override
    public Object getControl(String controlType)
    {
        return mDataSource.getControl(controlType);
    }
}
