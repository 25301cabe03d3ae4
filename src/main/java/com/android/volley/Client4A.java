/*
 * Holds a RequestQueue, set from outside, for subclasses and package code to use.
 */
package com.android.volley;

public class Client4A {
	
	protected RequestQueue mRequestQueue;
	
	public void setRequestQueue(RequestQueue requestQueue){
		mRequestQueue = requestQueue;
	}
}
