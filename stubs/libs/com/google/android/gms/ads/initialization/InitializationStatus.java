package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' InitializationStatus: the (empty) result of initialisation. */
public interface InitializationStatus {
}
