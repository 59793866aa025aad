/*
 * Implements FitnessConfigApi and adds no members of its own.
 */
package unnamed;

public final class EmptyConfigApiImpl implements FitnessConfigApi {
}
