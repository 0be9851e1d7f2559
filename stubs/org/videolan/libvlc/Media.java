/*
 * Stand-in for libVLC (a renderer whose native code cannot load on this host): constructs as the
 * app calls it, releases, and does nothing else.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

	public Media(LibVLC libVLC, Uri uri) {
	}

	public void release() {
	}
}
