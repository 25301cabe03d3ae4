/*
 * Test variant of the web API configuration, adding no members.
 */
package com.altetro.live.webapi;

public class TestConfig extends WebApiConfig {

}
