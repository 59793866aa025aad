/*
 * Implements FitnessSessionsApi and adds no members of its own.
 */
package unnamed;

public final class EmptySessionsApiImpl implements FitnessSessionsApi {
}
