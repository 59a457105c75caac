// Stand-in type for the ad SDK's native ad options (kept under its given name); type only.
package nativead;

public final class NativeOptions {
}
