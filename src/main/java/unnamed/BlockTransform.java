/*
 * Five block operations on input and output byte arrays, each with an empty default body, so an
 * implementer overrides only those it needs.
 */
package unnamed;

/**
 * The block-transform interface the Bitslice* classes implement (nothing calls them).
 */
public interface BlockTransform
{
    default void initialize() {}

    default void finish() {}

    default void processBlock(byte[] in, byte[] out) {}

    default void transform(byte[] in, byte[] out) {}

    default void permute(byte[] in, byte[] out) {}
}
