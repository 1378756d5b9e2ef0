package com.vellaria.ad.manager;

import android.content.Context;

import com.vellaria.ad.model.AdConfig;
import com.vellaria.ad.util.ExpiringCache;

import java.util.concurrent.TimeUnit;

public final class AdSettings {
	
	/**
	 * 600 seconds is 10 minutes. This one static instance is shared by every settings object built
	 * without its own cache.
	 */
	static final ExpiringCache<String> DEFAULT_CACHE = new ExpiringCache<>(600L, TimeUnit.SECONDS);
	
	private Context context;
	private String facebookId;
	private String admobId;
	private String bannerId;
	private ExpiringCache<String> cache;
	private boolean debug;
	private AdConfig listener;
	
	/**
	 * No field is validated. A null context is kept here and only fails when AdSdk.applyAdsConfig
	 * dereferences it.
	 */
	private AdSettings(Builder builder) {
		context = builder.context;
		facebookId = builder.facebookId;
		if(builder.admobId!=null){
			admobId = builder.admobId;
		}

		if(builder.bannerId!=null){
			bannerId = builder.bannerId;
		}
		cache = builder.cache;
		debug = builder.debug;
		listener = builder.listener;
	}

	public Context getContext() {
		return context;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getAdmobId() {
		return admobId;
	}

	public String getBannerId() {
		return bannerId;
	}

	public ExpiringCache<String> getCache() {
		// Falls back to the shared 10-minute cache, so all settings without their own cache share
		// its marks.
		if(cache==null){
			return DEFAULT_CACHE;
		}
		
		return cache;
	}

	public boolean isDebug() {
		return debug;
	}

	public AdConfig getListener() {
		return listener;
	}

	public static final class Builder {
		private Context context;
		private String facebookId;
		private String admobId;
		private String bannerId;
		private ExpiringCache<String> cache;
		private boolean debug;
		private AdConfig listener;

		public Builder() {
		}
		
		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}
		
		public Builder setFacebookId(String facebookId) {
			this.facebookId = facebookId;
			return this;
		}
		
		public Builder setAdmobId(String admobId) {
			this.admobId = admobId;
			return this;
		}
		
		public Builder setBannerId(String bannerId) {
			this.bannerId = bannerId;
			return this;
		}
		
		public Builder setCache(ExpiringCache<String> cache) {
			this.cache = cache;
			return this;
		}
		
		public Builder setDebug(boolean debug) {
			this.debug = debug;
			return this;
		}
		
		public Builder setListener(AdConfig listener) {
			this.listener = listener;
			return this;
		}
		
		public AdSettings build() {
			return new AdSettings(this);
		}
	}
}
