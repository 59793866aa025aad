/*
 * Implements FitnessSensorsApi and adds no members of its own.
 */
package unnamed;

public final class EmptySensorsApiImpl implements FitnessSensorsApi {
}
