// Stand-in type for a custom-format native ad in the ad SDK (kept under its given name); type only.
package formats;

public interface NativeFormatAd {
}
