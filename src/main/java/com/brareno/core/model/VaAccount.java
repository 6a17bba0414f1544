package com.brareno.core.model;

/**
 * A member's game-currency account. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class VaAccount {
}
