package com.renlavex.huskydogwallpapers.screens;

/**
 * Host-activity callback run when the consent-withdrawal dialog's OK is pressed.
 */
public interface PersonalizedAdsDlgListener {
    void withdrawClickBtnOk();
}
