/*
 * Web API configuration variant that adds nothing to its abstract base.
 */
package com.altetro.live.webapi;

public class LetvConfig extends WebApiConfig {

}
