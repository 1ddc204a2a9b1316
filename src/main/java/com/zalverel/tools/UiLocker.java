/*
 * Declares a pair of calls that block and restore user interaction.
 */
package com.zalverel.tools;

public interface UiLocker {
	void lockUI();
	void unlockUI();
}
