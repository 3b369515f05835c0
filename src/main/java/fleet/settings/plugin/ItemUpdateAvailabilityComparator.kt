package fleet.settings.plugin

import kotlin.comparisons.compareValues

// Items with an available update come first (false sorts before true).
class ItemUpdateAvailabilityComparator<T> : Comparator<T> {
  /**
   * Throws ClassCastException for non-Item arguments; equal availability compares as 0.
   */
  override fun compare(a: T, b: T): Int = compareValues((a as PluginListItem.Item).availableUpdateVersion == null,
                                                        (b as PluginListItem.Item).availableUpdateVersion == null)
}
