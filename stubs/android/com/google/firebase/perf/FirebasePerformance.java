// Stand-in for com.google.firebase.perf.FirebasePerformance, written for this app's calls only:
// there is no performance backend here, so startTrace records nothing.
package com.google.firebase.perf;

public final class FirebasePerformance {

    private FirebasePerformance() {
    }

    public static void startTrace(String traceName) {
    }
}
