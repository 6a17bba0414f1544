package com.brareno.core.internal.model;

/**
 * A mission of an app. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class Mission {
}
