package jetbrains.jetpass.api.metrics;

import jetbrains.jetpass.api.IdItem;

/**
 * Server metrics.
 */
public interface Metrics extends IdItem {
}
