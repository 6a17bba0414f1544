package com.brareno.core.model;

/**
 * A purchased item as the inventory holds it. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class PurchaseResultLog {
}
