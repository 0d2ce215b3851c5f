/*
 * Plain data holders that compare video capabilities by value: a capability has a width, a height
 * and a list of frame-interval ranges, and each range has a time span, a step and a list of media
 * formats.
 */
package com.mibevo.MibevoClient.Device;

import com.mibevo.MibevoClient.Endpoint.MediaFormat;

import java.util.ArrayList;

public class VideoCapability
{
    /**
     * A non-static inner class, so each instance needs an enclosing VideoCapability, as in
     * capability.new VideoFrameIntervalRange().
     */
    public class VideoFrameIntervalRange
    {
        public class TimeRange
        {
            public long begin;
            public long end;

            @Override
            public boolean equals(Object other)
            {
                return other instanceof TimeRange &&
                    this.begin == ((TimeRange)other).begin &&
                    this.end == ((TimeRange)other).end;
            }
        }

        public TimeRange range;
        public long step;

        public ArrayList<MediaFormat> formats;

        @Override
        public boolean equals(Object other)
        {
            // Throws NullPointerException if this object's formats or range is null; the format
            // lists compare element by element and in order.
            return other instanceof VideoFrameIntervalRange &&
                this.formats.equals(((VideoFrameIntervalRange)other).formats) &&
                this.range.equals(((VideoFrameIntervalRange)other).range) &&
                this.step == ((VideoFrameIntervalRange)other).step;
        }
    }
    public long height;
    public ArrayList<VideoCapability.VideoFrameIntervalRange> ranges;
    public long width;

    @Override
    public boolean equals(Object other)
    {
        // ranges must not be null on this side; two capabilities with the same ranges in a
        // different order are not equal.
        return other instanceof VideoCapability &&
            this.height == ((VideoCapability)other).height &&
            this.ranges.equals(((VideoCapability)other).ranges) &&
            this.width == ((VideoCapability)other).width;
    }
}
