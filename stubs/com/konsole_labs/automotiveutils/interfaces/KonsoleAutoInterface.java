// Stand-in for the maker's in-car library interface (not served by any registry) that the in-car
// media browser calls on the app.
package com.konsole_labs.automotiveutils.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.konsole_labs.automotiveutils.models.ChannelModel;

import java.util.List;
import java.util.Map;

public interface KonsoleAutoInterface {

    List<ChannelModel> getStreamChannels(Context context);

    List<ChannelModel> getSubChannels(Context context, ChannelModel parentChannel);

    List<ChannelModel> getChannelsFromResponse(String responseString);

    String getUrlForStreamChannels(Context context);

    boolean needCustomSerializationForChannels();

    Bitmap getBitmapForChannel(Context context, ChannelModel channelModel);

    Uri getIconUriForChannel(Context context, ChannelModel channelModel);

    String getSongInfoURLWithQueryParams(Context context, Map<String, String> map);

    long getPositionOfEpisode(ChannelModel channelModel);

    void setPositionPlaybackState(Bundle metaData);

    default List<ChannelModel> getChannels(Context context) {
        return null;
    }

    default Map customMetadata(String profilePath, ChannelModel channelModel) {
        return null;
    }

    default String customUserAgent() {
        return null;
    }

    default String getMetadataArtistKey() {
        return null;
    }

    default String getMetadataCoverKey() {
        return null;
    }

    default String getMetadataTitleKey() {
        return null;
    }

    default boolean interceptStreamMetadataResponse() {
        return false;
    }
}
