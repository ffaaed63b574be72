/*
 * Uses the same relative path as UserAccountLoader and inherits all of BaseInfoLoader's request
 * handling.
 */
package com.mirazo.loader;

public class GetBalanceLoader extends BaseInfoLoader {
    public GetBalanceLoader() {
        this.relativeUrl = "mobile/getUserAccount";
    }
}
