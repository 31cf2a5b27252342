package com.aviary.android.feather.library.plugins;

import java.io.Serializable;

/**
 * Part of the image-editing library (outside code, written here from its callers): only the pack
 * description that the task hands on is here; the task itself, which fetched the list of packs
 * from its maker's server, is not.
 */
public class ExternalPacksTask {

	/**
	 * A pack that can be downloaded. assetType holds the FeatherIntent.PluginType bits; the pack
	 * fits engine versions minMoaVersion to maxMoaVersion (-1: no upper bound).
	 */
	public static class ExternalPackage implements Serializable {

		private static final long serialVersionUID = 1L;

		public String packageID;
		public String label;
		/** kept as given: nothing in the library reads group or date */
		public String group;
		public String iconUrl;
		public long date;
		public int assetType;
		public int minMoaVersion;
		public int maxMoaVersion;
		public boolean needsPurchase;

		public ExternalPackage( String packageID, String label, String group, String iconUrl, long date, int assetType, int minMoaVersion,
				int maxMoaVersion, boolean needsPurchase ) {
			this.packageID = packageID;
			this.label = label;
			this.group = group;
			this.iconUrl = iconUrl;
			this.date = date;
			this.assetType = assetType;
			this.minMoaVersion = minMoaVersion;
			this.maxMoaVersion = maxMoaVersion;
			this.needsPurchase = needsPurchase;
		}
	}
}
