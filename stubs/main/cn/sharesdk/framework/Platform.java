// Stand-in for ShareSDK's Platform (the SDK can't be had here): a share target known by its name.
package cn.sharesdk.framework;

public abstract class Platform {

	private final String name;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
