package com.welsatix.jsonclass;

import java.io.Serializable;

/**
 * A node of the order tree: an order (IndentList) holds seller groups (CartGroupList), a group
 * holds goods (CartChildList). Each subclass keeps its own children in its childs list; the node
 * keeps the link up and the check state the cart uses. The parent link is transient, so a
 * CartChildList passed through a Bundle arrives without it.
 */
public class IndentNote implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 选中状态 */
	public boolean checkState = false;

	private transient IndentNote parent = null;

	public IndentNote() {
	}

	public void setParent(IndentNote parent) {
		this.parent = parent;
	}

	public IndentNote getParent() {
		return parent;
	}

	/** 父节点的父节点, e.g. the order of a goods row; null when the node has no grandparent. */
	public IndentNote getParentFather() {
		return parent != null ? parent.getParent() : null;
	}

	/** Depth in the tree: 0 an order (no parent), 1 a group, 2 a goods row. */
	public int getLevel() {
		return parent != null ? parent.getLevel() + 1 : 0;
	}
}
