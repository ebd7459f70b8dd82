// Stand-in for the maker's in-car library channel model (not served by any registry).
package com.konsole_labs.automotiveutils.models;

import java.io.Serializable;
import java.util.List;

public class ChannelModel implements Serializable {

    public enum StreamType { LIVE, PODCAST, SERVICES }

    public String channelId;
    public String channelKey;
    public String name;
    public String shortDesc;
    public String streamUrl;
    public String coverUrl;
    public boolean isBrowsable;
    public boolean fetchIcyMetadata;
    public StreamType streamType;
    public Object tag;
    public int subChannelsContentStyle;
    public List<ChannelModel> subChannels;
}
