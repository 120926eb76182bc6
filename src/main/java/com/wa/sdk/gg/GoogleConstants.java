package com.wa.sdk.gg;

/**
 * Constants of the Google module. TAG is inherited from GoogleLogTag, so both names read one value.
 */
public class GoogleConstants extends GoogleLogTag {
}
