/*
 * Abstract base for responses, with no members of its own.
 */
package com.altetro.jlibs.comm;

public abstract class BaseResp {

}
