/*
 * Implements FitnessBleApi and adds no members of its own.
 */
package unnamed;

public final class EmptyBleApiImpl implements FitnessBleApi {
}
