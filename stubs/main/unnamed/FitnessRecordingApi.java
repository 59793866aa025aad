// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: the RecordingApi interface of Play Services fitness (no members are used).
package unnamed;

public interface FitnessRecordingApi {
}
