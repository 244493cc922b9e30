/*
 * Stand-in for the Corona runtime's permission states (the host engine is not rebuilt here).
 */
package com.ansca.corona.permissions;

/**
 * The state of an Android permission for the app.
 */
public enum PermissionState {
    /** Requested in the manifest and granted. */
    GRANTED,
    /** Requested in the manifest and not granted. */
    DENIED,
    /** Not requested in the app's manifest. */
    MISSING
}
