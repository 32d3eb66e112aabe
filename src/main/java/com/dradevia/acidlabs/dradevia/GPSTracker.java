package com.dradevia.acidlabs.dradevia;

/**
 * Only referenced as the type of LivraisonFragment.gpsTracker, which is never assigned.
 */
public class GPSTracker {
}
