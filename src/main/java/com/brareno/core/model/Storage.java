package com.brareno.core.model;

/**
 * Key-value storage on the server. Named by PPDelegate callbacks only.
 */
public class Storage {
	/** Whose storage: the member's or the app's. */
	public enum StorageType {
	}
}
