// Stand-in type for the ad SDK's internal video controller (kept under its given name); type only.
package client;

public interface InternalVideoController {
}
