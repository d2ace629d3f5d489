package com.raldeza.walkingobjectslwp.settings;

/**
 * One cell of the settings dashboard: an id, an icon drawable and a label string.
 */
public class DashboardItem {

	private final int id;
	private final int icon;
	private final int text;

	public DashboardItem(int id, int icon, int text) {
		this.id = id;
		this.icon = icon;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public int getText() {
		return text;
	}
}
