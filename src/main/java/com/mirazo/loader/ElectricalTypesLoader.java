/*
 * Points a BaseInfoLoader at the category relations path, sending a POST request by default.
 */
package com.mirazo.loader;

public class ElectricalTypesLoader extends BaseInfoLoader {
	public ElectricalTypesLoader() {
		relativeUrl = "mobile/categoryRelations";
	}
}
