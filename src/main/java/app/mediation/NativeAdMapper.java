/*
 * Holds the assets of one native ad, such as text fields, images, icon, rating, store, price and
 * video controller, behind setters and getters. Most accessors are final. trackViews is the only
 * abstract method and must be supplied by each subclass. trackView, untrackView and cleanup do
 * nothing unless overridden. Values are stored as given, with no checks, so null is accepted
 * everywhere.
 */
package app.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.VideoController;

import formats.Image;

public abstract class NativeAdMapper {
    /**
     * Both override flags default to false.
     */
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    private String advertiser;
    private String body;
    private String callToAction;
    private String headline;
    /**
     * Kept as a raw List, so getImages hands it out as List<Image> through an unchecked
     * conversion.
     */
    private List images;
    private Image icon;
    private String price;
    /**
     * A Double, so it is null until setStarRating is called, unlike getRating, which returns 0.
     */
    private Double starRating;
    private String store;

    private View mediaView;
    private View iconView;
    private VideoController videoController;
    private Object extraData;
    private boolean hasVideoContent;
    private float mediaContentAspectRatio;
    /**
     * Created along with the mapper, so getExtras never returns null and callers add to this same
     * bundle.
     */
    private Bundle extras = new Bundle();

    public void trackView(View view) {
        // no-op
    }

    public void untrackView(View view) {
        // no-op
    }

    public final void setOverrideImpressionRecording(boolean override) {
        overrideImpressionRecording = override;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    /**
     * Passing null clears a rating set earlier.
     */
    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    /**
     * Each concrete mapper must implement this. It gets the ad's view and two maps keyed by
     * string, one of views for clicks and one for impressions.
     */
    public abstract void trackViews(View view, Map<String, View> clickViews, Map<String, View> impressionViews);

    public final View getMediaView() {
        return mediaView;
    }

    public final VideoController getVideoController() {
        return videoController;
    }

    public final Object getExtraData() {
        return extraData;
    }

    public final void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public final void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    /**
     * Not final, unlike most getters here, so a subclass may return its own icon view.
     */
    public View getIconView() {
        return iconView;
    }

    public final String getAdvertiser() {
        return advertiser;
    }

    public final String getBody() {
        return body;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    /**
     * getScale and getRating read no field and return 0 unless a subclass overrides them.
     */
    public float getScale() {
        return 0;
    }

    public float getRating() {
        return 0;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final String getHeadline() {
        return headline;
    }

    public final Image getIcon() {
        return icon;
    }

    /**
     * Returns null until setImages is called.
     */
    public final List<Image> getImages() {
        return images;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    public final boolean hasVideoContent() {
        return hasVideoContent;
    }

    public final boolean getOverrideImpressionRecording() {
        return overrideImpressionRecording;
    }

    public final String getPrice() {
        return price;
    }

    public final Double getStarRating() {
        return starRating;
    }

    public final String getStore() {
        return store;
    }

    public boolean getOverrideClickHandling() {
        return overrideClickHandling;
    }

    public void cleanup() {
        // no-op
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setIcon(Image icon) {
        this.icon = icon;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getImages.
     */
    public final void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * Until this is called, hasVideoContent reports false.
     */
    public final void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

}
