/*
 * Maps the JSON keys of an ad object to fields and marks which keys an ad must have. The static
 * block collects the required keys (image, headline, destinationUrl, trackers) into requiredKeys,
 * which AdResponse checks before parsing.
 */
package com.renbezo.network;

import java.util.HashSet;
import java.util.Set;

enum AdField {
  SUB_HEADLINE("subHeadline", false),
  CTA_TEXT("ctaText", false),
  ICON_IMAGE("iconImage", false),
  IMAGE("image", true),
  HEADLINE("headline", true),
  DESTINATION_URL("destinationUrl", true),
  TRACKERS("trackers", true);

  private final String key;
  private final Boolean required;

  static Set requiredKeys = new HashSet<String>();

  static {
    for (AdField adField : AdField.values()) {
      if (adField.required) {
        requiredKeys.add(adField.key);
      }
    }
  }

  AdField(String key, Boolean required) {
    this.key = key;
    this.required = required;
  }

  /**
   * Linear search; returns null for unknown keys, which AdResponse then skips.
   */
  static AdField fromKey(String key) {
    for (AdField value : AdField.values()) {
      if (value.key.equals(key)) {
        return value;
      }
    }
    return null;
  }
}
