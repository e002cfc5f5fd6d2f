package jetbrains.jetpass.dao.api.metrics;

import jetbrains.jetpass.api.metrics.Metrics;
import jetbrains.jetpass.dao.api.DAO;

/**
 * Data access object related to {@link Metrics JETPASS metrics}.
 *
 * @see Metrics
 */
public interface MetricsDAO extends DAO<Metrics> {

}
