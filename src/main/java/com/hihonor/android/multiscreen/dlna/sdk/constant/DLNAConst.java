package com.hihonor.android.multiscreen.dlna.sdk.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * DLNA stack constant definitions.
 */
public final class DLNAConst {
  
  /**
   * Base bit from which the flags below are built
   */
  private static final int BASE = 1;
  
  /**
   * Stand for a device whose Hardware Information is base and the device type is TV
   */
  public static final int DEVICE_HW_TV = BASE << 1;
  
  /**
   * Stand for a device whose Hardware Information is base and the device type is others
   */
  public static final int OTHERS = 0;
  
  /**
   * 能力支持，X: 8192/4096/2048/1024/512/256/128/64/32/16/8/4/2/1, X位为0代表不支持, 为1代表支持
   */
  public static final int SUPPORT_CAST_PLUS = BASE << 11;
  
  /**
   * The flag used by Sink to indicate that it can play audio
   */
  public static final int SINK_CAPABILITY_AUDIO = BASE;
  
  /**
   * The flag used by Sink to indicate that it can play video
   */
  public static final int SINK_CAPABILITY_VIDEO = SINK_CAPABILITY_AUDIO << 1;
  
  /**
   * The flag used by Sink to indicate that it can show image
   */
  public static final int SINK_CAPABILITY_IMAGE = SINK_CAPABILITY_VIDEO << 1;
  
  /**
   * The flag used by Sink to indicate that it can play audio, video and show image
   */
  public static final int SINK_CAPABILITY_ALL = SINK_CAPABILITY_AUDIO
      | SINK_CAPABILITY_VIDEO | SINK_CAPABILITY_IMAGE;
  
  /**
   * Deliberately ends before '>' so the opening tag still matches whatever attributes or
   * namespaces follow the element name.
   */
  public static final String DIDL_LITE_START = "<DIDL-Lite";
  
  public static final String DIDL_LITE_END = "</DIDL-Lite>";
  
  // Responded fields for request of folder
  public static final Map FOLDER_MAP;
  
  static {
    // Each map takes a DIDL-Lite element or attribute name as received to the column name it is
    // stored under. The maps are wrapped unmodifiable, so put() on the shared constants throws
    // UnsupportedOperationException.
    Map map = new HashMap();
    map.put("id", "folder_id");
    map.put("dc:title", "_display_name");
    map.put("parentID", "parent_id");
    FOLDER_MAP = Collections.unmodifiableMap(map);
  }
  
  // Responded fields for request of audio item.
  public static final Map AUDIO_MAP;
  
  static {
    // Here "upnp:album" maps to "album_id", whereas VIDEO_MAP maps the same key to "album". Keep
    // these per-map differences when editing.
    Map map = new HashMap();
    map.put("id", "item_id");
    map.put("res", "_data");
    map.put("size", "_size");
    map.put("protocolInfo", "mime_type");
    map.put("validityStart", "date_added");
    map.put("validityEnd", "date_modified");
    map.put("dc:title", "title");
    map.put("dc:date", "date_created");
    map.put("duration", "duration");
    map.put("upnp:artist", "artist");
    map.put("upnp:producer", "composer");
    map.put("upnp:album", "album_id");
    map.put("upnp:originalTrackNumber", "track");
    map.put("upnp:bookmarkID", "bookmark");
    map.put("parentID", "parent_id");
    map.put("refID", "ref_id");
    map.put("upnp:albumArtURI", "albumart_uri");
    map.put("upnp:class", "upnp_class");
    AUDIO_MAP = Collections.unmodifiableMap(map);
  }
  
  // Responded fields for request of video item.
  public static final Map VIDEO_MAP;
  
  static {
    // Adds resolution, dc:description and dc:language on top of the audio keys, but has no
    // producer or track number.
    Map map = new HashMap();
    map.put("id", "item_id");
    map.put("res", "_data");
    map.put("size", "_size");
    map.put("protocolInfo", "mime_type");
    map.put("validityStart", "date_added");
    map.put("validityEnd", "date_modified");
    map.put("dc:title", "title");
    map.put("dc:date", "date_created");
    map.put("duration", "duration");
    map.put("upnp:artist", "artist");
    map.put("upnp:album", "album");
    map.put("resolution", "resolution");
    map.put("dc:description", "description");
    map.put("dc:language", "language");
    map.put("upnp:bookmarkID", "bookmark");
    map.put("parentID", "parent_id");
    map.put("refID", "ref_id");
    map.put("upnp:albumArtURI", "albumart_uri");
    map.put("upnp:class", "upnp_class");
    VIDEO_MAP = Collections.unmodifiableMap(map);
  }
  
  // Responded fields for request of image item.
  public static final Map IMAGE_MAP;
  static {
    // Has no duration, artist or album keys. dc:description is the only key beyond the common item
    // fields.
    Map map = new HashMap();
    map.put("id", "item_id");
    map.put("res", "_data");
    map.put("size", "_size");
    map.put("protocolInfo", "mime_type");
    map.put("validityStart", "date_added");
    map.put("validityEnd", "date_modified");
    map.put("dc:title", "title");
    map.put("dc:date", "date_created");
    map.put("dc:description", "description");
    map.put("parentID", "parent_id");
    map.put("refID", "ref_id");
    map.put("upnp:albumArtURI", "albumart_uri");
    map.put("upnp:class", "upnp_class");
    IMAGE_MAP = Collections.unmodifiableMap(map);
  }
  
  /**
   * Holds the channel fields (the upnp:channel* keys and the iptv keys). "upnp:icon" reuses the
   * "albumart_uri" column that the other maps fill from upnp:albumArtURI.
   */
  public static final Map TUNER_MAP;
  static {
    Map map = new HashMap();
    map.put("id", "item_id");
    map.put("parentID", "parent_id");
    map.put("dc:title", "title");
    map.put("upnp:class", "upnp_class");
    map.put("upnp:channelNr", "channel_nr");
    map.put("upnp:channelName", "channel_name");
    map.put("upnp:channelID", "channel_id");
    map.put("upnp:recordable", "recordable");
    map.put("upnp:price", "price");
    map.put("protocolInfo", "mime_type");
    map.put("contentSource", "contentsource");
    map.put("programRating", "program_rating");
    map.put("res", "_data");
    map.put("upnp:icon", "albumart_uri");
    map.put("type", "channelid_type");
    map.put("iptvContentID", "iptv_contentid");
    map.put("iptvUserID", "iptv_userid");
    TUNER_MAP = Collections.unmodifiableMap(map);
  }
}
