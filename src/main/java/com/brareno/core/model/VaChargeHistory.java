package com.brareno.core.model;

/**
 * One charge of a game-currency account. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class VaChargeHistory {
}
