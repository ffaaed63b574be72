/*
 * A mutable tree node: each ElectricalType holds its id, name, level and leaf flag, and children
 * are attached only through addSubtype.
 */
package com.mirazo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the electrical goods tree (type, subtype, brand). The subtype list stays null until
 * the first subtype is added, which callers read as "not loaded".
 */
public class ElectricalType {
	private String id;
	private String name;
	private int level;
	private boolean leaf;
	private List<ElectricalType> subTypes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public void addSubtype(ElectricalType type) {
		// The list is created on the first add, so a node without children returns null from
		// getSubTypes rather than an empty list, and callers must check for null.
		if (subTypes == null) {
			subTypes = new ArrayList<ElectricalType>();
		}
		subTypes.add(type);
	}

	public List<ElectricalType> getSubTypes() {
		// Returns the live list, so additions made through it change this node.
		return subTypes;
	}
}
