/*
 * Declares a subclass that adds no keys of its own.
 */
package com.lanrato.riversdk.ujoy.model;

import com.lanrato.riversdk.core.model.SharePreferenceKey;

public class UjoySharePreKey extends SharePreferenceKey {

}
