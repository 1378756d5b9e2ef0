package com.vellaria.ad.config;

public class AdUnit {
	
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ADMOB = 1;
	public static final int TYPE_FACEBOOK = 2;
	public static final int TYPE_CUSTOM = 3;
	
	public final int type;
	public final String name;
	public final String unitId;
	
	/**
	 * Parameters are rearranged: the string type becomes name, and typeId becomes type, which is
	 * one of the TYPE_ constants.
	 */
	public AdUnit(String type, String unitId, int typeId) {
		this.unitId = unitId;
		this.name = type;
		this.type = typeId;
	}
	
	public static AdUnit create(String type, String unitId, int typeId) {
		return new AdUnit(type, unitId, typeId);
	}
}
