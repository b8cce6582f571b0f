package de.bravovia.werder;

/**
 * Wrapper class that exposes the Manifest attributes as constants.
 */
public final class Manifest {
	
	public static final class permission {
		/**
		 * Full permission name, prefixed with this app's package name.
		 */
		public static final String C2D_MESSAGE = "de.bravovia.werder.permission.C2D_MESSAGE";
	}
}
