/*
 * Stand-in for libVLC (a renderer whose native code cannot load on this host): constructs as the
 * app calls it, releases, and does nothing else.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

	public LibVLC(Context context, ArrayList<String> options) {
	}

	public void release() {
	}
}
