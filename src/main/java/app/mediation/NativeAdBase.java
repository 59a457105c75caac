package app.mediation;

/**
 * Base of the request data that a mediation adapter receives.
 */
@Deprecated
public interface NativeAdBase {
}
