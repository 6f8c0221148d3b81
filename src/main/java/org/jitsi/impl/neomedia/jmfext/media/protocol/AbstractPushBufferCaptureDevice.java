/*
 * Builds a capture data source around one push buffer stream and one format control. The subclass
 * makes the stream on first need and hands it the control, so the stream reads its format from the
 * control. A format set through the control passes first through the device's setFormat hook, then
 * through the stream's doSetFormat, and is stored only if both accept it. getControls, getControl
 * and the stream's own controls all resolve to that single format control.
 */
package org.jitsi.impl.neomedia.jmfext.media.protocol;

import java.awt.Component;

import javax.media.CaptureDeviceInfo;
import javax.media.Format;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * A capture device with one push buffer stream, whose format is chosen through a format control.
 * Subclasses make the stream and tell the formats.
 *
 * @param <T> the stream of the device
 */
public abstract class AbstractPushBufferCaptureDevice<T extends AbstractPushBufferStream<?>>
    extends PushBufferDataSource
    implements CaptureDevice
{
    /**
     * The format control of the stream.
     */
    private final FormatControl mFormatControl = new StreamFormatControl(0);

    /**
     * The stream, made when it is first asked for.
     */
    private T mStream;

    /**
     * Makes the stream of this device.
     *
     * @param streamIndex the index of the stream
     * @param formatControl the format control of the stream
     * @return the stream
     */
    protected abstract T createStream(int streamIndex, FormatControl formatControl);

    /**
     * Returns the formats that a stream supports; this one supports none.
     *
     * @param streamIndex the index of the stream
     * @return the supported formats
     */
    protected Format[] getSupportedFormats(int streamIndex)
    {
        // The default lists no formats, so the format control and getCaptureDeviceInfo report none
        // until a subclass overrides this.
        return new Format[0];
    }

    /**
     * Changes the format of a stream; this one accepts the requested format.
     *
     * @param streamIndex the index of the stream
     * @param oldValue the format before the change, or {@code null}
     * @param newValue the requested format
     * @return the format to use, or {@code null} if the requested one cannot be used
     */
    protected Format setFormat(int streamIndex, Format oldValue, Format newValue)
    {
        // Returning null here rejects the request, and the stream is then not asked.
        return newValue;
    }

    /**
     * Returns the streams of this device.
     *
     * @return the one stream, made the first time
     */
    @Override
    public PushBufferStream[] getStreams()
    {
        // Makes a new array on each call, always holding the same stream object.
        return new PushBufferStream[] { getStream() };
    }

    /**
     * Returns the stream of this device, made the first time.
     *
     * @return the stream
     */
    private T getStream()
    {
        if (mStream == null)
        {
            // Stream index 0 and the shared control are passed, so the control's setFormat and
            // getStreams both work on this one stream. Setting a format through the control also
            // makes the stream if it does not yet exist.
            mStream = createStream(0, mFormatControl);
        }
        return mStream;
    }

    /**
     * Returns the format controls of this device, one a stream.
     *
     * @return the format controls
     */
    @Override
    public FormatControl[] getFormatControls()
    {
        // Makes a new array on each call around the one control, so index 0 is always the stream's
        // format control.
        return new FormatControl[] { mFormatControl };
    }

    /**
     * Returns the controls of this device: its format controls.
     *
     * @return the controls
     */
    @Override
    public Object[] getControls()
    {
        // The format control is the only control, so getControl finds nothing of any other type.
        return getFormatControls();
    }

    /**
     * Returns the control of this device of a type.
     *
     * @param controlType the name of the control's type
     * @return the control, or {@code null} if there is none of that type
     */
    @Override
    public Object getControl(String controlType)
    {
        try
        {
            // The type is loaded by class name; for instance, javax.media.control.FormatControl,
            // or any supertype of the control, returns the stream's format control.
            Class<?> type = Class.forName(controlType);
            for (Object control : getControls())
            {
                if (type.isInstance(control))
                {
                    return control;
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            // No control is of an unknown type.
        }
        // Reached both when no control matches and when the type name cannot be loaded.
        return null;
    }

    /**
     * Describes this device.
     *
     * @return its class name, locator and the formats of its stream
     */
    @Override
    public CaptureDeviceInfo getCaptureDeviceInfo()
    {
        // Built fresh on each call, named after the runtime class and listing the formats of
        // stream 0.
        return new CaptureDeviceInfo(getClass().getName(), getLocator(), getSupportedFormats(0));
    }

    /**
     * Returns the content type of this device.
     *
     * @return raw content
     */
    @Override
    public String getContentType()
    {
        return ContentDescriptor.RAW;
    }

    /**
     * Returns the duration of this device's media.
     *
     * @return {@link #DURATION_UNKNOWN}, as a capture has no set length
     */
    @Override
    public Time getDuration()
    {
        return DURATION_UNKNOWN;
    }

    /**
     * The format control of a stream, which asks the device and the stream to change format.
     */
    private class StreamFormatControl implements FormatControl
    {
        /**
         * The index of the stream.
         */
        private final int mStreamIndex;

        /**
         * The format set, or {@code null} before one is.
         */
        private Format mFormat;

        /**
         * Whether the stream is enabled.
         */
        private boolean mEnabled = true;

        /**
         * Creates the format control of a stream.
         *
         * @param streamIndex the index of the stream
         */
        StreamFormatControl(int streamIndex)
        {
            mStreamIndex = streamIndex;
        }

        /**
         * Returns the format set.
         *
         * @return the format, or {@code null} before one is set
         */
        @Override
        public Format getFormat()
        {
            return mFormat;
        }

        /**
         * Sets the format of the stream, as the device and then the stream accept it.
         *
         * @param format the requested format
         * @return the format set, or {@code null} if it cannot be used
         */
        @Override
        public Format setFormat(Format format)
        {
            // The device decides first and sees the format in force, which is null before any has
            // been set.
            Format newFormat
                = AbstractPushBufferCaptureDevice.this.setFormat(mStreamIndex, mFormat, format);
            if (newFormat != null)
            {
                // Only a format the device accepted reaches the stream, which may adjust it or
                // reject it with null.
                newFormat = getStream().doSetFormat(newFormat);
            }
            if (newFormat != null)
            {
                // On rejection by either side the stored format stays as it was, and null goes
                // back to the caller.
                mFormat = newFormat;
            }
            return newFormat;
        }

        /**
         * Returns the formats that the stream supports.
         *
         * @return the supported formats
         */
        @Override
        public Format[] getSupportedFormats()
        {
            // Delegates to the device's list for this index, so overriding getSupportedFormats is
            // how a subclass advertises formats.
            return AbstractPushBufferCaptureDevice.this.getSupportedFormats(mStreamIndex);
        }

        /**
         * Whether the stream is enabled.
         *
         * @return {@code true} unless it has been disabled
         */
        @Override
        public boolean isEnabled()
        {
            return mEnabled;
        }

        /**
         * Enables or disables the stream.
         *
         * @param enabled whether the stream is enabled
         */
        @Override
        public void setEnabled(boolean enabled)
        {
            mEnabled = enabled;
        }

        /**
         * Returns the component that shows this control.
         *
         * @return {@code null}, as it has none
         */
        @Override
        public Component getControlComponent()
        {
            return null;
        }
    }
}
