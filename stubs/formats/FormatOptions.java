// Stand-in type for the ad SDK's native ad options (kept under its given name); type only.
package formats;

public final class FormatOptions {
}
