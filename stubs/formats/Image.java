// Stand-in type for a native ad's image in the ad SDK (kept under its given name); type only.
package formats;

public abstract class Image {
}
