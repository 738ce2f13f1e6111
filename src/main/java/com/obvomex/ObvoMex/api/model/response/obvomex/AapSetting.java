/*
 * Holds display and feature settings for a music player screen: colour and alignment strings, text
 * labels, integer mode values and boolean on/off switches, filled through the Gson-annotated
 * fields and read through getters only. Most getters return the stored value unchanged.
 * getPlayer_title is the one with a fallback, and several accessors use names that differ from
 * their fields.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.utils.StringUtils;

public class AapSetting {

	@Expose
	private String ap_bckground_color;

	@Expose
	private String ap_bar_gradient_color;

	@Expose
	private String aap_vip_desc;

	@Expose
	private String aap_bck_color;

	@Expose
	private String aap_text_alignment;

	@Expose
	private String player_title;

	@Expose
	private String favorites;

	@Expose
	private String song_name;

	/**
	 * Like waveform_or_description, this is a plain int, so it reads 0 when the source leaves it
	 * unset.
	 */
	@Expose
	private int music_bar_setting;

	@Expose
	private String albums;

	/**
	 * Boolean switches default to false, so any feature the source omits reads as off.
	 */
	@Expose
	private boolean is_aap_enable;

	@Expose
	private boolean is_favorites;

	@Expose
	private boolean is_playlist;

	@Expose
	private boolean genre_filter;

	@Expose
	private boolean download;

	@Expose
	private boolean default_to_open;

	@Expose
	private int waveform_or_description;

	@Expose
	private boolean add_to_playlist;

	@Expose
	private boolean play_now;

	@Expose
	private String album_name_plural;

	@Expose
	private String song_name_plural;

	@Expose
	private boolean down_arrow;

	@Expose
	private boolean home;

	@Expose
	private boolean hamburger_menu;

	public boolean is_aap_enable() {
		return is_aap_enable;
	}

	public String getPlayer_title() {
		// StringUtils.isBlank decides the fallback, so callers get the literal "Player" instead of
		// a blank title.
		if (StringUtils.isBlank(player_title)) {
			return "Player";
		} else {
			return player_title;
		}
	}

	/**
	 * Reads the albums field; the getter name is singular but the field is not.
	 */
	public String getAlbum() {
		return albums;
	}

	public String getFavorites() {
		return favorites;
	}

	public boolean is_playlist() {
		return is_playlist;

	}

	public boolean is_favorites() {
		return is_favorites;

	}

	public boolean isGenre_filter() {
		return genre_filter;
	}

	public String getAp_bckground_color() {
		return ap_bckground_color;
	}

	public String getAp_bar_gradient_color() {
		return ap_bar_gradient_color;
	}

	public String getAap_vip_desc() {
		return aap_vip_desc;
	}

	public boolean isPlay_now() {
		return play_now;
	}

	public boolean isAdd_to_playlist() {
		return add_to_playlist;
	}

	public int getMusic_bar_setting() {
		return music_bar_setting;
	}

	public String getSong_name() {
		return song_name;
	}

	public String getAlbum_name_plural() {
		return album_name_plural;
	}

	public String getSong_name_plural() {
		return song_name_plural;
	}

	public boolean isDownload() {
		return download;
	}

	public String getAap_bck_color() {
		return aap_bck_color;
	}

	public String getAap_text_alignment() {
		return aap_text_alignment;
	}

	public boolean isDefault_to_open() {
		return default_to_open;
	}

	public int isWaveform_or_description() {
		return waveform_or_description;
	}

	/**
	 * This and the next two getters expose down_arrow, home and hamburger_menu under "Enabled"
	 * names.
	 */
	public boolean isDownArrowEnabled() {
		return down_arrow;
	}

	public boolean isHomeEnabled() {
		return home;
	}

	public boolean isMenuEnabled() {
		return hamburger_menu;
	}

}
