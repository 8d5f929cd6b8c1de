package com.cisco.swing;

/** Keypads and key lists of which at most one has a given key selected. */
public class DigitGroup extends SelectionGroup<SelectionGroup.Member> {
}
