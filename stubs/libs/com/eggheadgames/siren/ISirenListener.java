package com.eggheadgames.siren;

/**
 * Stand-in for Siren's listener; called on the main thread.
 */
public interface ISirenListener {

    void onShowUpdateDialog();

    void onLaunchGooglePlay();

    void onSkipVersion();

    void onCancel();

    void onDetectNewVersionWithoutAlert(String message);

    void onError(Exception e);
}
