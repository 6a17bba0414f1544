package com.brareno.core.model;

/**
 * How a quest was completed. Named by PPDelegate callbacks only.
 */
public enum QuestCompleteType {
}
