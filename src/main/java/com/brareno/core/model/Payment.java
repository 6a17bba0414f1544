package com.brareno.core.model;

/**
 * A payment transaction. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class Payment {
}
