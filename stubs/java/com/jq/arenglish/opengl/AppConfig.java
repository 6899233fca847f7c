/*
 * Stand-in for the AR engine's settings (com.jq.arenglish.opengl.AppConfig), which belong to the
 * native AR renderer that can't be had here: only the flag the app's own code sets.
 */
package com.jq.arenglish.opengl;

public class AppConfig {
    /** Whether the AR screen shows its video full screen; MediaPlayer_Video sets it back on leaving. */
    public static boolean goFullScreen = false;
}
