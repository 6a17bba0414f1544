package com.brareno.core.model;

/**
 * The answer to a score submission. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class ScorePostResult {
}
