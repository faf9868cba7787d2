package io.pelradex.sdk.ads;

/**
 * The manager of one ad network, handed to each of its ad views in initialise.
 */
public abstract class BaseAdManagerImplementation {
}
