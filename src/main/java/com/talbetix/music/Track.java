/*
 * Holds one search result: title, artist, duration and stream URL, plus public flags that the list
 * and player code set directly.
 */
package com.talbetix.music;

public final class Track {
	private String title;
	private String streamUrl;
	private String duration;
	/**
	 * The action listener sets this when it starts this track and clears it when it stops it; the
	 * item menu reads it to offer Play or Stop.
	 */
	public boolean playing;
	public boolean selected;
	public boolean downloaded;
	private String artist;

	/**
	 * A new track starts with all three flags false and every string null until its setters run.
	 */
	public Track() {
		super();
		playing = false;
		selected = false;
		downloaded = false;
	}

	public final String getDuration() {
		return duration;
	}

	public final void setDuration(String duration) {
		this.duration = duration;
	}

	public final String getStreamUrl() {
		return streamUrl;
	}

	public final void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public final String getArtist() {
		return artist;
	}

	public final void setArtist(String artistName) {
		artist = artistName;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

}
