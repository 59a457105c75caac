/*
 * Lets a caller get the internal video controller of whatever implements it.
 */
package app.mediation;

import client.InternalVideoController;

public interface VideoControllerProvider {
    InternalVideoController getVideoController();
}
