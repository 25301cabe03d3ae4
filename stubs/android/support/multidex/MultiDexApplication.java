/*
 * Stand-in for android.support.multidex.MultiDexApplication: a plain Application subclass, not the
 * vendor's code. Multidex installation is not needed here, so nothing extra happens.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
