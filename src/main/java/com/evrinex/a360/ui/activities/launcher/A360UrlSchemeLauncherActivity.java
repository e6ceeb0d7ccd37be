/*
 * Declares a launcher activity that adds nothing to A360LauncherActivity and inherits all of its
 * behaviour.
 */
package com.evrinex.a360.ui.activities.launcher;

public class A360UrlSchemeLauncherActivity extends A360LauncherActivity{
}
