/*
 * Task priority levels: three UI tiers, a default, then three background tiers.
 */
package com.belterix.util.xutils.task;

public enum Priority {
    UI_TOP, UI_NORMAL, UI_LOW,
    DEFAULT,
    BG_TOP, BG_NORMAL, BG_LOW
}
