/*
 * Stand-in for the SDK's app-wall data service, an ad service that no registry here serves. It
 * holds no ads.
 */
package com.umeng.xp.controller;

public class ExchangeDataService {
}
