// Stand-in for AvoidUninstall (com.h3c.avoidUninstall): no native uninstall watcher is started.
package com.h3c.avoidUninstall;

public class AvoidUninstall {
	private static final AvoidUninstall INSTANCE = new AvoidUninstall();
	private String feedbackUrl;

	public static AvoidUninstall getInstance() {
		return INSTANCE;
	}

	/** Remembers the URL the original opened after an uninstall of packageName. */
	public void avoidUninstallApp(String packageName, String feedbackUrl) {
		this.feedbackUrl = feedbackUrl;
	}
}
