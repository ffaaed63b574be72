/*
 * Points a BaseInfoLoader at the novice help path, sending a POST request by default.
 */
package com.mirazo.loader;

public class HelpTheNoviceLoader extends BaseInfoLoader {

    public HelpTheNoviceLoader() {
        relativeUrl = "mobile/helpTheNovice";
    }
    
}
