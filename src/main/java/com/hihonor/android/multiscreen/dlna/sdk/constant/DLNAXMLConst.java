/*
 * Holds five fixed lists of UPnP class strings that sort content into video, tuner, audio, image
 * and folder groups. Each list is filled in its own static block and then wrapped so it cannot be
 * modified, which makes the fields read-only, shared constants that are ready as soon as the class
 * loads.
 */
package com.hihonor.android.multiscreen.dlna.sdk.constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DLNA XML constant definitions.
 */
public class DLNAXMLConst {
	
    /**
     * The lists use raw types, so callers get Object elements; every element added below is a
     * String.
     */
    public static final List AUDIO_CLASS;
    public static final List FOLDER_CLASS;
    public static final List IMAGE_CLASS;
    public static final List TUNER_CLASS;
    public static final List VIDEO_CLASS;
    
    static {
        // Entries are exact strings, so a membership test on a list matches only the listed
        // subclasses and not deeper ones that share a prefix.
        List list = new ArrayList();
        list.add("object.item.videoItem");
        list.add("object.item.videoItem.movie");
        list.add("object.item.videoItem.musicVideoClip");
        VIDEO_CLASS = Collections.unmodifiableList(list);
    }

    
    static {
        List list = new ArrayList();
        // The broadcast video class is listed here only and not in VIDEO_CLASS, so an exact lookup
        // treats such items as tuner content rather than video.
        list.add("object.item.videoItem.videoBroadcast");
        TUNER_CLASS = Collections.unmodifiableList(list);
    }

    
    static {
        List list = new ArrayList();
        list.add("object.item.audioItem");
        list.add("object.item.audioItem.musicTrack");
        list.add("object.item.audioItem.audioBroadcast");
        list.add("object.item.audioItem.audioBook");
        AUDIO_CLASS = Collections.unmodifiableList(list);
    }

    
    static {
    	List list = new ArrayList();
        list.add("object.item.imageItem");
        list.add("object.item.imageItem.photo");
        IMAGE_CLASS = Collections.unmodifiableList(list);
    }

    
    static {
    	// The folder group covers the bare container class plus its listed subclasses, from person
    	// and album to storage and media folders.
    	List list = new ArrayList();
        list.add("object.container");
        list.add("object.container.person");
        list.add("object.container.person.musicArtist");
        list.add("object.container.playlistContainer");
        list.add("object.container.album");
        list.add("object.container.album.musicAlbum");
        list.add("object.container.album.photoAlbum");
        list.add("object.container.genre");
        list.add("object.container.genre.musicGenre");
        list.add("object.container.genre.movieGenre");
        list.add("object.container.channelGroup");
        list.add("object.container.channelGroup.audioChannelGroup");
        list.add("object.container.channelGroup.videoChannelGroup");
        list.add("object.container.epgContainer");
        list.add("object.container.storageSystem");
        list.add("object.container.storageVolume");
        list.add("object.container.storageFolder");
        list.add("object.container.bookmarkFolder");
        list.add("object.container.audio");
        list.add("object.container.video");
        list.add("object.container.image");
        FOLDER_CLASS = Collections.unmodifiableList(list);
    }
    
	/**
	 * Constructor.
	 */
	public DLNAXMLConst() {
		
	}
}
