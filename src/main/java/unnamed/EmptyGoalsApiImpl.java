/*
 * Implements FitnessGoalsApi and adds no members of its own.
 */
package unnamed;

public final class EmptyGoalsApiImpl implements FitnessGoalsApi {
}
