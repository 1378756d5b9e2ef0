/*
 * Immutable record of one ad unit holding a name, a unit id and a network type; create builds one
 * exactly as the constructor does, with the same argument order.
 */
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
	 * type is one of the TYPE_ constants.
	 */
	public AdUnit(String name, String unitId, int type) {
		this.unitId = unitId;
		this.name = name;
		this.type = type;
	}
	
	public static AdUnit create(String name, String unitId, int type) {
		return new AdUnit(name, unitId, type);
	}
}
