/*
 * Implements FitnessRecordingApi and adds no members of its own.
 */
package unnamed;

public final class EmptyRecordingApiImpl implements FitnessRecordingApi {
}
