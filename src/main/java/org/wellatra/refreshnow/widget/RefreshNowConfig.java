package org.wellatra.refreshnow.widget;

/**
 * Settings that a refreshable view may be given; a pull needs a quarter of the view's height.
 */
public class RefreshNowConfig {
}
