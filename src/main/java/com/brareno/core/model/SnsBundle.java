package com.brareno.core.model;

/**
 * Content posted to an SNS service. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class SnsBundle {
}
