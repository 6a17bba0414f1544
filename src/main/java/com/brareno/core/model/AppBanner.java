package com.brareno.core.model;

/**
 * A promotion banner of an app. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class AppBanner {
}
