package com.my.banana.finder;

/**
 * Marks a class that looks up and reports install and device facts; it declares no members.
 */
public interface Finder {
}
