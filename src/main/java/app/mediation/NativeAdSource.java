/*
 * Read-only view of a native ad's icon, image map, media content and the two override flags, on
 * top of NativeAdBase.
 */
package app.mediation;

import java.util.Map;

import formats.FormatOptions;

import nativead.NativeOptions;

@Deprecated
public interface NativeAdSource extends NativeAdBase {

    @Deprecated
    FormatOptions getIcon();

    Map getImages();

    NativeOptions getMediaContent();

    boolean getOverrideClickHandling();

    boolean getOverrideImpressionRecording();
}
