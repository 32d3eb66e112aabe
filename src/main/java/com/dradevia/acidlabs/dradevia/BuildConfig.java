package com.dradevia.acidlabs.dradevia;

/**
 * Constants of the release build: application id, version and the services' base URLs.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mappnet.dradevia";
  public static final String BUILD_TYPE = "release";
  public static final String BUSINESS_BASE_URL = "https://business-api.service.example/";
  public static final String ACCOUNT_BASE_URL = "https://account-api.service.example/";
  public static final String GENERAL_INFO_BASE_URL = "https://generalinfo-api.service.example/";
  public static final String SEARCH_BASE_URL = "https://search-api.service.example";
  public static final String SEMSEM_ACCOUNT_API_BASE_URL = "https://account-api.partner.example/";
  public static final String SEMSEM_GENERAL_INFO_API_BASE_URL = "https://general-info-api.partner.example/";
  public static final String SEMSEM_ORDER_API_BASE_URL = "https://order-api.partner.example/";
  public static final int VERSION_CODE = 5321;
  public static final String VERSION_NAME = "6.4.1";
}
