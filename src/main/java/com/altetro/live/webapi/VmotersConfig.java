/*
 * Vmoters variant of the web API configuration, adding no members.
 */
package com.altetro.live.webapi;

public class VmotersConfig extends WebApiConfig {

}
