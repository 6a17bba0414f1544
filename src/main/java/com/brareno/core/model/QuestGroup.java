package com.brareno.core.model;

/**
 * A group of quests. Named by PPDelegate callbacks only; no caller reads its content yet.
 */
public class QuestGroup {
}
