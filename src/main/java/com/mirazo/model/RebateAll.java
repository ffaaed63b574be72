/*
 * Empty serializable model class that declares only a fixed serialVersionUID.
 */
package com.mirazo.model;

import java.io.Serializable;

public class RebateAll implements  Serializable{
	private static final long serialVersionUID = -6471603318050859136L;
}
