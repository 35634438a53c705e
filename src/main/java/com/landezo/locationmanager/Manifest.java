package com.landezo.locationmanager;

/**
 * Wrapper class for the project's package.
 * 
 */
public final class Manifest {
	/*
	 * Permissions
	 */
	public static final class permission {
		/**
		 * Full name of the app's own MAPS_RECEIVE permission, prefixed with the package.
		 */
		public static final String MAPS_RECEIVE = "com.landezo.locationmanager.permission.MAPS_RECEIVE";
	}
}
