/*
 * Stand-in for the Umeng social share SDK: hands out a share service that only keeps its share
 * content (see UMSocialService).
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
