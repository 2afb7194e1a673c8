// Stand-in for linphone's Version: CPU checks.
package org.linphone.core;

import android.os.Build;
import java.util.Arrays;

public class Version {
	public static boolean isArmv7() { return Arrays.asList(Build.SUPPORTED_ABIS).contains("armeabi-v7a"); }
}
