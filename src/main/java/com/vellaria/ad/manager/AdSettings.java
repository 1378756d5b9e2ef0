/*
 * Immutable bundle of ad setup values, built through the nested Builder and consumed by
 * AdSdk.applyAdsConfig. Each builder setter stores one value and returns the builder for chaining,
 * and build copies every value into a new AdSettings. Values never set stay null or false, except
 * the cache, which getCache replaces with the shared default.
 */
package com.vellaria.ad.manager;

import android.content.Context;

import com.vellaria.ad.model.AdConfig;
import com.vellaria.ad.util.ExpiringCache;

import java.util.concurrent.TimeUnit;

public final class AdSettings {
	
	/**
	 * 600 seconds; this same instance is AdSdk's starting cache and the fallback for every
	 * settings object built without a cache.
	 */
	static final ExpiringCache<String> DEFAULT_CACHE = new ExpiringCache<>(600L, TimeUnit.SECONDS);
	
	private Context context;
	private String admobAppId;
	private String facebookInterstitialId;
	private String admobInterstitialId;
	private ExpiringCache<String> cache;
	private boolean debug;
	private AdConfig config;
	
	private AdSettings(Builder builder) {
		context = builder.context;
		admobAppId = builder.admobAppId;
		if(builder.facebookInterstitialId!=null){
			facebookInterstitialId = builder.facebookInterstitialId;
		}

		if(builder.admobInterstitialId!=null){
			admobInterstitialId = builder.admobInterstitialId;
		}
		cache = builder.cache;
		debug = builder.debug;
		config = builder.config;
	}

	public Context getContext() {
		return context;
	}

	public String getAdmobAppId() {
		return admobAppId;
	}

	public String getFacebookInterstitialId() {
		return facebookInterstitialId;
	}

	public String getAdmobInterstitialId() {
		return admobInterstitialId;
	}

	public ExpiringCache<String> getCache() {
		// Never returns null, so AdSdk.applyAdsConfig always installs a usable cache.
		if(cache==null){
			return DEFAULT_CACHE;
		}
		
		return cache;
	}

	public boolean isDebug() {
		return debug;
	}

	public AdConfig getConfig() {
		return config;
	}

	public static final class Builder {
		private Context context;
		private String admobAppId;
		private String facebookInterstitialId;
		private String admobInterstitialId;
		private ExpiringCache<String> cache;
		private boolean debug;
		private AdConfig config;

		public Builder() {
		}
		
		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}
		
		public Builder setAdmobAppId(String admobAppId) {
			this.admobAppId = admobAppId;
			return this;
		}
		
		public Builder setFacebookInterstitialId(String facebookInterstitialId) {
			this.facebookInterstitialId = facebookInterstitialId;
			return this;
		}
		
		public Builder setAdmobInterstitialId(String admobInterstitialId) {
			this.admobInterstitialId = admobInterstitialId;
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
		
		public Builder setConfig(AdConfig config) {
			this.config = config;
			return this;
		}
		
		/**
		 * Nothing is required before build; a missing context only shows up when applyAdsConfig
		 * dereferences it.
		 */
		public AdSettings build() {
			return new AdSettings(this);
		}
	}
}
