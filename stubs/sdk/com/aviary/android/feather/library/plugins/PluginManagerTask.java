package com.aviary.android.feather.library.plugins;

import android.content.pm.ApplicationInfo;

import com.aviary.android.feather.library.content.FeatherIntent;

import java.io.Serializable;

/**
 * Part of the image-editing library (outside code, written here from its callers): only the
 * descriptions that the task hands to PluginService.update are here; the task itself, which looked
 * through the installed packages, is not: its caller builds them.
 */
public class PluginManagerTask {

	/** An installed package and its FeatherIntent.PluginType bits. */
	public static class ApplicationType {
		public String packageName;
		public int type;
		public ApplicationInfo info;

		public ApplicationType( String packageName, int type, ApplicationInfo info ) {
			this.packageName = packageName;
			this.type = type;
			this.info = info;
		}

		public boolean isFilter() {
			return FeatherIntent.PluginType.isFilter( type );
		}

		public boolean isSticker() {
			return FeatherIntent.PluginType.isSticker( type );
		}

		public boolean isTool() {
			return FeatherIntent.PluginType.isTool( type );
		}
	}

	/** One change since the last update: a FeatherIntent.ACTION_PLUGIN_* action on a package. */
	public static class UpdateType implements Serializable {

		private static final long serialVersionUID = 1L;

		public String packageName;
		public int type;
		public String action;
		public transient ApplicationInfo info;
	}
}
