/*
 * Uses the same relative path as GetBalanceLoader and inherits all of BaseInfoLoader's request
 * handling.
 */
package com.mirazo.loader;

public class UserAccountLoader extends BaseInfoLoader {
    public UserAccountLoader() {
        relativeUrl = "mobile/getUserAccount";
    }
}
