/*
 * Holder for a tree entry's display name, icon, description and arbitrary data. Getters wrap the
 * possibly-null name, icon and description in Optional, so callers handle absent values
 * explicitly.
 */
package app.ui.treeview;

import java.util.Optional;

import javafx.scene.image.Image;

/**
 * Tree model: node
 */
public class TreeNode {
	private String name;
	private Image icon;
	private String description;
	/**
	 * arbitrary data
	 */
	private Object data;

	/**
	 * Leaves every field null; TreeModel uses it for type entries, which get an icon but no name.
	 */
	public TreeNode() {
		// nop
	}

	public TreeNode(String name) {
		this.name = name;
	}

	public TreeNode(String name, Image icon) {
		this.name = name;
		this.icon = icon;
	}

	public TreeNode(String name, Image icon, String description) {
		this.name = name;
		this.icon = icon;
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Optional getName() {
		return Optional.ofNullable(name);
	}

	public Optional getIcon() {
		return Optional.ofNullable(icon);
	}

	public Optional getDescription() {
		return Optional.ofNullable(description);
	}

	/**
	 * Unlike the other getters, this returns the raw value, which may be null.
	 */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
